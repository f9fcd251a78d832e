/*
 * Robolectric tests of the backup and restore screens reached from the main drawer. Backup copies
 * the app's database file to a fixed folder on external storage. Restore puts back a backed-up or
 * picked file and reloads the tree. Wrong files are turned away, and a refused storage permission
 * leads to a retry dialog or a settings dialog.
 */
package in.renrotia.renroTiaLite;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import in.renrotia.renroTiaLite.activity.BackupActivity;
import in.renrotia.renroTiaLite.activity.RestoreActivity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class BackupTest extends AppTest {
    /**
     * The storage tests grant both permissions first; the permission test grants neither, so the
     * request and its refusal can be seen.
     */
    private static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * The place under the external storage root where the tests expect the backup to be written.
     */
    private File backupFile() {
        return new File(Environment.getExternalStorageDirectory(), "RenrotiaLiteBackups/in.renrotia.mewholite.db");
    }

    /**
     * The app's dialogs are support-library AlertDialogs, so the latest dialog is cast to that
     * type to reach its buttons.
     */
    private AlertDialog latestDialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private BackupActivity backUp() {
        drawer(R.id.nav_backup);
        BackupActivity backup = opened(BackupActivity.class);
        backup.findViewById(R.id.backupbtn).performClick();
        // Settling runs the queued background copy before anything is checked.
        settle();
        return backup;
    }

    @Test
    public void backupCopiesTheDatabase() throws Exception {
        shadowOf(app).grantPermissions(STORAGE);
        startWithFirstPerson("Ravi", R.id.male);
        addRelative(1, R.id.addspouse, "Sita", 0);
        BackupActivity backup = backUp();

        // The backup must match the live database byte for byte.
        assertArrayEquals(Files.readAllBytes(app.getDatabasePath("mewholite.db").toPath()), Files.readAllBytes(backupFile().toPath()));
        // Confirming the dialog records the backed-up person count, 2 here, in the default
        // preferences and shows it on the screen.
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals(2, PreferenceManager.getDefaultSharedPreferences(app).getInt("backupperson_count", 0));
        assertEquals("2", ((TextView) backup.findViewById(R.id.personcount)).getText().toString());
        assertEquals(View.VISIBLE, backup.findViewById(R.id.linear_count).getVisibility());
    }

    @Test
    public void backupOfAnEmptyTreeOnlyTellsSo() {
        shadowOf(app).grantPermissions(STORAGE);
        launch();
        backUp();
        assertEquals(app.getString(R.string.empty_tree_click_backup), ShadowToast.getTextOfLatestToast());
        assertTrue(!backupFile().exists());
    }

    /**
     * The backup is taken with Ravi and Sita, and then a father is added. The restore brings back
     * exactly those two persons, their spouse rows both ways and a two-node tree. The restore
     * screen closes when it is done.
     */
    @Test
    public void restoreBringsBackTheBackedUpTree() {
        shadowOf(app).grantPermissions(STORAGE);
        startWithFirstPerson("Ravi", R.id.male);
        addRelative(1, R.id.addspouse, "Sita", 0);
        backUp();
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        addRelative(1, R.id.addfather, "Father", 0);
        assertEquals(3, persons().size());

        drawer(R.id.nav_restore);
        RestoreActivity restore = opened(RestoreActivity.class);
        restore.findViewById(R.id.restorebtn).performClick();
        // Confirming the restore dialog starts the copy; settle lets it finish before the checks.
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();

        assertTrue(restore.isFinishing());
        assertEquals(2, persons().size());
        assertEquals(Arrays.asList("1,2,SPOUSE_OF", "2,1,SPOUSE_OF"), relationRows());
        assertEquals(2, MainActivity.customTreeView.famTree.nodeList.size());
    }

    /** Hands the restore screen the file a picker returned, then confirms the restore. */
    private RestoreActivity restorePicked(File picked) {
        drawer(R.id.nav_restore);
        RestoreActivity restore = opened(RestoreActivity.class);
        restore.findViewById(R.id.browse).performClick();
        Intent pick = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        // The path is made relative to the storage root, with the +1 dropping the separator. A
        // file at <root>/Download/other.db therefore becomes the document id
        // primary:Download/other.db.
        String relative = picked.getPath().substring(Environment.getExternalStorageDirectory().getPath().length() + 1);
        Uri document = Uri.parse("content://com.android.externalstorage.documents/document/primary:" + relative);
        shadowOf(restore).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(document));
        return restore;
    }

    /**
     * A file with another name is refused at once with a toast. A file with the expected name but
     * no tables passes that check. However, the confirmed restore then fails with the failure
     * dialog, and the current single person stays.
     */
    @Test
    public void restoreRefusesAWrongFile() {
        shadowOf(app).grantPermissions(STORAGE);
        startWithFirstPerson("Ravi", R.id.male);
        File download = new File(Environment.getExternalStorageDirectory(), "Download");
        download.mkdirs();

        restorePicked(new File(download, "other.db"));
        assertEquals(app.getString(R.string.wrongfile_selection), ShadowToast.getTextOfLatestToast());

        File noTables = new File(download, "in.renrotia.mewholite.db");
        SQLiteDatabase.openOrCreateDatabase(noTables, null).close();
        restorePicked(noTables).findViewById(R.id.restorebtn).performClick();
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        TextView title = latestDialog().findViewById(R.id.msg_title);
        assertEquals(app.getString(R.string.faild_restor_title), title.getText().toString());
        assertEquals(1, persons().size());
    }

    /**
     * Without a grant, opening backup asks for both permissions. A refusal while the system offers
     * no rationale shows a dialog that leads only to settings and has no negative button. Once a
     * rationale is due, the dialog offers a retry, and its positive button makes a new request.
     */
    @Test
    public void refusedPermissionOffersRetryOrSettings() {
        launch();
        drawer(R.id.nav_backup);
        assertEquals(Arrays.asList(STORAGE), Arrays.asList(shadowOf(main.get()).getLastRequestedPermission().requestedPermissions));
        int[] denied = {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED};

        main.get().onRequestPermissionsResult(23, STORAGE, denied);
        AlertDialog settingsOnly = latestDialog();
        assertEquals(app.getString(R.string.permission_denied_dontshow_again_click), ((TextView) settingsOnly.findViewById(android.R.id.message)).getText().toString());
        assertEquals(View.GONE, settingsOnly.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());

        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        Object firstRequest = shadowOf(main.get()).getLastRequestedPermission();
        main.get().onRequestPermissionsResult(23, STORAGE, denied);
        AlertDialog retry = latestDialog();
        assertEquals(app.getString(R.string.permission_denied_msg), ((TextView) retry.findViewById(android.R.id.message)).getText().toString());
        retry.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        // A different request object shows that the permission was asked for again.
        assertNotSame(firstRequest, shadowOf(main.get()).getLastRequestedPermission());
    }
}
