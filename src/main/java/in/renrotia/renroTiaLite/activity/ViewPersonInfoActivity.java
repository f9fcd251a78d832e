/*
 * Shows one person's details and relatives in a collapsing-toolbar screen, and can export that
 * screen as a one-page PDF to share or open. onCreate reads the Person from the launching intent
 * and the tree position from the static node field, fills the detail rows, and builds
 * CustomAdapter lists for parents, children, up to three spouses and siblings. The app-bar
 * listener sets menuvisible, which the options menu reads to enable sharing. Choosing share
 * reveals a header, waits for layout, then SharePersonInfo renders the scroll content into a PDF,
 * stores its content URI in picUri, and onPostExecute hides the header and offers share or view.
 */
package in.renrotia.renroTiaLite.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ScrollView;
import android.widget.Space;
import android.widget.TextView;
import android.widget.Toast;

import com.tom_roush.pdfbox.pdmodel.PDDocument;
import com.tom_roush.pdfbox.pdmodel.PDPage;
import com.tom_roush.pdfbox.pdmodel.PDPageContentStream;
import com.tom_roush.pdfbox.pdmodel.common.PDRectangle;
import com.tom_roush.pdfbox.pdmodel.graphics.image.JPEGFactory;
import com.tom_roush.pdfbox.pdmodel.graphics.image.PDImageXObject;
import com.tom_roush.pdfbox.pdmodel.interactive.action.PDActionURI;
import com.tom_roush.pdfbox.pdmodel.interactive.annotation.PDAnnotationLink;

import in.renrotia.renroTiaLite.MainActivity;
import in.renrotia.renroTiaLite.Node;
import in.renrotia.renroTiaLite.R;
import in.renrotia.renroTiaLite.adapter.CustomAdapter;
import in.renrotia.renroTiaLite.database.Person;
import in.renrotia.renroTiaLite.helper.CommonHandler;
import in.renrotia.renroTiaLite.helper.ItemObject;
import in.renrotia.renroTiaLite.helper.NestedListView;
import in.renrotia.renroTiaLite.helper.RoundedRectImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Objects;

public class ViewPersonInfoActivity extends AppCompatActivity {
    /**
     * Set to this activity in onCreate; being static it keeps pointing at the last created
     * instance until overwritten.
     */
    @SuppressLint("StaticFieldLeak")
    public static Context viewPersonContext;
    /**
     * Static tree node whose relatives are listed; it is read once in onCreate, and if it is null
     * at that point the activity finishes without building the relative lists.
     */
    public static Node node;
    public Person person;
    TextView sex, dateofbirth, placeofbirth, dateofdeath, age, placeofdeath, renrotia_Inc;
    ImageView imageView;
    FloatingActionButton showrelation;
    /**
     * Row containers that are set to GONE when their data is empty, so each missing detail or
     * relative group leaves no gap.
     */
    LinearLayout linear_dateofbirth, linear_age, linear_placeofbirth, linear_dateofdeath, linear_placeofdeath, linear_parents, linear_childemptyspouse, linear_note, linear_photo, linear_name, linear_first, linear_second, linear_third, linear_spouse1, linear_spouse2, linear_spouse3, linear_siblings, linear_child1, linear_child2, linear_child3;
    NestedListView listView_parents, listView_childemptyspouse, listView_spouse1, listView_spouse2, listView_spouse3, listView_siblings, listView_child1, listView_child2, listView_child3;

    RoundedRectImageView personimage;
    TextView personname, txt_note, txt_child1, txt_child2, txt_child3, txt_siblings, subtitlename;
    CollapsingToolbarLayout collapsingToolbarLayout;
    View dividerview;
    Space emptyspace;
    /**
     * name joins first, middle and last names with single spaces; imageFilePath receives the
     * absolute path of the saved PDF.
     */
    String name, imageFilePath;
    /**
     * Content URI of the saved PDF, written by the background task and read by the share and view
     * intents; null means no usable file.
     */
    Uri picUri;

