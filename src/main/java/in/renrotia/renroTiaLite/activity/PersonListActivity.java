/*
 * Lists the family members held by MainActivity.customTreeView and opens a bottom sheet for the
 * one tapped. onCreate shares that tree view's personList, shows an empty layout when it has no
 * entries, and otherwise starts populatListView, which builds name-and-photo rows in the
 * background and attaches the adapter on the UI thread. A tap stores the chosen Person in the
 * static personlistofPerson and shows CustomBottomSheetPersons through the static manager, so
 * those statics carry the selection out of this activity.
 */
package in.renrotia.renroTiaLite.activity;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.BottomSheetDialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import in.renrotia.renroTiaLite.BottomSheet.CustomBottomSheetPersons;
import in.renrotia.renroTiaLite.MainActivity;
import in.renrotia.renroTiaLite.R;
import in.renrotia.renroTiaLite.adapter.CustomAdapter;
import in.renrotia.renroTiaLite.database.Person;
import in.renrotia.renroTiaLite.helper.CommonHandler;
import in.renrotia.renroTiaLite.helper.ItemObject;

import java.util.ArrayList;
import java.util.List;

public class PersonListActivity extends AppCompatActivity
{
    public static Context familyPersonListContext;
    public LinearLayout personsemptylist;
    public ListView PersonslistView;
    public CustomAdapter PersonsmAdapter;
    public static BottomSheetDialogFragment bottomSheetpersonlist;
    public static FragmentManager manager;
    /**
     * Starts empty so the emptiness check in onCreate works when no tree view exists.
     */
    List<Person> personList =new ArrayList<>();
    public static Person personlistofPerson;
    private ArrayList<ItemObject> aList;
    LinearLayout emptylayout;
    LinearLayout progresslayout;
    ActionBar actionBar;
    private Menu menu;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_person_list);
        actionBar = getSupportActionBar();
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        if (actionBar != null)
        {
            actionBar.setTitle(R.string.family_member);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);

        }
        PersonslistView = findViewById(R.id.list_view);
        personsemptylist = findViewById(R.id.emptylist);
        emptylayout = findViewById(R.id.empty_layout);
        progresslayout = findViewById(R.id.progresslayout);
        if(MainActivity.customTreeView !=null)
        {
            // The reference is shared, not copied, so list positions match the tree view's own
            // list.
            personList = MainActivity.customTreeView.personList;
        }
        familyPersonListContext = PersonListActivity.this;
        PersonslistView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // position indexes personList directly because the rows were built from it in the
                // same order.
                personlistofPerson  = personList.get(position);
                showCustomBottomSheetModal();
            }
        });
        if (personList.isEmpty())
        {
            emptylayout.setVisibility(View.VISIBLE);
        }
        else
        {
            emptylayout.setVisibility(View.GONE);
            new populatListView().execute();
        }
        // Assigned after the click listener is set, which still works because item clicks are
        // dispatched only after onCreate returns.
        manager = getSupportFragmentManager();

    }
    private void showCustomBottomSheetModal()
    {
        bottomSheetpersonlist = new CustomBottomSheetPersons();
        // Skipped once state is saved, since committing a dialog fragment then would throw
        // IllegalStateException; the tap is simply dropped.
        if (!manager.isStateSaved())
        {
            bottomSheetpersonlist.show(manager, bottomSheetpersonlist.getTag());
        }
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    @Override
    public boolean onSupportNavigateUp()
    {
        onBackPressed();
        return true;
    }

    private class populatListView extends AsyncTask<String, String, String>
    {

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            progresslayout.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... arg0)
        {
            // Photo decoding runs off the UI thread; the adapter is attached to the ListView only
            // in onPostExecute.
            aList = new ArrayList<ItemObject>();
            for (int i = 0; i < personList.size(); i++)
            {
                aList.add(new ItemObject(personList.get(i).getId(), personList.get(i).getFirstName() + " " + personList.get(i).getLastName(), CommonHandler.getBitmapFromStringperson(personList.get(i).getPhoto())));
            }
            PersonsmAdapter = new CustomAdapter(PersonListActivity.this, aList);
            return null;
        }

        @Override
        protected void onPostExecute(String result)
        {
            PersonslistView.setAdapter(PersonsmAdapter);
            progresslayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroy()
    {
        // Drops the rows and their bitmap references when the activity is destroyed.
        if (aList != null && aList.size() > 0)
        {
            aList.clear();
        }
        super.onDestroy();
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

}
