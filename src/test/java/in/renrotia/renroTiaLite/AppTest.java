package in.renrotia.renroTiaLite;

import android.app.Application;
import android.content.Intent;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import in.renrotia.renroTiaLite.BottomSheet.CustomBottomSheetDialogFamily;
import in.renrotia.renroTiaLite.activity.AddPersonActivity;
import in.renrotia.renroTiaLite.activity.ViewPersonInfoActivity;
import in.renrotia.renroTiaLite.database.DatabaseHandler;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/**
 * The host: a fresh app process for each test, the device's data folder layout and the
 * background threads that the app's AsyncTasks run on.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected final PausedExecutorService background = new PausedExecutorService();
    protected Application app;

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
        // Environment.getDataDirectory()/data/<package> is the app's data folder, as on a device.
        Path link = Paths.get(System.getenv("ANDROID_DATA"), "data", app.getPackageName());
        Files.createDirectories(link.getParent());
        Files.deleteIfExists(link);
        Files.createSymbolicLink(link, app.getDataDir().toPath());
    }

    /** Starts the launcher activity, as the launcher does, and waits until its work is done. */
    protected MainActivity launch() {
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        settle();
        return activity;
    }

    /** Runs the queued background work and the main looper until both are idle. */
    protected void settle() {
        do {
            shadowOf(getMainLooper()).idle();
        } while (background.runAll() > 0);
        shadowOf(getMainLooper()).idle();
    }
}