    /**
     * Turned true on the first app-bar offset callback and read by onCreateOptionsMenu to decide
     * whether the share item is enabled.
     */
    boolean menuvisible = false;
    MenuItem sharemenu;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_person_info);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        final ActionBar actionbar = getSupportActionBar();
        viewPersonContext = ViewPersonInfoActivity.this;
        Intent intent = getIntent();
        // The person arrives as a serializable extra under the key "PersonObject"; the cast fails
        // if another type was stored there.
        person = (Person) intent.getSerializableExtra("PersonObject");
        // Without the intent's person the screen closes right away.
        if (person == null) {
            finish();
            return;
        }
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
//        ---------------Linear Layout-------------------
        linear_dateofbirth = findViewById(R.id.linear_dateofbirth);
        linear_placeofbirth = findViewById(R.id.linear_placeofbirth);
        linear_dateofdeath = findViewById(R.id.linear_dateofdeath);
        linear_placeofdeath = findViewById(R.id.linear_placeofdeath);
        linear_age = findViewById(R.id.linear_age);
        linear_parents = findViewById(R.id.linear_parents);
        linear_child1 = findViewById(R.id.linear_child1);
        linear_child2 = findViewById(R.id.linear_child2);
        linear_child3 = findViewById(R.id.linear_child3);
        linear_siblings = findViewById(R.id.linear_siblings);
        linear_spouse1 = findViewById(R.id.linear_spouse1);
        linear_spouse2 = findViewById(R.id.linear_spouse2);
        linear_spouse3 = findViewById(R.id.linear_spouse3);
        linear_first = findViewById(R.id.first);
        linear_second = findViewById(R.id.second);
        linear_third = findViewById(R.id.third);
        linear_childemptyspouse = findViewById(R.id.linear_childemptyspouse);
        linear_photo = findViewById(R.id.photolinear);
        linear_name = findViewById(R.id.namelinear);
        linear_note = findViewById(R.id.linear_note);
//        ----------------Image View-------------------
        imageView = findViewById(R.id.header_cover_image);
        personimage = findViewById(R.id.personimage);

//        ---------------Text View-----------------
        personname = findViewById(R.id.name);
        sex = findViewById(R.id.sex);
        dateofbirth = findViewById(R.id.txt_birthdate);
        placeofbirth = findViewById(R.id.txt_birthplace);
        dateofdeath = findViewById(R.id.txt_deathdate);
        placeofdeath = findViewById(R.id.txt_deathplace);
        age = findViewById(R.id.txt_age);
        txt_note = findViewById(R.id.txt_note);
        showrelation = findViewById(R.id.fab);
//        -----------------List View----------------
        listView_parents = findViewById(R.id.parents);
        listView_child1 = findViewById(R.id.child1);
        listView_child2 = findViewById(R.id.child2);
        listView_child3 = findViewById(R.id.child3);
        listView_siblings = findViewById(R.id.siblings);
        listView_spouse1 = findViewById(R.id.spouse1);
        listView_spouse2 = findViewById(R.id.spouse2);
        listView_spouse3 = findViewById(R.id.spouse3);
        listView_childemptyspouse = findViewById(R.id.childemptyspouse);
        txt_child1 = findViewById(R.id.lbl_child1);
        txt_child2 = findViewById(R.id.lbl_child2);
        txt_child3 = findViewById(R.id.lbl_child3);
        txt_siblings = findViewById(R.id.lbl_siblings);
        // Each nested list gets a transparent overscroll footer and is made non-focusable, the
        // same setup for all nine lists.
        listView_parents.setOverscrollFooter(new ColorDrawable(Color.TRANSPARENT));
        listView_child1.setOverscrollFooter(new ColorDrawable(Color.TRANSPARENT));
        listView_child2.setOverscrollFooter(new ColorDrawable(Color.TRANSPARENT));
        listView_child3.setOverscrollFooter(new ColorDrawable(Color.TRANSPARENT));
        listView_siblings.setOverscrollFooter(new ColorDrawable(Color.TRANSPARENT));
        listView_spouse1.setOverscrollFooter(new ColorDrawable(Color.TRANSPARENT));
        listView_spouse2.setOverscrollFooter(new ColorDrawable(Color.TRANSPARENT));
        listView_spouse3.setOverscrollFooter(new ColorDrawable(Color.TRANSPARENT));
        listView_childemptyspouse.setOverscrollFooter(new ColorDrawable(Color.TRANSPARENT));
        listView_parents.setFocusable(false);
        listView_child1.setFocusable(false);
        listView_child2.setFocusable(false);
        listView_child3.setFocusable(false);
        listView_siblings.setFocusable(false);
        listView_spouse1.setFocusable(false);
        listView_spouse2.setFocusable(false);
        listView_spouse3.setFocusable(false);
        listView_childemptyspouse.setFocusable(false);

