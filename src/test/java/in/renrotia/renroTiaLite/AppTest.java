package in.renrotia.renroTiaLite;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.SystemClock;
import android.support.design.widget.NavigationView;
import android.support.v4.content.FileProvider;
import android.view.MotionEvent;
import android.widget.RadioButton;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import in.renrotia.renroTiaLite.BottomSheet.CustomBottomSheetDialogFamily;
import in.renrotia.renroTiaLite.activity.AddPersonActivity;
import in.renrotia.renroTiaLite.activity.ViewPersonInfoActivity;
import in.renrotia.renroTiaLite.database.DatabaseHandler;
import in.renrotia.renroTiaLite.database.Person;
import in.renrotia.renroTiaLite.database.Relations;
import in.renrotia.renroTiaLite.database.TablePersons;
import in.renrotia.renroTiaLite.database.TableRelations;
import in.renrotia.renroTiaLite.helper.CommonHandler;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The host: a fresh app process for each test, the device's data folder layout and the
 * background threads that the app's AsyncTasks run on.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected final PausedExecutorService background = new PausedExecutorService();
    protected Application app;
    protected ActivityController<MainActivity> main;

    @Before
    public void setUpHost() throws Exception {
        app = RuntimeEnvironment.getApplication();
        ShadowPausedAsyncTask.overrideExecutor(background);
        // A new process starts with its classes' static fields unset.
        DatabaseHandler.sqLiteDatabase = null;
        MainActivity.isTreeUpdate = false;
        MainActivity.isSortbyAge = false;
        AddPersonActivity.update = false;
        AddPersonActivity.fatherId = 0;
        AddPersonActivity.motherId = 0;
        CustomBottomSheetDialogFamily.node = null;
        ViewPersonInfoActivity.node = null;
        Field providers = FileProvider.class.getDeclaredField("sCache");
        providers.setAccessible(true);
        ((Map<?, ?>) providers.get(null)).clear();
        Field rowPictureSize = CommonHandler.class.getDeclaredField("scaledWidth");
        rowPictureSize.setAccessible(true);
        rowPictureSize.setInt(null, 0);
        // Environment.getDataDirectory()/data/<package> is the app's data folder, as on a device.
        Path link = Paths.get(System.getenv("ANDROID_DATA"), "data", app.getPackageName());
        Files.createDirectories(link.getParent());
        Files.deleteIfExists(link);
        Files.createSymbolicLink(link, app.getDataDir().toPath());
    }

    /** Starts the launcher activity, as the launcher does, and waits until its work is done. */
    protected MainActivity launch() {
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        main = Robolectric.buildActivity(MainActivity.class, intent).setup();
        settle();
        return main.get();
    }

    /** Opens the activity that the app started last, which must be of the given class. */
    protected <T extends Activity> T opened(Class<T> activityClass) {
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(activityClass.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(activityClass, intent).setup().get();
        settle();
        return activity;
    }

    /** Fills the form's first name and gender and taps its save menu item. */
    protected void save(AddPersonActivity form, String firstName, int genderId) {
        form.input_fname.setText(firstName);
        if (genderId != 0) {
            ((RadioButton) form.findViewById(genderId)).performClick();
        }
        shadowOf(form).clickMenuItem(R.id.action_save);
        settle();
    }

    /** Comes back to the main screen after another screen closed. */
    protected void backToMain() {
        main.pause().resume();
        settle();
    }

    /** Adds the first person from the empty tree's button; returns to the main screen. */
    protected MainActivity startWithFirstPerson(String firstName, int genderId) {
        MainActivity activity = launch();
        activity.addperson.performClick();
        save(opened(AddPersonActivity.class), firstName, genderId);
        backToMain();
        return activity;
    }

    /** Taps a person's card on the tree. */
    protected void tap(Node node) {
        CustomTreeView view = MainActivity.customTreeView;
        float x = node.nodeRect.centerX() + view.famTree.xOff;
        float y = node.nodeRect.centerY() + view.famTree.yOff;
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        settle();
    }

    /** The tree's node of the person with this id. */
    protected Node node(int id) {
        return MainActivity.customTreeView.famTree.nodeList.get(id);
    }

    /** Taps an option of the action sheet, opening the sheet on the person first. */
    protected void sheetOption(int personId, int optionId) {
        Node node = node(personId);
        if (MainActivity.customTreeView.famTree.currRoot != node) {
            tap(node);
        }
        tap(node(personId));
        MainActivity.bottomSheetDialogFragment.getDialog().findViewById(optionId).performClick();
        settle();
    }

    /** Runs the queued background work and the main looper until both are idle. */
    protected void settle() {
        do {
            shadowOf(getMainLooper()).idle();
        } while (background.runAll() > 0);
        shadowOf(getMainLooper()).idle();
    }

    /** Adds a relative from the action sheet of the person with the given id. */
    protected void addRelative(int personId, int optionId, String name, int genderId) {
        sheetOption(personId, optionId);
        save(opened(AddPersonActivity.class), name, genderId);
        backToMain();
    }

    /** Taps an entry of the main screen's drawer. */
    protected void drawer(int itemId) {
        ((NavigationView) main.get().findViewById(R.id.nav_view)).getMenu().performIdentifierAction(itemId, 0);
        settle();
    }

    protected List<Person> persons() {
        return new TablePersons(app).getAllPersons(false);
    }

    /** The stored relation rows as "first,second,TYPE". */
    protected List<String> relationRows() {
        List<String> rows = new ArrayList<>();
        for (Relations r : new TableRelations(app).getAllRelations()) {
            rows.add(r.getFrom() + "," + r.getTo() + "," + r.getType());
        }
        return rows;
    }
}
