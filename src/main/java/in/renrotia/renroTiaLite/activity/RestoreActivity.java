/*
 * Lets the user restore the app database from a backup file. On start it looks for a default
 * backup under external storage. The Browse button opens the system picker so another file can be
 * chosen, and the restore button opens a confirmation dialog whose positive button passes a path
 * to BackUp.importDatabase. Two flags carry state between these steps: isRestorefile gates the
 * restore button, and isChoosedFile decides whether the picked path or the default path is
 * imported.
 */
package in.renrotia.renroTiaLite.activity;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import in.renrotia.renroTiaLite.R;
import in.renrotia.renroTiaLite.helper.BackUp;

import java.io.File;
import java.io.IOException;

public class RestoreActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Request code for the Browse picker; onActivityResult acts only on results that carry it.
     */
    private static final int REQUEST_PICK_FILE = 1;
    private static final int REQUEST_OPEN_FILE_DIALOG = 2;
    private Button Browse;
    ActionBar actionBar;
    /**
     * Path under the external storage root, used for the start-up existence check and as the
     * import path when no file was picked.
     */
    private String backupDBPath = "/RenrotiaLiteBackups/in.renrotia.mewholite.db";
    /**
     * Text that a picked file's name must contain before it is accepted.
     */
    private String dbname = "in.renrotia.mewholite.db";
    /**
     * Path of the picked file with a leading "/", in the same form as backupDBPath; it is imported
     * only while isChoosedFile is true.
     */
    String filepath;
    TextView restorelocation;
    Button restorebutton;
    /**
     * True when the default backup exists or an accepted file was picked; the restore button opens
     * the dialog only then.
     */
    boolean isRestorefile;
    TextView restore_found;
    /**
     * Set after an accepted pick and cleared once importDatabase returns without throwing, so a
     * later restore uses the default path unless another file is picked.
     */
    boolean isChoosedFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_restore);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(R.string.restore_actionbar);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
        }
        restorelocation = findViewById(R.id.restore_location);
        restorebutton = findViewById(R.id.restorebtn);
        restore_found = findViewById(R.id.restorefound_title);
        File sdCard = Environment.getExternalStorageDirectory();
        // The leading "/" in backupDBPath still resolves under sdCard, giving <storage
        // root>/RenrotiaLiteBackups/in.renrotia.mewholite.db.
        File restore = new File(sdCard, backupDBPath);

        if (restore.exists()) {
            restore_found.setVisibility(View.VISIBLE);
            // Shows the folder holding the backup, not the file itself.
            restorelocation.setText(restore.getParent());
            isRestorefile = true;
        } else {
            restorelocation.setText(getString(R.string.restore_not_found));
            // Alpha 100 of 255 only makes the button look disabled; it stays clickable and shows a
            // toast instead. An accepted pick raises it to 200.
            restorebutton.getBackground().setAlpha(100);
            isRestorefile = false;
        }
        restorebutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isRestorefile){
                    confirmationDialog();
                }else {
                    Toast.makeText(RestoreActivity.this,getString(R.string.file_notfound_click_restorebtn),Toast.LENGTH_LONG).show();
                }

            }
        });
        Browse = findViewById(R.id.browse);
        // The activity itself handles Browse clicks, and its onClick picks the action by view id.
        Browse.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.browse) {
            Intent open = new Intent(Intent.ACTION_GET_CONTENT);
            // Any type may be picked; the file name is checked only when the result returns.
            open.setType("*/*");
            startActivityForResult(open, REQUEST_PICK_FILE);
        }
    }

    @Override
    protected void onActivityResult(int request, int result, Intent data) {
        // A cancelled pick or another request code changes nothing.
        if (request == REQUEST_PICK_FILE && result == RESULT_OK) {
            Uri uri = data.getData();
            if (uri != null) {
                String path = uri.getPath();
                if (path != null) {
                    // keep only the part after the storage prefix (e.g. "primary:")
                    String Fname = path.substring(path.lastIndexOf(":") + 1);
                    // Example: path "/document/primary:Download/in.renrotia.mewholite.db" gives
                    // filepath "/Download/in.renrotia.mewholite.db". With no ":", lastIndexOf gives
                    // -1, so the whole path is kept.
                    filepath = "/" + Fname;
                    // Only the last segment is checked, and by containment, so a name such as
                    // "copy-in.renrotia.mewholite.db" is also accepted.
                    File filename = new File(Fname);
                    if (!filename.getName().contains(dbname)) {
                        Toast.makeText(RestoreActivity.this, getString(R.string.wrongfile_selection), Toast.LENGTH_LONG).show();

                    } else {
                        isChoosedFile = true;
                        File sdCard = Environment.getExternalStorageDirectory();
                        // Built only for display; the import uses filepath.
                        File restore = new File(sdCard, filepath);
                        restorelocation.setText(restore.getPath());
                        restorebutton.getBackground().setAlpha(200);
                        isRestorefile = true;
                    }

                }
            }
        }
    }

    /**
     * Builds and shows a non-cancellable confirmation dialog with a custom title and message view;
     * its positive button runs the import.
     */
    private void confirmationDialog() {

        AlertDialog.Builder alert = new AlertDialog.Builder(this, R.style.MyDialogTheme);
        LayoutInflater infalter = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

        View v = infalter.inflate(R.layout.alertdialog_layout, null);
        TextView msgTitle = v.findViewById(R.id.msg_title);
        TextView msgs = v.findViewById(R.id.message);
        msgTitle.setText(getString(R.string.restore_confirmation_dialog_title));
        msgs.setText(getString(R.string.restore_confirmation_dialog_msg));
        alert.setView(v);


        DialogInterface.OnClickListener positiveListener = new DialogInterface.OnClickListener() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onClick(DialogInterface dialog, int which) {
                BackUp backUp = new BackUp(RestoreActivity.this);
                try {
                    // A picked file takes priority over the default backup.
                    if (isChoosedFile) {
                        backUp.importDatabase(filepath);
                        isChoosedFile = false;
                    } else {
                        backUp.importDatabase(backupDBPath);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    Toast.makeText(RestoreActivity.this, e.toString(), Toast.LENGTH_LONG).show();
                }
                dialog.dismiss();
            }
        };
        // With setCancelable(false) and setCanceledOnTouchOutside(false), the dialog closes only
        // through its two buttons.
        alert.setCancelable(false);
        alert.setPositiveButton(android.R.string.yes, positiveListener);
        alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog alertDialog = alert.create();
        alertDialog.show();
        alertDialog.setCanceledOnTouchOutside(false);
        // The dialog's buttons are available only after show(), so they are styled after it.
        alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.colorPrimaryDark));

        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.colorPrimaryDark));
        final Button positiveBtn = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
        final Button negativeBtn = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        // Both buttons share one LayoutParams object with weight 10, so they get equal widths.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) positiveBtn.getLayoutParams();
        layoutParams.weight = 10;

        positiveBtn.setLayoutParams(layoutParams);
        negativeBtn.setLayoutParams(layoutParams);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Uses the same fade as onCreate when leaving the screen.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The up arrow behaves like the back key.
        super.onBackPressed();
        return true;
    }
}
