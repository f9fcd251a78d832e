/*
 * Copies the app's database file to a folder on external storage and shows where the last backup
 * is and how many persons it held. onCreate dims the backup button when the tree is empty. It
 * shows the backup folder if the file exists, plus a person count read from default shared
 * preferences. A click runs exportDB only when the tree has persons: it creates the folder, copies
 * the file through FileChannels, broadcasts a media scan, and opens a success dialog. Confirming
 * that dialog stores the current person count under "backupperson_count" and refreshes the labels.
 * The count shown on later visits therefore comes from that preference, not from the backup file.
 */
package in.renrotia.renroTiaLite.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import in.renrotia.renroTiaLite.MainActivity;
import in.renrotia.renroTiaLite.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;

public class BackupActivity extends AppCompatActivity {

    Button backupbutton;
    TextView backuplocation;
    TextView personcount;
    LinearLayout linearPersoncount;
    ActionBar actionBar;
    /**
     * The path is relative to the external storage root. onCreate uses it to detect an existing
     * backup and exportDB uses it as the copy target, so both agree. Its folder part must match
     * the directory exportDB creates.
     */
    private String backupDBPath = "/RenrotiaLiteBackups/in.renrotia.mewholite.db";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_backup);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);

        actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(R.string.bacup_actionbar);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
        }

        backupbutton = findViewById(R.id.backupbtn);
        linearPersoncount = findViewById(R.id.linear_count);

        // With an empty list the button is only faded (alpha 100 of 255), not disabled here. The
        // click handler checks the list again and shows a toast instead of backing up. If
        // customTreeView is null, nothing is changed and clicks do nothing.
        if (MainActivity.customTreeView != null) {
            if (MainActivity.customTreeView.personList.size() == 0) {
                backupbutton.getBackground().setAlpha(100);
            } else {
                backupbutton.setEnabled(true);
            }
        }

        backupbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (MainActivity.customTreeView != null) {
                    if (MainActivity.customTreeView.personList.size() == 0) {
                        Toast.makeText(BackupActivity.this, getString(R.string.empty_tree_click_backup), Toast.LENGTH_LONG).show();
                    } else {
                        exportDB();
                    }
                }
            }
        });

        backuplocation = findViewById(R.id.backup_location);
        personcount = findViewById(R.id.personcount);

        File sd = Environment.getExternalStorageDirectory();
        File data = new File(sd, backupDBPath);

        // When a backup exists, its parent folder is shown as the location.
        if (data.exists()) {
            backuplocation.setText(data.getParent());

            // A stored 0, or no stored value at all, hides the count row. For example, after a
            // confirmed backup of 12 persons, 12 is shown.
            int backupPersonCount = PreferenceManager.getDefaultSharedPreferences(this).getInt("backupperson_count", 0);
            if (backupPersonCount != 0) {
                linearPersoncount.setVisibility(View.VISIBLE);
                personcount.setText(String.valueOf(backupPersonCount));
            } else {
                linearPersoncount.setVisibility(View.GONE);
            }

        } else {
            backuplocation.setText(getString(R.string.no_backup_found));
            linearPersoncount.setVisibility(View.GONE);
        }
    }

    // Copies the app database to the backup folder on external storage
    public void exportDB() {
        // Create the backup directory if needed
        File dir = new File(Environment.getExternalStorageDirectory() + "/RenrotiaLiteBackups");
        if (!dir.exists())
            dir.mkdir();
        try {
            File sd = Environment.getExternalStorageDirectory();
            File data = Environment.getDataDirectory();

            // If external storage is not writable, nothing is copied and no dialog or message
            // appears.
            if (sd.canWrite()) {
                // This is resolved under Environment.getDataDirectory(), giving the app's
                // databases folder; java.io.File normalizes the doubled slashes.
                String currentDBPath = "//data//" + "in.renrotia.renroTiaLite" + "//databases//" + "mewholite.db";
                File currentDB = new File(data, currentDBPath);
                File backupDB = new File(sd, backupDBPath);
                backupDB.setExecutable(true);
                backupDB.setReadable(true);
                backupDB.setWritable(true);
                // Try-with-resources closes both channels even if the transfer throws.
                // FileOutputStream truncates an existing backup, and transferFrom fills it from
                // position 0 up to the source size.
                try (FileChannel src = new FileInputStream(currentDB).getChannel();
                     FileChannel dst = new FileOutputStream(backupDB).getChannel()) {
                    dst.transferFrom(src, 0, src.size());
                }

                // The media scan broadcast makes the new file visible to other apps and to USB
                // file browsing.
                Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                Uri contentUri = Uri.fromFile(backupDB);
                mediaScanIntent.setData(contentUri);
                sendBroadcast(mediaScanIntent);
                successBackupDialog(dir.getAbsolutePath());
            }
        } catch (Exception e) {
            // Any failure, such as a missing database file or a denied write, shows the exception
            // text, with no dialog and no count update.
            Toast.makeText(this, e.toString(), Toast.LENGTH_LONG).show();
        }
    }

    private void successBackupDialog(final String path) {
        //Initialize AlertDialog Builder
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyDialogTheme);

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View view = inflater.inflate(R.layout.alertdialog_layout, null);

        TextView title = view.findViewById(R.id.msg_title);
        TextView message = view.findViewById(R.id.message);

        title.setText(getString(R.string.backup_success_title));
        String msg = getString(R.string.bckup_success_msg);


        ForegroundColorSpan fsc = new ForegroundColorSpan(getResources().getColor(R.color.white));
        SpannableStringBuilder sbuilder = new SpannableStringBuilder(path);
        sbuilder.setSpan(fsc, 0, path.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // The path is wrapped in a font tag, which Html.fromHtml renders in that colour on a new
        // line below the message.
        message.setText(Html.fromHtml(msg + " <br>" + "( " + "<font color='#7030A0'>" + sbuilder + "</font> ) "));
        builder.setView(view);
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The dialog cannot be cancelled by back or an outside touch, so this button is
                // the only way out and the count is always saved on leaving it.
                dialog.dismiss();
                if (MainActivity.customTreeView != null) {
                    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(BackupActivity.this);
                    SharedPreferences.Editor editor = prefs.edit();
                    // The count is taken from the tree at confirmation time and saved with apply,
                    // which writes asynchronously.
                    int size = MainActivity.customTreeView.personList.size();
                    editor.putInt("backupperson_count", size);
                    editor.apply();

                    linearPersoncount.setVisibility(View.VISIBLE);
                    personcount.setText(String.valueOf(size));
                }
                backuplocation.setText(path);
            }
        };

        builder.setCancelable(false);
        builder.setPositiveButton(android.R.string.yes, dialogClickListener);
        AlertDialog dialog = builder.create();
        dialog.show();
        dialog.setCanceledOnTouchOutside(false);

        // getButton returns the button only after show(), so this widening to full width, centred,
        // must follow that call.
        Button b = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) b.getLayoutParams();
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.gravity = Gravity.CENTER;
        b.setLayoutParams(layoutParams);
    }

    @Override
    public void onPause() {
        super.onPause();
        // The fade is also applied when leaving, matching the fade used on entry in onCreate.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The toolbar's up arrow behaves like the back key, returning to the previous screen.
        super.onBackPressed();
        return true;
    }
}
