/*
 * Tests sharing the tree as a PNG or a PDF, the navigation drawer's invite, rate, exit, feedback
 * and app info entries, and the rate prompt that appears after launches spread over several days.
 * smallTree builds a three-person tree for the share tests. shareTree opens the toolbar's share
 * dialog, picks an option and returns the single file it wrote. chosen reads the next recorded
 * start, which must be a chooser, and unwraps the intent inside it. launchAfterDays moves the
 * stored first-launch time back in the "apprater" preferences, so the prompt's day count advances
 * without waiting, and then relaunches the app.
 */
package in.renrotia.renroTiaLite;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import in.renrotia.renroTiaLite.activity.AppInfoActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ShareAndDrawerTest extends AppTest {

    /**
     * Ravi is id 1; he gets spouse Sita and a female child Kid. The bottom sheet left open by the
     * last add is dismissed and pending work settled, so the toolbar is what the caller touches
     * next.
     */
    private MainActivity smallTree() {
        MainActivity activity = startWithFirstPerson("Ravi", R.id.male);
        addRelative(1, R.id.addspouse, "Sita", 0);
        addRelative(1, R.id.addchild, "Kid", R.id.female);
        MainActivity.bottomSheetDialogFragment.dismiss();
        settle();
        return activity;
    }

    /** Picks an option of the toolbar's share dialog and returns the file it wrote. */
    private File shareTree(MainActivity activity, int option) {
        ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.share, 0);
        // Index 0 of the share dialog writes a picture and index 1 writes a PDF, as the two share
        // tests use them.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(option);
        settle();
        // Exactly one file shows that a single share writes a single file into the app's external
        // pictures directory, named after the first person followed by "_family".
        File[] files = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES).listFiles();
        assertEquals(1, files.length);
        assertTrue(files[0].getName().startsWith("Ravi_family"));
        return files[0];
    }

    /** The intent inside the chooser that the app started last. */
    private Intent chosen(String action) {
        // getNextStartedActivity consumes the recorded start, so successive calls to chosen read
        // successive starts in order.
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent intent = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(action, intent.getAction());
        return intent;
    }

    @Test
    public void shareTreeAsPicture() {
        MainActivity activity = smallTree();
        FamilyTree tree = MainActivity.customTreeView.famTree;
        File png = shareTree(activity, 0);

        Bitmap picture = BitmapFactory.decodeFile(png.getPath());
        Bitmap logo = BitmapFactory.decodeResource(activity.getResources(), R.drawable.gen);
        // The picture adds 40 px to the wider of the tree canvas and the logo, and stacks the logo
        // under the canvas plus 40 px. For example, a 600x400 canvas with a 200x80 logo gives a
        // 640x520 picture.
        assertEquals(Math.max(tree.canvasWidth, logo.getWidth()) + 40, picture.getWidth());
        assertEquals(tree.canvasHeight + 40 + logo.getHeight(), picture.getHeight());
        Intent send = chosen(Intent.ACTION_SEND);
        assertEquals("image/png", send.getType());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The stream is served through the app's FileProvider authority rather than a raw file
        // path.
        assertEquals("in.renrotia.renroTiaLite.fileprovider", uri.getAuthority());
        assertTrue(uri.getPath().endsWith(png.getName()));
    }

    @Test
    public void shareTreeAsPdf() throws Exception {
        File pdf = shareTree(smallTree(), 1);

        // ISO-8859-1 maps every byte to exactly one char, so the binary PDF can be searched as
        // text without decoding errors.
        String content = new String(Files.readAllBytes(pdf.toPath()), "ISO-8859-1");
        assertTrue(content.startsWith("%PDF"));
        assertTrue(content.contains("/Subtype /Image"));
        // After the PDF is written, a second dialog offers send at index 0 and view at index 1.
        // The same dialog is clicked twice, and both choices must point at the same uri.
        AlertDialog options = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(options).clickOnItem(0);
        Uri uri = chosen(Intent.ACTION_SEND).getParcelableExtra(Intent.EXTRA_STREAM);
        assertTrue(uri.getPath().endsWith(pdf.getName()));
        shadowOf(options).clickOnItem(1);
        assertEquals(uri, chosen(Intent.ACTION_VIEW).getData());
    }

    @Test
    public void inviteRateAndExit() {
        MainActivity activity = launch();
        drawer(R.id.nav_invite);
        String text = chosen(Intent.ACTION_SEND).getStringExtra(Intent.EXTRA_TEXT);
        // The invite text ends with the market URL string followed by the package name.
        assertTrue(text.endsWith(activity.getString(R.string.invite_friends_market_url) + "in.renrotia.renroTiaLite"));

        drawer(R.id.nav_rate);
        Intent rate = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals("market://details?id=in.renrotia.renroTiaLite", rate.getDataString());

        // Exit closes the activity instead of starting anything.
        drawer(R.id.nav_Exit);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void feedbackNeedsAnEmailApp() {
        MainActivity activity = launch();
        drawer(R.id.nav_feedback);
        // With no app that handles mailto, feedback shows the no_email_app message and starts
        // nothing.
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(activity.getString(R.string.no_email_app), message.getText().toString());
        assertNull(shadowOf(app).getNextStartedActivity());

        // Once a mailto handler exists, the same drawer entry starts a SENDTO intent whose text
        // carries the app version.
        installAppFor(Intent.ACTION_SENDTO, "mailto");
        drawer(R.id.nav_feedback);
        Intent email = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, email.getAction());
        assertEquals("mailto:", email.getDataString());
        assertTrue(email.getStringExtra(Intent.EXTRA_TEXT).contains("App Version: 1.0"));
    }

    @Test
    public void appInfoShowsNameAndVersion() {
        launch();
        drawer(R.id.nav_appinfo);
        AppInfoActivity info = opened(AppInfoActivity.class);
        assertEquals("Version 1.0", ((TextView) info.findViewById(R.id.app_version)).getText().toString());
        assertEquals(info.getString(R.string.app_name), info.getTitle().toString());
    }

    /** Installs another app with an activity that handles the action for the scheme. */
    private void installAppFor(String action, String scheme) {
        // Package and class names are built from the scheme, so each scheme registers a separate
        // handler.
        ComponentName handler = new ComponentName("org.example." + scheme, "org.example." + scheme + ".Handler");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(handler);
        IntentFilter filter = new IntentFilter(action);
        // Implicit activity starts only match filters that carry CATEGORY_DEFAULT, so the filter
        // needs it to be found.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme(scheme);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(handler, filter);
    }

    /** The rate dialog, if the last launch showed one. */
    private Dialog ratePrompt() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The rate dialog is recognised by its btn_rate view. Another dialog, or one already
        // dismissed, yields null.
        return dialog != null && dialog.isShowing() && dialog.findViewById(R.id.btn_rate) != null ? dialog : null;
    }

    /** Launches the app when the given days have passed, on the clock the prompt reads. */
    private Dialog launchAfterDays(int days) {
        SharedPreferences rater = app.getSharedPreferences("apprater", 0);
        long firstLaunch = rater.getLong("date_firstlaunch", 0);
        // Zero means no first launch has been recorded yet, as on the first call, so nothing is
        // shifted. Otherwise one day moves the time back by 86,400,000 ms, and the shifts add up
        // across calls.
        if (firstLaunch != 0) {
            rater.edit().putLong("date_firstlaunch", firstLaunch - Duration.ofDays(days).toMillis()).commit();
        }
        // Without the reset, a dialog from an earlier launch could be taken for this launch's
        // prompt.
        ShadowDialog.reset();
        launch();
        return ratePrompt();
    }

    @Test
    public void ratePromptOnTheThirdLaunchFiveDaysOn() {
        // The total days are 0, 1 and 2 with no prompt, then 5 with a prompt. After Later, the
        // prompt stays away at 9 days and returns at 10. After No thanks, it never returns, even
        // 30 days on.
        assertNull(launchAfterDays(0));
        assertNull(launchAfterDays(1));
        assertNull(launchAfterDays(1));
        Dialog prompt = launchAfterDays(3);
        assertTrue(prompt != null);

        prompt.findViewById(R.id.btn_later).performClick();
        assertFalse(prompt.isShowing());
        assertNull(launchAfterDays(4));
        prompt = launchAfterDays(1);
        assertTrue(prompt != null);

        prompt.findViewById(R.id.btn_nothanks).performClick();
        assertNull(launchAfterDays(30));
    }

    @Test
    public void rateWithoutAStoreAppOpensTheStoresWebPage() {
        launchAfterDays(0);
        launchAfterDays(1);
        launchAfterDays(1);
        Dialog prompt = launchAfterDays(5);
        // With activity checking on, startActivity fails when nothing resolves the intent, so the
        // market link cannot open. Only the installed http handler can take the store's web page.
        shadowOf(app).checkActivities(true);
        installAppFor(Intent.ACTION_VIEW, "http");

        prompt.findViewById(R.id.btn_rate).performClick();
        assertEquals("http://play.google.com/store/apps/details?id=in.renrotia.renroTiaLite",
                shadowOf(app).getNextStartedActivity().getDataString());
        // Once the user has rated, later launches show no prompt.
        assertNull(launchAfterDays(30));
    }
}
