/*
 * Hosts the family-tree screen: a CustomTreeView that draws the tree, a navigation drawer and an
 * options menu that lead to backup, restore, feedback, invite, sort and share. onCreate wires the
 * views and creates the person and relation tables, which it stores in static fields along with
 * the tree view and fragment manager so other screens can reach them. Sharing builds a white paint
 * in selectShareOption, then one of two AsyncTasks draws the tree off the UI thread into a PNG or
 * a PDF and hands its Uri to a chooser. onResume redraws the tree only after the static
 * isTreeUpdate flag has been raised.
 */
package in.renrotia.renroTiaLite;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomSheetDialogFragment;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.NavigationView;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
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
import com.tom_roush.pdfbox.pdmodel.interactive.annotation.PDBorderStyleDictionary;

import in.renrotia.renroTiaLite.BottomSheet.CustomBottomSheetDialogFamily;
import in.renrotia.renroTiaLite.activity.AddPersonActivity;
import in.renrotia.renroTiaLite.activity.AppInfoActivity;
import in.renrotia.renroTiaLite.activity.BackupActivity;
import in.renrotia.renroTiaLite.activity.PersonListActivity;
import in.renrotia.renroTiaLite.activity.RestoreActivity;
import in.renrotia.renroTiaLite.adapter.CustomAdapter;
import in.renrotia.renroTiaLite.database.Person;
import in.renrotia.renroTiaLite.database.TablePersons;
import in.renrotia.renroTiaLite.database.TableRelations;
import in.renrotia.renroTiaLite.helper.ItemObject;
import in.renrotia.renroTiaLite.helper.RoundImage;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.List;

/**
 * Main screen activity; it also receives drawer item clicks itself, so onNavigationItemSelected is
 * registered with the NavigationView in onCreate.
 */