//        ---------------Collapsing-----------------
        collapsingToolbarLayout = findViewById(R.id.toolbar_layout);
        subtitlename = findViewById(R.id.subtitlename);
        dividerview = findViewById(R.id.dividerview);
        // An empty middle name leaves two spaces, e.g. "Ram", "", "Das" gives "Ram  Das"; only the
        // PDF file name later trims it, and only at the ends.
        name = person.getFirstName() + " " + person.getMiddleName() + " " + person.getLastName();
        emptyspace = findViewById(R.id.emptyspace);

        if (actionbar != null) {
            // A single-space title keeps the toolbar blank while expanded; the offset listener
            // below swaps the name between subtitlename and the collapsed title.
            actionbar.setTitle(" ");
            actionbar.setDisplayHomeAsUpEnabled(true);
            actionbar.setDisplayShowHomeEnabled(true);
            actionbar.setHomeAsUpIndicator(R.drawable.menu_back_color);
            subtitlename.setText(name);
            collapsingToolbarLayout.setCollapsedTitleTextAppearance(R.style.CollapsedAppBar);
        }

        final AppBarLayout appBarLayout = findViewById(R.id.app_bar);
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            boolean isShow = false;
            int scrollRange = -1;

            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // -1 marks the range as not yet read; the first callback caches
                // getTotalScrollRange() and also enables the share menu via menuvisible.
                if (scrollRange == -1) {
                    scrollRange = appBarLayout.getTotalScrollRange();
                    menuvisible = true;
                }
                // verticalOffset grows more negative as the bar collapses, so the sum is zero only
                // when fully collapsed, e.g. range 300 and offset -300.
                if (scrollRange + verticalOffset == 0) {
                    subtitlename.setVisibility(View.GONE);
                    collapsingToolbarLayout.setTitle(name);
                    isShow = true;
                } else if (isShow) {
                    collapsingToolbarLayout.setTitle(" ");
                    subtitlename.setVisibility(View.VISIBLE);
                    subtitlename.setText(name);
                    isShow = false;
                }
            }
        });

//        -------------profileimage---------------
        if (person.getPhoto() == null)
            imageView.setImageResource(R.drawable.maleface);
        else if (!Objects.equals(person.getPhoto(), ""))
            imageView.setImageBitmap(CommonHandler.getBitmapFromString(person.getPhoto()));