@SuppressWarnings("ConstantConditions")
public class MainActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Request codes for startActivityForResult; READ_REQUEST_CODE below is the one
     * performFileSearch actually passes.
     */
    private static final int REQUEST_DIRECTORY_PICKER = 1;
    private static final int REQUEST_OPEN_FILE_DIALOG = 2;
    /**
     * Sort mode flag kept in step with the "option" preference: 1 in the preference means true, 0
     * means false, and sortDialog updates both together.
     */
    public static boolean isSortbyAge = false;
    /**
     * Set to this activity in onCreate; showDialogList builds its dialog, inflater and intents
     * from it.
     */
    public static Context mContext;
    /**
     * Both tables are created in onCreate, so they are null until this activity has been created
     * once.
     */
    public static TablePersons tablePersons;
    public static TableRelations tableRelations;
    /**
     * Spouse rows for the parent-picker dialog; rebuilt on every showDialogList call and indexed
     * by the list position that is clicked.
     */
    static List<ItemObject> listViewItems;
    @SuppressLint("StaticFieldLeak")
    public static CustomTreeView customTreeView;
    /**
     * Raised elsewhere when the tree data changes; onResume redraws only while it is true and then
     * clears it, so each raise causes one redraw.
     */
    public static boolean isTreeUpdate;
    /**
     * Holds the most recently shown bottom sheet; each showCustomBottomSheetModal call replaces it
     * with a new instance.
     */
    public static BottomSheetDialogFragment bottomSheetDialogFragment;
    /**
     * Support fragment manager captured in onCreate; showCustomBottomSheetModal needs it to be set
     * before it is called.
     */
    public static FragmentManager manager;
    public static TextView username;
    public static ImageView userimage;
    public MenuItem shareMenu;
    public MenuItem sortMenu;
    public Button addperson;
    public ImageView addpersonimageinfo;
    public TextView addpersontextinfo;
    public FloatingActionButton fab_center;
    public FloatingActionButton fab_home;
    public LinearLayout progresslayout;
    public TextView personcount;
    /**
     * Set when the user adds the very first person, so the next onResume rebuilds the whole tree
     * instead of only recalculating layout.
     */
    public boolean isFirstPerson = false;
    /**
     * Created in selectShareOption before either share task starts; both tasks read it from their
     * background threads to paint the background and the tree.
     */
    Paint treePaint;
    /**
     * Uri of the last shared PNG or PDF, written by the share tasks and read by selectOptionModal
     * when the user chooses share or view.
     */
    Uri picUri;
    String imageFilePath;
    /**
     * Last PDF file created by ShareFamilyTreePDF; its absolute path also goes into imageFilePath.
     */
    File pdfFile;
    boolean Isgotosetting = false;
    ActionBar actionBar;
    /**
     * Parent-picker dialog; its click listener dismisses it through this field, which is assigned
     * before the dialog can be shown.
     */
    private AlertDialog dialog;
    /**
     * Remembers whether the drawer asked for backup or restore, because the permission result may
     * arrive later and backUpOptions reads it then.
     */
    private boolean isBackup;
    /**
     * Request code for the document-tree picker started by performFileSearch.
     */
    private static final int READ_REQUEST_CODE = 42;

    /**
     * Show Custom BottomSheet Modal
     */
    public static void showCustomBottomSheetModal() {
        // A fresh fragment is made on every call, so an earlier sheet is never reused.
        bottomSheetDialogFragment = new CustomBottomSheetDialogFamily();
        // Showing a fragment after the state has been saved would throw IllegalStateException, so
        // in that case the sheet is silently not shown.
        if(!manager.isStateSaved()) {
            bottomSheetDialogFragment.show(manager, bottomSheetDialogFragment.getTag());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every findViewById below depends on this layout being set first.
        setContentView(R.layout.activity_main);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();
        fab_center = findViewById(R.id.fab_center);
        fab_center.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RecenterView();
            }
        });
        fab_home = findViewById(R.id.fab_home);
        fab_home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ResetToHome();
            }
        });
        // The toggle links the toolbar's home icon to the drawer; syncState draws the icon for the
        // drawer's current open or closed state.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        addperson = findViewById(R.id.addperson);
        addpersontextinfo = findViewById(R.id.displaytext);
        addpersonimageinfo = findViewById(R.id.displayimage);
        // The bounce animation on the hint image runs with the custom interpolator below,
        // amplitude 0.2 and frequency 10.
        Animation myAnim = AnimationUtils.loadAnimation(this, R.anim.bounce);
        MyBounceInterpolator interpolator = new MyBounceInterpolator(0.2, 10);
        myAnim.setInterpolator(interpolator);
        addpersonimageinfo.startAnimation(myAnim);
        // Stored in the static field so other code and the share tasks can reach the tree view.
        customTreeView = findViewById(R.id.customView);
        personcount = findViewById(R.id.personcount);
        // Adding the first person opens AddPersonActivity with IsFirstPerson "1" and mode
        // "addperson", and sets isFirstPerson so onResume rebuilds the whole tree afterwards.
        addperson.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isFirstPerson = true;
                Intent intent = new Intent(MainActivity.this, AddPersonActivity.class);
                intent.putExtra("IsFirstPerson", "1");
                intent.putExtra("mode", "addperson");
                startActivity(intent);
            }
        });
        // Assigned before the tables are created and before any dialog can use mContext.
        mContext = this;
        progresslayout = findViewById(R.id.progresslayout);

        //creating person and relation tables
        tablePersons = new TablePersons(this);
        // Both tables are built from this activity's context and stored statically for the whole
        // app.
        tableRelations = new TableRelations(this);
        // Captured here because showCustomBottomSheetModal is static and has no other way to reach
        // a fragment manager.
        manager = getSupportFragmentManager();
        View headerview = navigationView.inflateHeaderView(R.layout.nav_header_main);
        username = headerview.findViewById(R.id.user_name);
        userimage = headerview.findViewById(R.id.userimage);
        // Decoding and rounding the default face image can run out of memory; the error is only
        // logged and the header keeps its layout image.
        try {
            Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.maleface);
            RoundImage roundedImage = new RoundImage(bm);
            userimage.setImageDrawable(roundedImage);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open drawer; only when the drawer is already closed does it leave
        // the screen.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            // Moves the whole task to the background instead of finishing, so the activity and its
            // tree stay in memory.
            moveTaskToBack(true);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_family_members, menu);
        // Three menu resources are inflated into the same menu, so the share, family member and
        // sort items all appear together.
        getMenuInflater().inflate(R.menu.menu_share, menu);
        getMenuInflater().inflate(R.menu.menu_sort, menu);
        shareMenu = menu.findItem(R.id.share);
        sortMenu = menu.findItem(R.id.more);
        // With an empty tree there is nothing to share or sort, so both items are disabled and
        // dimmed to alpha 130 of 255, about half visible.
        if (customTreeView.personList.size() == 0) {
            shareMenu.setEnabled(false);
            shareMenu.getIcon().setAlpha(130);
            sortMenu.setEnabled(false);
            sortMenu.getIcon().setAlpha(130);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        // Each case starts its action and falls through to the superclass call below, which
        // returns false for items it doesn't know.
        switch (id) {
            case R.id.share:
                selectShareOption();
                break;
            case R.id.family_member:
                Intent personlistactivityintent = new Intent(this, PersonListActivity.class);
                startActivity(personlistactivityintent);
                break;
            case R.id.more:
                sortDialog();
                break;
        }
        // Returning the superclass result leaves normal menu handling, such as the drawer toggle,
        // intact.
        return super.onOptionsItemSelected(item);
    }

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();
        switch (id) {
            case R.id.nav_backup:
                // The flag must be set before the permission check, because backUpOptions reads it
                // either at once or later from onRequestPermissionsResult.
                isBackup = true;
                checkUserPermission();
                break;
            case R.id.nav_restore:
                isBackup = false;
                checkUserPermission();
                break;
            case R.id.nav_invite:
                sendInvitation();
                break;

            case R.id.nav_rate:
                // Rating first tries the store app's market scheme; if no app handles it,
                // ActivityNotFoundException falls back to the web page for the same package.
                String appPackageName = getPackageName();
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                } catch (ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appPackageName)));
                }
                break;
            case R.id.nav_feedback:
                sendFeedback();
                break;
            case R.id.nav_appinfo:
                startActivity(new Intent(this, AppInfoActivity.class));
                break;
            case R.id.nav_Exit:
                finish();
                break;
        }

        // The drawer is closed after every item, including Exit, once its action has been started.
        final DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        // Returning false leaves the clicked drawer item unhighlighted.
        return false;
    }

    /**
     * Prepare a feedback email with app version and device details.
     */
    public void sendFeedback() {
        //get app version and device details
        String version = null;
        // If the package lookup fails, version stays null and the email body goes out empty.
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            version = pInfo.versionName;

            // Builds a footer of device and app details that goes into the email body, starting
            // with blank lines so the user can write above it.
            version = "\n\n-----------------------------\n" +
                    "It's better if you keep the below information.\n " +
                    "Device OS: Android \n " +
                    "Device OS version: " + Build.VERSION.RELEASE + "\n " +
                    "App Version: " + version + "\n " +
                    "Device Brand: " + Build.BRAND + "\n " +
                    "Device Model: " + Build.MODEL + "\n " +
                    "Device Manufacturer: " + Build.MANUFACTURER;
        } catch (PackageManager.NameNotFoundException e) {
        }

        // SENDTO with a mailto: Uri limits the chooser to email apps, where SEND would also offer
        // messaging and other share targets.
        Intent intent = new Intent(Intent.ACTION_SENDTO); // it's not ACTION_SEND
        intent.setData(Uri.parse("mailto:"));
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{"feedback@support.example"});
        intent.putExtra(Intent.EXTRA_SUBJECT, "Feedback to renroTia? Lite");
        intent.putExtra(Intent.EXTRA_TEXT, version);
        // When no email app is installed, resolveActivity returns null and a dialog explains this
        // instead of letting startActivity throw.
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivity(intent);
        } else {
            ShowDialog();
        }
    }

    private void ShowDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyDialogTheme);
        builder.setMessage(R.string.no_email_app);
        builder.setPositiveButton("OK", null);
        AlertDialog dialog = builder.show();
        // The message view can only be found after show() has laid out the dialog, which is why it
        // is centred here.
        TextView messageText = dialog.findViewById(android.R.id.message);
        messageText.setGravity(Gravity.CENTER);
    }

    /**
     * Sends a plain-text invite made of a message, the market URL prefix and this package name, so
     * the link points at this app.
     */
    private void sendInvitation() {
        //get market url and package name
        String market_url = getResources().getString(R.string.invite_friends_market_url);
        final String appPackageName = getPackageName();
        //Invite friend
        String shareBody = getString(R.string.invite_friends_share_other_message) + market_url + appPackageName;
        // Any exception while opening the chooser is swallowed, so a failed invite does nothing.
        try {
            Intent myIntent = new Intent(Intent.ACTION_SEND);
            myIntent.setType("text/plain");
            myIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
            myIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
            startActivity(Intent.createChooser(myIntent, "Invite a friend via.."));
        } catch (Exception e) {
        }
    }

    /**
     * Builds the parent picker used when adding a child: it lists the spouses of the selected
     * node, and the chosen spouse becomes the father or the mother in AddPersonActivity.
     */
    public void showDialogList() {
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(mContext, R.style.MyDialogTheme);
        LayoutInflater adbInflater = (LayoutInflater) mContext.getSystemService(LAYOUT_INFLATER_SERVICE);
        final TextView title;
        ListView listView;
        Rect rectangle = new Rect();
        Window window = getWindow();
        // The visible display frame gives the usable window area, and the dialog's minimum width
        // is 80 percent of it; on a 1080-pixel-wide frame that is 864.
        window.getDecorView().getWindowVisibleDisplayFrame(rectangle);
        View dialoglayout = adbInflater.inflate(R.layout.dialoglayout, null);
        dialoglayout.setMinimumWidth((int) (rectangle.width() * 0.8f));
        listView = dialoglayout.findViewById(R.id.dialoglist);
        title = dialoglayout.findViewById(R.id.title_dialog);
        TableRelations tableRelations = new TableRelations(mContext);

        //getting spouse
        List<Integer> spouseid_list = tableRelations.getAllSpouse(Integer.parseInt(customTreeView.nodeId));
        // The selected node's Person is passed on to AddPersonActivity as the person who gets the
        // new child.
        final Person person = customTreeView.GetPerson(customTreeView.nodeId);
        listViewItems = new ArrayList<>();
        Node spouse;
        // Spouse ids with no node in the current tree are skipped, so the list can be shorter than
        // the relation table's result.
        for (final Integer spouse_id : spouseid_list) {
            if (MainActivity.customTreeView != null && MainActivity.customTreeView.famTree != null) {
                spouse = MainActivity.customTreeView.famTree.nodeList.get(spouse_id);
                if (spouse != null)
                    listViewItems.add(new ItemObject(Integer.parseInt(spouse.item.GetId()), spouse.item.getName(), MainActivity.customTreeView.famTree.nodeBitmaps.get(spouse.item.GetId())));
            }
        }

        // CustomAdapter shows each spouse's name with the bitmap stored for that node id.
        listView.setAdapter(new CustomAdapter(mContext, listViewItems));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The same fatherId test also picks the dialog title below: while fatherId is 0
                // the pick becomes the father, otherwise it becomes the mother.
                if (AddPersonActivity.fatherId == 0)
                    AddPersonActivity.fatherId = listViewItems.get(i).getId();
                else
                    AddPersonActivity.motherId = listViewItems.get(i).getId();

                // Opens AddPersonActivity in addchild mode with IsFirstPerson "0", so it is
                // treated as a new child and not as the first person.
                Intent addchildIntent = new Intent(mContext, AddPersonActivity.class);
                addchildIntent.putExtra("NodePerson", person);
                addchildIntent.putExtra("IsFirstPerson", "0");
                addchildIntent.putExtra("mode", "addchild");
                mContext.startActivity(addchildIntent);
                // The dialog field is read at click time; it was assigned by builder.create()
                // below before the dialog could be shown.
                dialog.dismiss();
            }
        });
        builder.setView(dialoglayout);
        dialog = builder.create();
        // The window animation is set before show() so the custom animation plays when the dialog
        // opens.
        dialog.getWindow().getAttributes().windowAnimations = R.style.PauseDialogAnimation;

        if (AddPersonActivity.fatherId == 0)
            title.setText(mContext.getString(R.string.title_father_dialog));
        else
            title.setText(mContext.getString(R.string.title_mother_dialog));

        // With no spouses in the tree the dialog is created but never shown, so nothing appears.
        if (listViewItems.size() > 0)
            dialog.show();
    }

    @Override
    @SuppressLint("SetTextI18n")
    public void onResume() {
        super.onResume();
        LogUtil.debug("Resume", "Resumefamily");
        // Redraws only when another screen has raised isTreeUpdate, so an ordinary resume leaves
        // the tree as it is.
        if (isTreeUpdate) {
            if (customTreeView != null) {
                // After the first person is added the whole tree is rebuilt with
                // UpdateFamilyTree(false); in other cases only the existing tree's layout is
                // recalculated.
                if (isFirstPerson) {
                    customTreeView.UpdateFamilyTree(false);
                    isFirstPerson = false;
                } else {
                    if (customTreeView.famTree != null)
                        customTreeView.famTree.CalculateTree(null, false);
                }
                // The member count is shown only for two or more people; with three it reads "3
                // members", and with one or none it is hidden.
                if (customTreeView.personList.size() > 1) {
                    personcount.setVisibility(View.VISIBLE);
                    personcount.setText(customTreeView.personList.size() + " members");
                } else {
                    personcount.setVisibility(View.GONE);
                }
            }
            // Cleared even when customTreeView is null, so one raise never triggers more than one
            // refresh.
            isTreeUpdate = false;
        }
    }

    /**
     * Backup and restore need storage access; with read permission already granted it goes
     * straight on, otherwise it asks for read and write together under request code 23.
     */
    private void checkUserPermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // Permission is not granted, request it
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    23);
        } else {
            // Permission has already been granted
            backUpOptions();
        }
    }

    /**
     * Picks the backup or restore screen from the flag set by the drawer item.
     */
    private void backUpOptions() {
        if (isBackup)
            startActivity(new Intent(this, BackupActivity.class));
        else
            startActivity(new Intent(this, RestoreActivity.class));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only the first result is tested, and that is the read permission because it is requested
        // first; its grant is enough to go on to backup or restore.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            LogUtil.debug("Permission Request : ", "Permission Granted");
            // Permission was granted.
            backUpOptions();
        } else {
            // Rationale checks exist only from API 23, so on older systems a denial does nothing
            // further.
            if (Build.VERSION.SDK_INT >= 23) {
                for (int idx = 0; idx < permissions.length; idx++) {
                    String permission = permissions[idx];
                    if (grantResults[idx] == PackageManager.PERMISSION_DENIED) {
                        // Rationale is false once the user has chosen not to be asked again, so
                        // the two dialogs cover the blocked case and the retry case.
                        boolean showRationale = shouldShowRequestPermissionRationale(permission);
                        if (Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permission)) {
                            if (!showRationale)
                                PermissionDeniedDialog();
                            else
                                PermissionSettingDialog();
                            // Returns after the first denied write permission, so at most one
                            // dialog is shown per result.
                            return;
                        }
                    }
                }
            }
        }
    }

    /**
     * Offers two sort choices stored under the "option" preference; picking the choice that is
     * already active changes nothing, while switching saves it and rebuilds the tree.
     */
    public void sortDialog() {
        AlertDialog.Builder Sbuilder = new AlertDialog.Builder(this);
        Sbuilder.setTitle(R.string.sortdialog_title);
        int option = 0;
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // The saved index preselects the radio button; 0 is the default when nothing has been
        // saved yet.
        option = preferences.getInt("option", 0);
        if (option == 1)
            isSortbyAge = true;
        Sbuilder.setSingleChoiceItems(R.array.sort_arrays, option, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                dialog.dismiss();
                SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(MainActivity.this).edit();
                // Choice 0 turns age sort off and choice 1 turns it on; each branch returns early
                // if that mode is already active, so the tree is rebuilt only on a real change.
                if (item == 0) {
                    if (!isSortbyAge)
                        return;

                    edit.putInt("option", item);
                    edit.apply();
                    isSortbyAge = false;
                    // UpdateFamilyTree(true) rebuilds the tree after the static flag has changed,
                    // so the new order takes effect.
                    customTreeView.UpdateFamilyTree(true);
                } else {
                    if (isSortbyAge)
                        return;

                    edit.putInt("option", item);
                    edit.apply();
                    isSortbyAge = true;
                    customTreeView.UpdateFamilyTree(true);
                }
            }
        });
        AlertDialog SortAlert = Sbuilder.create();
        SortAlert.show();
    }

    /**
     * Shown when the write permission was denied for good; its only button opens this app's system
     * settings page, where the permission can be granted by hand.
     */
    public void PermissionDeniedDialog() {
        AlertDialog.Builder permbuilder = new AlertDialog.Builder(this);
        permbuilder.setTitle(R.string.permissiondialog_title);
        permbuilder.setMessage(R.string.permission_denied_dontshow_again_click);
        permbuilder.setPositiveButton("Goto setting", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent();
                // The "package" Uri scheme makes the settings screen open directly on this app's
                // details page.
                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                Uri uri = Uri.fromParts("package", getPackageName(), null);
                intent.setData(uri);
                // NEW_TASK starts the settings page in its own task.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                Isgotosetting = true;
            }
        });

        AlertDialog alertDialog = permbuilder.create();
        alertDialog.show();
    }

    /**
     * Shown when the user may still be asked again: Retry runs the permission request once more,
     * and the other button opens the app settings page.
     */
    public void PermissionSettingDialog() {
        AlertDialog.Builder permbuilder = new AlertDialog.Builder(this);
        permbuilder.setTitle(R.string.permissiondialog_title);
        permbuilder.setMessage(R.string.permission_denied_msg);
        DialogInterface.OnClickListener retryListener = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Retry goes through the whole check again, so an already granted permission leads
                // straight to backup or restore.
                checkUserPermission();
            }
        };
        DialogInterface.OnClickListener gotosettingListener = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                Uri uri = Uri.fromParts("package", renroTiaApp.getContext().getPackageName(), null);
                intent.setData(uri);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                Isgotosetting = true;
            }
        };
        // Retry is the positive button and settings the negative, so the two actions sit on
        // opposite sides of the dialog.
        permbuilder.setPositiveButton("Retry", retryListener);
        permbuilder.setNegativeButton("Goto setting", gotosettingListener);

        AlertDialog alertDialog = permbuilder.create();
        alertDialog.show();
    }

    /**
     * Opens the system folder picker; the chosen tree comes back to onActivityResult under
     * READ_REQUEST_CODE.
     */
    public void performFileSearch() {
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
        startActivityForResult(intent, READ_REQUEST_CODE);
    }

    //copying the current database to a backup file on external storage
    public static void exportDB(String path) {
        // Any failure, including a missing database file or an I/O error, ends up as a long toast
        // with the exception text.
        try {
            File sd = Environment.getExternalStorageDirectory();
            File data = Environment.getDataDirectory();

            // The copy runs only if the external storage root is writable; otherwise the method
            // does nothing and shows no message.
            if (sd.canWrite()) {
                // The database path is resolved under the data directory, so the full source is
                // the app's databases folder file mewholite.db.
                String currentDBPath = "//data//in.renrotia.renroTiaLite//databases//mewholite.db";
                // The backup name is added to the caller's path, and that path is resolved under
                // the external storage root, so "Backup" becomes the root followed by
                // Backup/backupmewholite.dp.
                path = path + "/backupmewholite.dp";
                File currentDB = new File(data, currentDBPath);
                File backupDB = new File(sd, path);

                // Both channels are closed by try-with-resources, even when the transfer fails.
                try (FileChannel src = new FileInputStream(currentDB).getChannel();
                     FileChannel dst = new FileOutputStream(backupDB).getChannel()) {
                    // transferFrom copies from position 0 for the source's full length in one
                    // call, replacing any earlier backup file with the same name.
                    dst.transferFrom(src, 0, src.size());
                }
                // On success the toast shows the full path of the backup file.
                Toast.makeText(renroTiaApp.getContext(), backupDB.toString(), Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            Toast.makeText(renroTiaApp.getContext(), e.toString(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Returns the view to the tree's starting state: clearing nodeId and recalculating with a null
     * start lays out the tree without a selected node.
     */
    public void ResetToHome() {
        if (customTreeView.famTree != null) {
            customTreeView.nodeId = null;
            customTreeView.famTree.CalculateTree(null, false);
            // Resetting both the live and the saved matrix drops pan and zoom, so a drag in
            // progress can't restore the old position.
            customTreeView.matrix.reset();
            customTreeView.savedMatrix.reset();
            customTreeView.invalidate();
        }
    }

    /**
     * Unlike ResetToHome, this keeps the selected node and the current layout, realigns the nodes
     * and resets pan and zoom.
     */
    public void RecenterView() {
        if (customTreeView.famTree != null) {
            customTreeView.famTree.AlignNodes();
            customTreeView.matrix.reset();
            customTreeView.savedMatrix.reset();
            customTreeView.invalidate();
        }
    }

    /**
     * Let the user choose to share the FamilyTree as picture or as pdf
     */
    @SuppressLint("ObsoleteSdkInt")
    private void selectShareOption() {
        // Builds the white fill paint shared by both share tasks; as a fill it paints the
        // background rectangle and is also passed to the tree drawing.
        treePaint = new Paint();
        treePaint.setColor(Color.WHITE);
        treePaint.setAntiAlias(true);
        treePaint.setStrokeWidth(4);
        treePaint.setTextSize(FamilyTree.TEXT_SIZE);
        treePaint.setStyle(Paint.Style.FILL);
        treePaint.setStrokeJoin(Paint.Join.ROUND);
        treePaint.setStrokeCap(Paint.Cap.ROUND);
        treePaint.setTextAlign(Paint.Align.LEFT);

        // Both icons are tinted with the theme's dark primary colour; a missing drawable is left
        // null and the row shows no icon.
        Drawable pic = ContextCompat.getDrawable(this, R.drawable.ic_photo_black_24dp);
        if (pic != null)
            pic.setColorFilter(ContextCompat.getColor(this, R.color.colorPrimaryDark), PorterDuff.Mode.SRC_ATOP);
        Drawable pdf = ContextCompat.getDrawable(this, R.drawable.ic_picture_as_pdf_black_24dp);
        if (pdf != null)
            pdf.setColorFilter(ContextCompat.getColor(this, R.color.colorPrimaryDark), PorterDuff.Mode.SRC_ATOP);
        // The array order matches the click handler below: index 0 shares a PNG and index 1 a PDF.
        final Item[] items = {new Item("Share picture", pic), new Item("Share picture as pdf", pdf)};

        // Item.toString supplies the row text, and getView adds the icon at the start of the same
        // TextView.
        ListAdapter adapter = new ArrayAdapter<Item>(this,
                android.R.layout.select_dialog_item, android.R.id.text1, items) {
            @NonNull
            public View getView(int position, View convertView, @NonNull ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                TextView textView = view.findViewById(android.R.id.text1);
                textView.setCompoundDrawablesRelativeWithIntrinsicBounds(items[position].getIcon(), null, null, null);
                // Converts 5 dp to pixels with rounding; at density 2.0 this gives (int) 10.5 =
                // 10, at density 1.5 it gives 8.
                int dp5 = (int) (5 * getResources().getDisplayMetrics().density + 0.5f);
                textView.setCompoundDrawablePadding(dp5);
                return view;
            }
        };
        // The framework AlertDialog builder is used here because it accepts a ListAdapter with a
        // click listener.
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.choose_an_action));
        builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                if (item == 0) {
                    ShareFamilyTreeBitmap shareTreePNG = new ShareFamilyTreeBitmap();
                    // From Honeycomb on, execute() runs tasks one after another, so the thread
                    // pool executor lets the share task run in parallel with other tasks.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                        shareTreePNG.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    } else {
                        shareTreePNG.execute();
                    }
                } else if (item == 1) {
                    ShareFamilyTreePDF shareTreePDF = new ShareFamilyTreePDF();
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                        shareTreePDF.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    } else {
                        shareTreePDF.execute();
                    }
                }
            }
        });
        builder.show();
    }

    /**
     * Draws the whole tree plus a logo into one PNG with a 20-pixel margin, saves it in the app's
     * pictures folder and opens a share chooser for it.
     */
    @SuppressLint("StaticFieldLeak")
    private class ShareFamilyTreeBitmap extends AsyncTask<Void, Void, Void> {

        /**
         * Never assigned in this task, so the recycle check in the failure path finds it null.
         */
        private Bitmap treeBitmap = null;
        private Bitmap shareBitmap = null;
        private ProgressDialog pd = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(MainActivity.this, R.style.CustomProgressDialog);
            pd.setMessage(getString(R.string.mainactivity_sharetree_progrsMsg));
            pd.show();
        }

        @Override
        protected Void doInBackground(Void... voids) {

            // The logo's size decides the extra height at the bottom and the least width of the
            // image.
            Bitmap droidLogo = BitmapFactory.decodeResource(getResources(), R.drawable.gen);
            int droidImgWidth = droidLogo.getWidth();
            int droidImgHeight = droidLogo.getHeight();

            // The view is looked up again from this activity, and all sizes come from the tree's
            // stored canvas width and height.
            CustomTreeView treeview = findViewById(R.id.customView);
            if (treeview != null && treeview.famTree != null) {
                int treeHeight = treeview.famTree.canvasHeight;
                int treeWidth = treeview.famTree.canvasWidth;

                // A tree narrower than the logo is widened to the logo's width so the logo fits
                // under it.
                if (treeWidth < droidImgWidth)
                    treeWidth = droidImgWidth;

                int margin_1 = 20;
                // Example: a 600 by 400 tree with a 200 by 80 logo gives 20+600+20 = 640 wide and
                // 20+400+20+80 = 520 high.
                int shareWidth = margin_1 + treeWidth + margin_1;
                int shareHeight = margin_1 + treeHeight + margin_1 + droidImgHeight;
                // A large tree can exceed heap memory; the code logs the error, asks for garbage
                // collection and tries once more.
                try {
                    shareBitmap = Bitmap.createBitmap(shareWidth, shareHeight, Bitmap.Config.ARGB_8888);
                } catch (OutOfMemoryError error) {
                    error.printStackTrace();
                    System.gc();
                    try {
                        shareBitmap = Bitmap.createBitmap(shareWidth, shareHeight, Bitmap.Config.ARGB_8888);
                    } catch (OutOfMemoryError e) {
                        // Toasts must be made on the UI thread, so the out-of-memory message is
                        // posted there from this background thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(renroTiaApp.getContext(), "Out of memory. Please try to share as pdf", Toast.LENGTH_SHORT).show();
                            }
                        });
                        return null;
                    }
                }
                // If the bitmap is still null the user gets the same out-of-memory toast and
                // nothing is shared.
                if (shareBitmap == null) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(renroTiaApp.getContext(), "Out of memory. Please try to share as pdf", Toast.LENGTH_SHORT).show();
                        }
                    });
                    if (treeBitmap != null)
                        treeBitmap.recycle();

                    return null;
                }
                // The canvas draws straight into shareBitmap, filling it first with white from the
                // shared paint.
                Canvas bitmapCanvas = new Canvas(shareBitmap);
                bitmapCanvas.drawRect(new Rect(0, 0, shareWidth, shareHeight), treePaint);
                // The tree is drawn offset by the margin; in the 640 by 520 example the logo then
                // goes at x = 20+600-200 = 420, y = 20+400 = 420.
                treeview.famTree.Draw(bitmapCanvas, null, margin_1, margin_1, treePaint);

                // logo goes below the tree, aligned to its right edge
                bitmapCanvas.drawBitmap(droidLogo, margin_1 + treeWidth - droidImgWidth, margin_1 + treeHeight, treePaint);
                // The logo bitmap is recycled as soon as it has been drawn.
                droidLogo.recycle();
                String mFilename;

                // The file name is built from the root person's full name, or a fixed prefix when
                // there is no root person.
                String mName = null;
                Person rootPerson = null;
                if (customTreeView != null)
                    rootPerson = customTreeView.GetRootPerson();

                if (rootPerson != null) {
                    mName = rootPerson.getFirstName() + " " + rootPerson.getMiddleName() + " " + rootPerson.getLastName();
                    // Trimming removes spaces left by empty name parts before the 20-character
                    // cut; "Asha Rao" with an empty middle name gives "Asha  Rao".
                    mName = mName.trim();
                    final int length = mName.length();
                    // Only the first 20 characters are kept, so "Venkataramanan Srinivasan"
                    // becomes "Venkataramanan Srini".
                    if (length > 20)
                        mName = mName.substring(0, 20);
                    // Spaces become underscores, so "Asha  Rao" becomes "Asha__Rao" and then
                    // "Asha__Rao_family".
                    mName = mName.replace(" ", "_");
                    mFilename = mName + "_family";
                } else {
                    mFilename = "renrotia_familytreeimg";
                }
                File file = null;
                // Files go to the app's own pictures folder on external storage;
                // getExternalFilesDir may return null, and createTempFile then uses the system
                // temp folder.
                File filesdir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
                try {
                    // createTempFile adds random digits between prefix and suffix, so each share
                    // gets a new file; a prefix shorter than three characters throws
                    // IllegalArgumentException, which is caught here.
                    file = File.createTempFile(mFilename, ".png", filesdir);
                } catch (IOException | IllegalArgumentException e) {
                    e.printStackTrace();
                }

                // Without a file nothing is shared, and the progress dialog is still closed in
                // onPostExecute.
                if (file == null)
                    return null;

                imageFilePath = file.getAbsolutePath();
                // The file is exposed through the app's FileProvider authority, so the receiving
                // app gets a content Uri and not a file path.
                picUri = FileProvider.getUriForFile(MainActivity.this, "in.renrotia.renroTiaLite.fileprovider", file);

                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("image/png");
                // The stream is closed even when compress fails; the bitmap is recycled only after
                // a successful write.
                try (OutputStream out = new FileOutputStream(file)) {
                    shareBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                    out.flush();
                    shareBitmap.recycle();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                String shareBody = getString(R.string.mainactivity_sharebodytxt);
                shareIntent.putExtra(Intent.EXTRA_STREAM, picUri);
                shareIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                // The chooser is opened straight from the background thread with the PNG stream
                // and the share text.
                startActivity(Intent.createChooser(shareIntent, getString(R.string.mainactivity_shareoptiontxt)));
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // The progress dialog is dismissed through the helper, which skips it if the activity
            // is already destroyed.
            if (pd != null) {
                dismissDialog(MainActivity.this, pd);
            }
        }
    }

    /**
     * Renders the tree at full size, places it at half scale on one PDF page with a clickable logo
     * and saves the PDF; after that the user chooses to share or view it.
     */
    @SuppressLint("StaticFieldLeak")
    private class ShareFamilyTreePDF extends AsyncTask<Void, Void, Void> {

        /**
         * Root person whose name becomes the PDF file name.
         */
        Person mRootPerson = null;
        String mName;
        private Bitmap bm = null;
        private ProgressDialog pd = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Both are cleared before the background work starts, so an old Uri can't be offered
            // if this run fails.
            bm = null;
            picUri = null;
            pd = new ProgressDialog(MainActivity.this, R.style.CustomProgressDialog);
            pd.setMessage(getString(R.string.mainactivity_sharetree_progrsMsg));
            pd.show();
        }

        @Override
        protected Void doInBackground(Void... voids) {

            Bitmap droidLogo = BitmapFactory.decodeResource(getResources(), R.drawable.gen);
            int droidImgWidth = droidLogo.getWidth();
            int droidImgHeight = droidLogo.getHeight();

            CustomTreeView treeview = findViewById(R.id.customView);
            if (treeview != null && treeview.famTree != null) {
                int treeHeight = treeview.famTree.canvasHeight;
                int treeWidth = treeview.famTree.canvasWidth;
                // Same one-time retry after garbage collection as the PNG task, but this bitmap
                // holds only the tree, with no margins or logo.
                try {
                    this.bm = Bitmap.createBitmap(treeWidth, treeHeight, Bitmap.Config.ARGB_8888);
                } catch (OutOfMemoryError error) {
                    error.printStackTrace();
                    System.gc();
                    try {
                        this.bm = Bitmap.createBitmap(treeWidth, treeHeight, Bitmap.Config.ARGB_8888);
                    } catch (OutOfMemoryError e) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(getApplicationContext(), "Out of memory", Toast.LENGTH_SHORT).show();
                            }
                        });
                        return null;
                    }
                }
                // A null bitmap stops the export with an out-of-memory toast.
                if (this.bm == null) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getApplicationContext(), "Out of memory", Toast.LENGTH_SHORT).show();
                        }
                    });
                    return null;
                }

                // Four 20-point margins around the tree image on the PDF page.
                int mLeftMargin = 20;
                int mRightMargin = 20;
                int mTopMargin = 20;
                int mBottomMargin = 20;

                Canvas bitmapCanvas = new Canvas(this.bm);
                // The tree is drawn at offset 0,0 because the margins are applied later on the PDF
                // page.
                treeview.famTree.Draw(bitmapCanvas, null, 0, 0, treePaint);

                // Widened only after drawing, so the page fits the logo while the tree image keeps
                // its true width.
                if (treeWidth < droidImgWidth)
                    treeWidth = droidImgWidth;

                // The page is half the tree size plus margins and the full logo height; a 600 by
                // 400 tree with a 200 by 80 logo gives 300+40 = 340 by 200+40+80 = 320.
                PDRectangle pageSize = new PDRectangle(treeWidth / 2 + mLeftMargin + mRightMargin, treeHeight / 2 + mTopMargin + mBottomMargin + droidImgHeight);
                PDDocument doc = new PDDocument();

                PDPage page1 = new PDPage(pageSize);
                doc.addPage(page1);

                try {
                    // The content stream must be closed before the document is saved, so all
                    // drawing happens before the close below.
                    PDPageContentStream contentStream = new PDPageContentStream(doc, page1);
                    // The bitmap is embedded as a JPEG at quality 1.0, the highest the factory
                    // accepts.
                    PDImageXObject tree_img = JPEGFactory.createFromImage(doc, this.bm, 1.0f);
                    // PDF y runs upward from the bottom, so the tree sits above the logo band at y
                    // = 80+20 = 100, drawn 300 by 200 in the example; its top at 300 leaves a
                    // 20-point margin on the 320 page.
                    contentStream.drawImage(tree_img, mLeftMargin, droidImgHeight + mTopMargin, treeview.famTree.canvasWidth / 2, treeHeight / 2);
                    PDImageXObject pdImage = JPEGFactory.createFromImage(doc, droidLogo, 1.0f);
                    // The logo is drawn at half size, 100 by 40, right-aligned at x = 300+20-100 =
                    // 220 and 18 points up from the bottom.
                    contentStream.drawImage(pdImage, treeWidth / 2 + mLeftMargin - droidImgWidth / 2, 18, droidImgWidth / 2, droidImgHeight / 2);
                    contentStream.close();

                    // clickable link over the logo
                    PDAnnotationLink txtLink = new PDAnnotationLink();
                    // The link's rectangle uses the same numbers as the logo drawing, so the
                    // clickable area covers the logo exactly.
                    PDRectangle position = new PDRectangle(treeWidth / 2 + mLeftMargin - droidImgWidth / 2, 18, droidImgWidth / 2, droidImgHeight / 2);
                    txtLink.setRectangle(position);
                    PDBorderStyleDictionary border = new PDBorderStyleDictionary();
                    border.setStyle(PDBorderStyleDictionary.STYLE_UNDERLINE);
                    txtLink.setBorderStyle(border);
                    PDActionURI action = new PDActionURI();
                    action.setURI(getString(R.string.web_link));
                    txtLink.setAction(action);

                    try {
                        // A failure to attach the link is only logged; the PDF is still saved
                        // without it.
                        page1.getAnnotations().add(txtLink);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    String mFilename;

                    if (customTreeView != null)
                        mRootPerson = customTreeView.GetRootPerson();

                    // Same naming rule as the PNG task: trimmed full name, cut to 20 characters,
                    // spaces turned to underscores, plus "_family".
                    if (mRootPerson != null) {
                        mName = mRootPerson.getFirstName() + " " + mRootPerson.getMiddleName() + " " + mRootPerson.getLastName();
                        mName = mName.trim();
                        final int length = mName.length();
                        if (length > 20)
                            mName = mName.substring(0, 20);
                        mName = mName.replace(" ", "_");
                        mFilename = mName + "_family";
                    } else {
                        mFilename = "renrotia_familytreepdf";
                    }
                    File filesdir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
                    try {
                        // Creation failures are logged and leave pdfFile as it was, and the null
                        // check below decides whether to go on.
                        pdfFile = File.createTempFile(mFilename, ".pdf", filesdir);
                    } catch (IOException | IllegalArgumentException e) {
                        e.printStackTrace();
                    }

                    if (pdfFile == null)
                        return null;

                    imageFilePath = pdfFile.getAbsolutePath();
                    // The Uri is set before writing; if saving fails it is cleared, so
                    // onPostExecute offers no share or view choices.
                    picUri = FileProvider.getUriForFile(MainActivity.this, "in.renrotia.renroTiaLite.fileprovider", pdfFile);
                    // The output stream closes automatically; the document is closed here after
                    // saving and again in the finally block below.
                    try (OutputStream fos = new FileOutputStream(pdfFile)) {
                        pdfFile.createNewFile();
                        doc.save(fos);
                        doc.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                        picUri = null;
                    }
                } catch (IOException | OutOfMemoryError e) {
                    e.printStackTrace();
                } finally {
                    // Closing in finally releases the document on every path, including early
                    // returns and out-of-memory errors.
                    try {
                        doc.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            if (pd != null) {
                // The progress dialog is dismissed before the choice dialog opens, so the two
                // never show together.
                dismissDialog(MainActivity.this, pd);
                // Runs on the UI thread once the file work is done; picUri is read from the field
                // when the user picks an option, and stays null when no PDF was saved.
                if (picUri != null)
                    selectOptionModal();
            }
            // The full-size tree bitmap is freed on the UI thread once the PDF has been written or
            // the export has given up.
            if (this.bm != null) {
                this.bm.recycle();
                this.bm = null;
            }
        }
    }

    /**
     * Shared by both share tasks; dismissing a dialog whose activity is already destroyed would
     * throw, so it returns early in that case.
     */
    private static void dismissDialog(Activity activity, ProgressDialog progressDialog) {
        if (activity.isDestroyed())
            return;

        // Dismisses only a dialog that is still showing.
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
    }

    /**
     * Offers share or view for the saved PDF; both actions read picUri, which ShareFamilyTreePDF
     * leaves non-null only after a successful save.
     */
    private void selectOptionModal() {
        Drawable share = ContextCompat.getDrawable(this, R.drawable.ic_screen_share_white_24dp);
        if (share != null)
            share.setColorFilter(ContextCompat.getColor(this, R.color.colorPrimaryDark), PorterDuff.Mode.SRC_ATOP);
        Drawable view = ContextCompat.getDrawable(this, R.drawable.ic_note_black_24dp);
        if (view != null)
            view.setColorFilter(ContextCompat.getColor(this, R.color.colorPrimaryDark), PorterDuff.Mode.SRC_ATOP);
        // Index 0 shares the PDF and index 1 opens it in a viewer, matching the click handler
        // below.
        final Item[] items = {new Item("Share pdf", share), new Item("View pdf", view)};
        ListAdapter adapter = new ArrayAdapter<Item>(this,
                android.R.layout.select_dialog_item, android.R.id.text1, items) {
            @NonNull
            public View getView(int position, View convertView, @NonNull ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                TextView textView = view.findViewById(android.R.id.text1);
                textView.setCompoundDrawablesRelativeWithIntrinsicBounds(items[position].getIcon(), null, null, null);
                int dp5 = (int) (5 * getResources().getDisplayMetrics().density + 0.5f);
                textView.setCompoundDrawablePadding(dp5);
                return view;
            }
        };
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.choose_an_action));
        builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Share sends the PDF as a stream attachment with the application/pdf MIME type.
                if (which == 0) {
                    Intent share = new Intent(Intent.ACTION_SEND);
                    share.putExtra(Intent.EXTRA_STREAM, picUri);
                    share.setType("application/pdf");
                    // NEW_TASK starts the chooser in its own task.
                    share.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    Intent shareIntent = Intent.createChooser(share, "Complete action using");
                    startActivity(shareIntent);
                } else if (which == 1) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    // The read grant lets the viewer app open the FileProvider content Uri, which
                    // it could not read otherwise.
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent.setDataAndType(picUri, "application/pdf");
                    Intent openIntent = Intent.createChooser(intent, "Complete action using");
                    startActivity(openIntent);
                }
            }
        });
        builder.show();
    }

    /**
     * Interpolator for the hint image bounce: it starts at 0, swings past 1 and settles near 1 by
     * the end.
     */
    class MyBounceInterpolator implements Interpolator {
        /**
         * Defaults are overwritten by the constructor; onCreate passes 0.2 and 10.
         */
        private double mAmplitude = 1;
        private double mFrequency = 5;

        MyBounceInterpolator(double amplitude, double frequency) {
            mAmplitude = amplitude;
            mFrequency = frequency;
        }

        @Override
        public float getInterpolation(float input) {
            // Computes 1 - e^(-t/amplitude)·cos(frequency·t); with 0.2 and 10 it gives 0 at t = 0
            // and about 1 + 0.0067·0.839 ≈ 1.006 at t = 1.
            return (float) (-1 * Math.pow(Math.E, -input / mAmplitude) *
                    Math.cos(mFrequency * input) + 1);
        }
    }

    /**
     * One row in the share choice dialogs: a label plus an optional icon.
     */
    private class Item {
        public final String text;
        public final Drawable icon;

        private Item(String text, Drawable icon) {
            this.text = text;
            this.icon = icon;
        }

        /**
         * ArrayAdapter fills text1 from toString, so this is the text the row shows.
         */
        @Override
        public String toString() {
            return text;
        }

        public Drawable getIcon() {
            return icon;
        }
    }
}