//        ----------------------sex-------------------
        if (person.getSex().isEmpty()) {
            sex.setVisibility(View.INVISIBLE);
        } else {
            sex.setVisibility(View.VISIBLE);
            sex.setText(person.getSex());
        }

        // Each detail row follows the same rule: empty text hides the row, otherwise it is shown
        // and filled; isEmpty is called directly, so every getter here must return non-null.
        if (person.getBirthDate().isEmpty()) {
            linear_dateofbirth.setVisibility(View.GONE);
        } else {
            linear_dateofbirth.setVisibility(View.VISIBLE);
            dateofbirth.setText(person.getBirthDate());
        }
        if (person.getBirthplace().isEmpty()) {
            linear_placeofbirth.setVisibility(View.GONE);
        } else {
            linear_placeofbirth.setVisibility(View.VISIBLE);
            placeofbirth.setText(person.getBirthplace());
        }
        if (person.getAge().isEmpty()) {
            linear_age.setVisibility(View.GONE);
        } else {
            linear_age.setVisibility(View.VISIBLE);
            age.setText(person.getAge());
        }
        if (person.getDeathDate().isEmpty()) {
            linear_dateofdeath.setVisibility(View.GONE);
        } else {
            linear_dateofdeath.setVisibility(View.VISIBLE);
            dateofdeath.setText(person.getDeathDate());
        }
        if (person.getDeathPlace().isEmpty()) {
            linear_placeofdeath.setVisibility(View.GONE);
        } else {
            linear_placeofdeath.setVisibility(View.VISIBLE);
            placeofdeath.setText(person.getDeathPlace());
        }

        // Construct the data source
        ArrayList<ItemObject> arrayOfUsers = new ArrayList<ItemObject>();
        // The static node is copied once; a null node ends the activity before any relative list
        // is built.
        Node newNode = node;
        if (newNode == null) {
            finish();
            return;
        }

        // Parents
        Node dad = newNode.Father;
        // A missing parent or one whose id is "Dummy" is skipped; the father gets position 0 and
        // the mother 1, and pictures come from the static MainActivity.customTreeView tree, which
        // must exist while this screen is built.
        if (dad != null && !Objects.equals(dad.item.GetId(), "Dummy"))
            arrayOfUsers.add(new ItemObject(0, dad.item.getName(), MainActivity.customTreeView.famTree.getPicture(dad.item.GetId())));
        Node mom = newNode.Mother;
        if (mom != null && !Objects.equals(mom.item.GetId(), "Dummy"))
            arrayOfUsers.add(new ItemObject(1, mom.item.getName(), MainActivity.customTreeView.famTree.getPicture(mom.item.GetId())));
        // Create the adapter to convert the array to views
        CustomAdapter adapter = new CustomAdapter(ViewPersonInfoActivity.this, arrayOfUsers);
        listView_parents.setAdapter(adapter);
        // The parents group is hidden only when neither parent was added; the adapter is still
        // attached to the empty list.
        if (arrayOfUsers.isEmpty()) {
            linear_parents.setVisibility(View.GONE);
        }

//      Empty Spouse get children
        ArrayList<ItemObject> childemptyspouse = new ArrayList<ItemObject>();
        // GetChildren(null) asks for the children without a spouse, deduplicated; this group
        // appears only when such children exist and the person has no spouses at all.
        ArrayList<Node> EmtySpouseChild = newNode.RemoveDuplicate(newNode.GetChildren(null));
        if ((EmtySpouseChild != null ? EmtySpouseChild.size() : 0) != 0 &&  newNode.Spouse.size() == 0) {
            for (int i = 0; i < EmtySpouseChild.size(); i++) {
                childemptyspouse.add(new ItemObject(i, EmtySpouseChild.get(i).item.getName(), MainActivity.customTreeView.famTree.getPicture(EmtySpouseChild.get(i).item.GetId())));
            }
            CustomAdapter addchildemptyspouse = new CustomAdapter(ViewPersonInfoActivity.this, childemptyspouse);
            listView_childemptyspouse.setAdapter(addchildemptyspouse);
            if (childemptyspouse.size() > 1)
                txt_child3.setText("Children");
        } else {
            linear_childemptyspouse.setVisibility(View.GONE);
        }


//        Initiate spouses and children
        ArrayList<ItemObject> child1 = new ArrayList<>();
        ArrayList<ItemObject> child2 = new ArrayList<>();
        ArrayList<ItemObject> child3 = new ArrayList<>();
        ArrayList<ItemObject> spouse1 = new ArrayList<>();
        ArrayList<ItemObject> spouse2 = new ArrayList<>();
        ArrayList<ItemObject> spouse3 = new ArrayList<>();

        // Up to three spouses are shown in fixed blocks for indexes 0, 1 and 2; each block pairs a
        // one-entry spouse list with that spouse's deduplicated children, and any spouse past the
        // third is not displayed. With two spouses, the first two blocks fill and the third is
        // hidden.
        if (newNode.Spouse.size() != 0) {
//          Get node children
            if (newNode.Spouse.get(0) != null) {
                ArrayList<Node> Children1 = newNode.RemoveDuplicate(newNode.GetChildren(newNode.Spouse.get(0)));
                spouse1.add(new ItemObject(0, newNode.Spouse.get(0).item.getName(), MainActivity.customTreeView.famTree.getPicture(newNode.Spouse.get(0).GetId())));
                CustomAdapter addspouse1 = new CustomAdapter(ViewPersonInfoActivity.this, spouse1);
                listView_spouse1.setAdapter(addspouse1);
                if (spouse1.isEmpty()) {
                    linear_spouse1.setVisibility(View.GONE);
                }
                if ((Children1 != null ? Children1.size() : 0) != 0) {
                    for (int i = 0; i < Children1.size(); i++) {
                        child1.add(new ItemObject(i, Children1.get(i).item.getName(), MainActivity.customTreeView.famTree.getPicture(Children1.get(i).item.GetId())));
                    }
                    CustomAdapter addchild1 = new CustomAdapter(ViewPersonInfoActivity.this, child1);
                    listView_child1.setAdapter(addchild1);
                    // The label becomes plural only for two or more children; with one child the
                    // layout's own label text stays.
                    if (child1.size() > 1)
                        txt_child1.setText("Children");
                } else {
                    linear_child1.setVisibility(View.GONE);
                }
            } else {
                linear_first.setVisibility(View.GONE);
            }


            // The second block is hidden both when there is no second spouse and when that entry
            // is null.
            if (newNode.Spouse.size() > 1) {
                if (newNode.Spouse.get(1) != null) {
                    ArrayList<Node> Children1 = newNode.RemoveDuplicate(newNode.GetChildren(newNode.Spouse.get(1)));
                    spouse2.add(new ItemObject(1, newNode.Spouse.get(1).item.getName(), MainActivity.customTreeView.famTree.getPicture(newNode.Spouse.get(1).GetId())));
                    CustomAdapter addspouse2 = new CustomAdapter(ViewPersonInfoActivity.this, spouse2);
                    listView_spouse2.setAdapter(addspouse2);
                    if (spouse2.isEmpty()) {
                        linear_spouse2.setVisibility(View.GONE);
                    }
                    if ((Children1 != null ? Children1.size() : 0) != 0) {
                        for (int i = 0; i < Children1.size(); i++) {
                            child2.add(new ItemObject(i, Children1.get(i).item.getName(), MainActivity.customTreeView.famTree.getPicture(Children1.get(i).item.GetId())));
                        }
                        CustomAdapter addchild2 = new CustomAdapter(ViewPersonInfoActivity.this, child2);
                        listView_child2.setAdapter(addchild2);
                        if (child2.size() > 1)
                            txt_child2.setText("Children");
                    } else {
                        linear_child2.setVisibility(View.GONE);
                    }
                } else {
                    linear_second.setVisibility(View.GONE);
                }
            } else {
                linear_second.setVisibility(View.GONE);
            }

            // Same handling as the second block, for the third spouse at index 2.
            if (newNode.Spouse.size() > 2) {
                if (newNode.Spouse.get(2) != null) {
                    ArrayList<Node> Children1 = newNode.RemoveDuplicate(newNode.GetChildren(newNode.Spouse.get(2)));
                    spouse3.add(new ItemObject(2, newNode.Spouse.get(2).item.getName(), MainActivity.customTreeView.famTree.getPicture(newNode.Spouse.get(2).GetId())));
                    CustomAdapter addspouse3 = new CustomAdapter(ViewPersonInfoActivity.this, spouse3);
                    listView_spouse3.setAdapter(addspouse3);
                    if (spouse3.isEmpty()) {
                        linear_spouse3.setVisibility(View.GONE);
                    }
                    if ((Children1 != null ? Children1.size() : 0) != 0) {
                        for (int i = 0; i < Children1.size(); i++) {
                            child3.add(new ItemObject(i, Children1.get(i).item.getName(), MainActivity.customTreeView.famTree.getPicture(Children1.get(i).item.GetId())));
                        }
                        CustomAdapter addchild3 = new CustomAdapter(ViewPersonInfoActivity.this, child3);
                        listView_child3.setAdapter(addchild3);
                        if (child3.size() > 1)
                            txt_child3.setText("Children");
                    } else {
                        linear_child3.setVisibility(View.GONE);
                    }
                } else {
                    linear_third.setVisibility(View.GONE);
                }
            } else {
                linear_third.setVisibility(View.GONE);
            }
        } else {
            // With no spouses every spouse block is hidden; the childless-spouse group above
            // covers any children in this case.
            linear_spouse1.setVisibility(View.GONE);
            listView_spouse2.setVisibility(View.GONE);
            linear_spouse3.setVisibility(View.GONE);
            linear_third.setVisibility(View.GONE);
            linear_second.setVisibility(View.GONE);
            linear_first.setVisibility(View.GONE);
        }
        // Get Siblings
        ArrayList<ItemObject> siblings = new ArrayList<ItemObject>();
        // Siblings come from GetSiblings; a null or empty result hides the group, and two or more
        // switch the label to the plural.
        ArrayList<Node> sibl = newNode.GetSiblings();
        if (sibl != null && sibl.size() > 0) {
            for (int i = 0; i < sibl.size(); i++) {
                siblings.add(new ItemObject(i, sibl.get(i).item.getName(), MainActivity.customTreeView.famTree.getPicture(sibl.get(i).item.GetId())));
            }
            CustomAdapter addsiblings = new CustomAdapter(ViewPersonInfoActivity.this, siblings);
            listView_siblings.setAdapter(addsiblings);
            if (sibl.size() > 1)
                txt_siblings.setText("Siblings");
        } else {
            linear_siblings.setVisibility(View.GONE);
        }

        // The note row follows the same empty-hides rule as the detail rows.
        if (person.getNote().isEmpty()) {
            linear_note.setVisibility(View.GONE);
        } else {
            linear_note.setVisibility(View.VISIBLE);
            txt_note.setText(person.getNote());
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The share item starts disabled and is enabled only if menuvisible is already true when
        // the menu is built.
        getMenuInflater().inflate(R.menu.menushare_color, menu);
        sharemenu = menu.findItem(R.id.share);
        sharemenu.setEnabled(false);
        if (menuvisible) {
            sharemenu.setVisible(true);
            sharemenu.setEnabled(true);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        int id = menuItem.getItemId();
        if (id == R.id.share) {
            // The one-shot layout listener is registered before the header views change, so the
            // PDF task starts only after the layout that includes the photo and name has been
            // measured; it removes itself so one tap starts one task.
            final ScrollView view = findViewById(R.id.viewperson_scrollView);
            final AppCompatActivity activity = this;
            view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    SharePersonInfo sharePersonInfo = new SharePersonInfo(activity);
                    sharePersonInfo.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            });
            // The photo, name and divider are shown only for the capture so they appear at the top
            // of the PDF; onPostExecute hides them again and restores emptyspace.
            personimage.setVisibility(View.VISIBLE);
            personname.setVisibility(View.VISIBLE);
            dividerview.setVisibility(View.VISIBLE);
            if (!Objects.equals(person.getPhoto(), "")) {
                personimage.setImageBitmap(CommonHandler.getBitmapFromString(person.getPhoto()));
            }
            personname.setText(name);
            emptyspace.setVisibility(View.GONE);
        }
        return false;
    }

    /**
     * Builds and saves the PDF off the UI thread behind a progress dialog, writing the outer
     * activity's picUri and imageFilePath.
     */
    @SuppressLint("StaticFieldLeak")
    private class SharePersonInfo extends AsyncTask<Void, Void, Void> {
        private AppCompatActivity activity = null;
        private ProgressDialog pd = null;
        File pdfFile;

        SharePersonInfo(AppCompatActivity activity) {
            this.activity = activity;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // onPostExecute treats picUri as the success flag, so a URI from an earlier export
            // must not survive into this run.
            picUri = null;
            pd = new ProgressDialog(activity, R.style.CustomProgressDialog);
            pd.setMessage(getString(R.string.share_person_info));
            pd.show();
            // Outside touches cannot dismiss the dialog; it is closed only in onPostExecute.
            pd.setCanceledOnTouchOutside(false);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // The logo is halved in each dimension, e.g. 200x80 becomes 100x40, and w and h then
            // size the footer area and link box.
            Bitmap logobmp = BitmapFactory.decodeResource(getResources(), R.drawable.gen);
            Bitmap scaledlogobmp = Bitmap.createScaledBitmap(logobmp, logobmp.getWidth() / 2, logobmp.getHeight() / 2, false);
            int w = scaledlogobmp.getWidth();
            int h = scaledlogobmp.getHeight();
            ScrollView view = findViewById(R.id.viewperson_scrollView);
            // The scroll view's first child holds the full content, so its size covers the whole
            // page rather than only the visible part.
            int pxHeight = view.getChildAt(0).getHeight();
            int pxWidth = view.getChildAt(0).getWidth();
            Bitmap bitmap = null;
            // On OutOfMemoryError the capture is retried once after requesting garbage collection;
            // a second failure shows a toast and ends with picUri still null, so no dialog
            // follows.
            try {
                bitmap = getBitmapFromView(view, pxHeight, pxWidth);
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
                System.gc();
                try {
                    bitmap = getBitmapFromView(view, pxHeight, pxWidth);
                } catch (OutOfMemoryError ef) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getApplicationContext(), "Out of memory", Toast.LENGTH_SHORT).show();
                        }
                    });
                    return null;
                }
            }
            if (bitmap == null) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getApplicationContext(), "Out of memory", Toast.LENGTH_SHORT).show();
                    }
                });
                return null;
            }
            // Page size in PDF units, one per pixel: 10 on each side horizontally, and 10 above
            // plus a 20 gap plus the logo height vertically, e.g. 1080x3000 content with h 40
            // gives 1100x3070.
            PDRectangle mediaBox = new PDRectangle(pxWidth + 10 + 10, pxHeight + 10 + 20 + h);
            PDDocument document = new PDDocument();
            PDPage page = new PDPage(mediaBox);
            document.addPage(page);
            try {
                PDPageContentStream contentStream = new PDPageContentStream(document, page);
                // PDF coordinates start at the bottom left, so placing the capture at y = h + 20
                // puts it above the logo band, e.g. from 60 up to 3060, leaving the 10 top margin.
                contentStream.drawImage(JPEGFactory.createFromImage(document, bitmap, 1), 10, h + 20);
                PDImageXObject img = JPEGFactory.createFromImage(document, scaledlogobmp, 1);
                // Integer halves are taken before conversion to float, e.g. pxWidth 1080 and w 100
                // give 540 + 20 - 50 = 510.
                float x = (pxWidth / 2) + 20 - w / 2;
                float y = 20;

                contentStream.drawImage(img, x, y);
                contentStream.close();
                // A clickable link over the logo's rectangle opens the address in
                // R.string.web_link; if adding it fails, the error is printed and the PDF is still
                // saved.
                PDAnnotationLink link = new PDAnnotationLink();
                PDRectangle rect = new PDRectangle((pxWidth / 2) + 20 - w / 2, y, w, h);
                link.setRectangle(rect);
                PDActionURI action = new PDActionURI();
                action.setURI(getString(R.string.web_link));
                link.setAction(action);
                try {
                    page.getAnnotations().add(link);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // The file prefix is the trimmed name cut to 20 characters with spaces replaced,
                // plus "_information", e.g. "Ram  Das" becomes "Ram__Das_information"; the suffix
                // keeps it above the three characters createTempFile requires, and createTempFile
                // adds its own unique digits.
                String fileName = name.trim();
                if (fileName.length() > 20) {
                    fileName = fileName.substring(0, 20);
                }
                fileName = fileName.replace(" ", "_");
                fileName += "_information";
                // The file goes in the app's own external pictures directory.
                File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
                File file = null;
                try {
                    file = File.createTempFile(fileName, ".pdf", storageDir);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // If no file could be created, the task ends with picUri still null and no dialog
                // is shown.
                if (file == null) {
                    return null;
                }
                imageFilePath = file.getAbsolutePath();
                // The content URI is what the share and view intents pass to other apps instead of
                // a file path.
                picUri = FileProvider.getUriForFile(ViewPersonInfoActivity.this, "in.renrotia.renroTiaLite.fileprovider", file);
                // A failed write clears picUri so the dialog is not offered for a partial file.
                try (FileOutputStream fos = new FileOutputStream(file)) {
                    document.save(fos);
                    document.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    picUri = null;
                }

            } catch (IOException e1) {
                e1.printStackTrace();
            } finally {
                try {
                    document.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // The header views are restored whenever the dialog exists, whether or not the export
            // succeeded.
            if (pd != null) {
                pd.dismiss();
                // No PDF was saved when picUri is still null.
                if (picUri != null)
                    selectOptionModal(pdfFile);
                personimage.setVisibility(View.GONE);
                personname.setVisibility(View.GONE);
                dividerview.setVisibility(View.GONE);
                emptyspace.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Paints the view into a new w-by-h ARGB_8888 bitmap of four bytes per pixel, e.g. 1080x3000
     * takes about 13 MB, which is why the caller guards against OutOfMemoryError. Without a
     * background, white is painted first so transparent areas do not turn dark in the JPEG.
     */
    public Bitmap getBitmapFromView(View view, int h, int w) {
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(bitmap);
        final Drawable bgDrawable = view.getBackground();
        if (bgDrawable != null) {
            bgDrawable.draw(canvas);
        } else
            canvas.drawColor(Color.WHITE);
        view.draw(canvas);
        return bitmap;
    }

    /**
     * Shows a two-choice dialog that acts on picUri; the icons are tinted with colorPrimaryDark
     * using SRC_ATOP, which recolors them while keeping their shape.
     */
    private void selectOptionModal(final File file) {
        Drawable ShareIcon = ContextCompat.getDrawable(this, R.drawable.ic_screen_share_white_24dp);
        ShareIcon.setColorFilter(ContextCompat.getColor(this, R.color.colorPrimaryDark), PorterDuff.Mode.SRC_ATOP);

        Drawable ViewIcon = ContextCompat.getDrawable(this, R.drawable.ic_note_black_24dp);
        ViewIcon.setColorFilter(ContextCompat.getColor(this, R.color.colorPrimaryDark), PorterDuff.Mode.SRC_ATOP);

        final Item[] items = {
                new Item("Share pdf", ShareIcon),
                new Item("View pdf", ViewIcon),
        };

        // ArrayAdapter takes each row's text from Item.toString; getView then puts the matching
        // icon at the start of the text.
        ListAdapter adapter = new ArrayAdapter<Item>(
                this,
                android.R.layout.select_dialog_item,
                android.R.id.text1,
                items) {
            @Override
            @NonNull
            public View getView(int position, View convertView, @NonNull ViewGroup parent) {
                View v = super.getView(position, convertView, parent);
                TextView tv = v.findViewById(android.R.id.text1);
                tv.setCompoundDrawablesRelativeWithIntrinsicBounds(items[position].getIcon(), null, null, null);
                tv.setCompoundDrawablePadding(
                        (int) (5 * getResources().getDisplayMetrics().density + 0.5f));
                return v;
            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.choose_an_action));
        builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                // Position 0 sends the PDF as a stream through a chooser; position 1 opens it for
                // viewing with a read grant on the URI.
                if (item == 0) {
                    Intent intentShareFile = new Intent(Intent.ACTION_SEND);
                    intentShareFile.putExtra(Intent.EXTRA_STREAM, picUri);
                    intentShareFile.setType("application/pdf");
                    intentShareFile.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    Intent intentshare = Intent.createChooser(intentShareFile, "Complete action using");
                    startActivity(intentshare);

                } else if (item == 1) {
                    Intent intentShareFile = new Intent(Intent.ACTION_VIEW);
                    intentShareFile.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intentShareFile.setDataAndType(picUri, "application/pdf");
                    Intent intentView = Intent.createChooser(intentShareFile, "Complete action using");
                    startActivity(intentView);
                }
            }
        });
        builder.show();
    }

    /**
     * Pairs the label and icon for one dialog row; toString returns the label because ArrayAdapter
     * uses it as the row text.
     */
    private class Item {
        public final String text;
        public final Drawable icon;

        private Item(String text, Drawable icon) {
            this.text = text;
            this.icon = icon;
        }

        @Override
        public String toString() {
            return text;
        }

        public Drawable getIcon() {
            return icon;
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        super.onBackPressed();
        return true;
    }
}
