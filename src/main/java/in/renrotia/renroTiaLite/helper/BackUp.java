/*
 * Copies the app's SQLite database file between internal and external storage and reloads the
 * family tree after a restore. importDatabase restores from a file the caller chooses: it opens
 * that file, checks that it has both the persons and relations tables, copies it over the live
 * database and refreshes the static lists in MainActivity. importDB and exportDB use one fixed
 * backup location, the first copying it in and reloading the tree, the second copying the live
 * file out and showing a success dialog. importDB and exportDB show any exception as a toast,
 * while importDatabase shows a dialog for a wrong file and passes IOException to its caller.
 */
package in.renrotia.renroTiaLite.helper;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import in.renrotia.renroTiaLite.MainActivity;
import in.renrotia.renroTiaLite.R;
import in.renrotia.renroTiaLite.database.DatabaseHandler;
import in.renrotia.renroTiaLite.database.TablePersons;
import in.renrotia.renroTiaLite.database.TableRelations;
import in.renrotia.renroTiaLite.renroTiaApp;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.List;

/*
    This kept for backing up the database and to restore it.
 */
public class BackUp extends DatabaseHandler {
    /**
     * Used for dialogs, toasts and the inflater; importDatabase's reload path and alertDialog cast
     * it to Activity to finish it, so it must be an Activity when those run.
     */
    private Context mContext;
    /**
     * Set only by importDatabase; importDB and exportDB build their own local File for the same
     * path instead.
     */
    private File currentDB;

    @SuppressWarnings("CanBeFinal")
    private static String backupDBPath="/RenrotiaLiteBackups/in.renrotia.mewholite.db";
    /**
     * A chosen file must contain both of these tables before importDatabase copies it over the
     * live database.
     */
    private final String TABLE_PERSONS = "persons";
    private final String TABLE_RELATIONS = "relations";

    public BackUp(Context context) {
        super(context);
        this.mContext = context;
    }

    /**
     * fullPath is resolved against the external storage directory. close() runs first so this
     * handler holds no open database on the file about to be overwritten.
     */
    public void importDatabase(String fullPath) throws IOException {
        close();
        File dbDir = Environment.getDataDirectory();
        // File drops doubled slashes. With getDataDirectory() as /data, this path is
        // /data/data/in.renrotia.renroTiaLite/databases/mewholite.db.
        currentDB = new File(dbDir, "//data//in.renrotia.renroTiaLite//databases//mewholite.db");

        File sd = Environment.getExternalStorageDirectory();
        File backupDB = new File(sd, fullPath);
        // Opening the chosen file with SQLite is the first check; a file SQLite cannot open throws
        // here, before any copy is made.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(backupDB.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        // get the table's names, copy them into a list of strings
        List<String> dbTables = new ArrayList<>();
        Cursor c = db.rawQuery("SELECT name FROM sqlite_master WHERE type='table'", null);
        if (c.moveToFirst()) {
            while (!c.isAfterLast()) {
                dbTables.add(c.getString(c.getColumnIndex("name")));
                c.moveToNext();
            }
        }
        c.close();
        db.close();
        // When external storage is not writable, a valid backup is skipped with no message; only a
        // missing table leads to the wrong-file dialog.
        if (dbTables.contains(TABLE_PERSONS) && dbTables.contains(TABLE_RELATIONS)){
            if (sd.canWrite()) {
                FileInputStream src = new FileInputStream(backupDB);
                FileOutputStream dst = new FileOutputStream(currentDB);
                copyBackupToCurrent(src,dst);
                this.getWritableDatabase().close();
            }
        }else
        {
            //Wrong File
            alertDialog();
        }
    }

    /**
     * Copies the whole source, from byte 0 to its size, into the destination, closing the source
     * channel and then the destination channel in nested finally blocks so the second close runs
     * even if the first throws. It then reloads persons and relations from the new file into
     * MainActivity's static fields.
     */
    private void copyBackupToCurrent(FileInputStream src, FileOutputStream dst) throws IOException {
        FileChannel srcChannel = null, dstChannel = null;
        try{
            srcChannel = src.getChannel();
            dstChannel = dst.getChannel();
            srcChannel.transferTo(0, srcChannel.size(), dstChannel);
        }finally {
            try {
                if(srcChannel != null) {
                    srcChannel.close();
                }
            } finally {
                if(dstChannel != null) {
                    dstChannel.close();
                }
            }
        }
        try{
            // The reload happens only when the tree view exists: new TablePersons and
            // TableRelations replace the static ones, both lists are read before
            // UpdateFamilyTree(false) draws them, and then the activity behind mContext is
            // finished.
            if(MainActivity.customTreeView != null) {
                MainActivity.tablePersons = new TablePersons(mContext);
                MainActivity.tableRelations = new TableRelations(mContext);
                MainActivity.customTreeView.personList = MainActivity.tablePersons.getAllPersons(true);
                MainActivity.customTreeView.relationsList = MainActivity.tableRelations.getAllRelations();
                MainActivity.customTreeView.UpdateFamilyTree(false);
                ((Activity)mContext).finish();
            }
            this.getWritableDatabase().close();
        }catch (SQLiteException e){
            // A missing-table error shows the dialog; any other SQLiteException is shown as a
            // toast.
            if(e.getMessage().contains("no such table")){
                alertDialog();
            } else {
                Toast.makeText(mContext, e.toString(), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * The dialog cannot be closed by the back key or an outside touch, so the user must press the
     * positive button, which dismisses it and finishes the activity behind mContext.
     */
    private void alertDialog() {

        android.support.v7.app.AlertDialog.Builder builder = new AlertDialog.Builder(mContext, R.style.MyDialogTheme);
        // Get the Layout Inflater
        LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        //Inflate and set the layout for the dialog
        //Pass null as the parent view because its going in the dialog layout
        final View dialogView = inflater.inflate(R.layout.alertdialog_layout, null);
        final TextView titleDialog = dialogView.findViewById(R.id.msg_title);
        final TextView message = dialogView.findViewById(R.id.message);

        titleDialog.setText(mContext.getString(R.string.faild_restor_title));
        message.setText(mContext.getString(R.string.wrongfile_selection));

        builder.setView(dialogView);

        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            @SuppressLint("SetTextI18n")
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                ((Activity)mContext).finish();
            }
        };
        builder.setCancelable(false);
        builder.setPositiveButton(android.R.string.yes, dialogClickListener);
        // Create the AlertDialog object and show it
        final AlertDialog dialog = builder.create();
        dialog.show();
        dialog.setCanceledOnTouchOutside(false);
        // The positive button exists only after show(), so its layout is changed afterwards:
        // stretched to full width and centred. The cast assumes LinearLayout parameters.
        Button btn_positive = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        LinearLayout.LayoutParams layoutParams_positive = (LinearLayout.LayoutParams)btn_positive.getLayoutParams();
        layoutParams_positive.width = LinearLayout.LayoutParams.MATCH_PARENT;
        layoutParams_positive.gravity = Gravity.CENTER;
        btn_positive.setLayoutParams(layoutParams_positive);
    }

    /**
     * Restores from the fixed backupDBPath without checking its tables, then reloads
     * MainActivity's lists and tree through the application context. Nothing happens when external
     * storage is not writable; any exception, including a missing backup file, becomes a toast.
     */
    public void importDB() {
        try {
            File sd = Environment.getExternalStorageDirectory();
            File data = Environment.getDataDirectory();


            if (sd.canWrite()) {

                String currentDBPath ="//data//in.renrotia.renroTiaLite//databases//mewholite.db";
                File currentDB = new File(data, currentDBPath);
                File backupDB = new File(sd, backupDBPath);


                FileChannel src = new FileInputStream(backupDB).getChannel();
                FileChannel dst = new FileOutputStream(currentDB).getChannel();
                dst.transferFrom(src, 0, src.size());
                src.close();
                dst.close();
                Toast.makeText(renroTiaApp.getContext(), currentDB.toString(), Toast.LENGTH_LONG).show();

                MainActivity.tablePersons = new TablePersons(renroTiaApp.getContext());
                MainActivity.tableRelations = new TableRelations(renroTiaApp.getContext());
                MainActivity.customTreeView.personList = MainActivity.tablePersons.getAllPersons(true);
                MainActivity.customTreeView.relationsList = MainActivity.tableRelations.getAllRelations();
                MainActivity.customTreeView.UpdateFamilyTree(false);

            }
        } catch (Exception e) {

            Toast.makeText(mContext, e.toString(), Toast.LENGTH_LONG).show();

        }
    }

    /**
     * Copies the live database to the fixed backup path. The result of mkdir is not checked; if
     * the folder is still missing, opening the output stream throws and the toast shows the
     * exception, as for any other failure here.
     */
    public void exportDB() {
        //create a folder if not exisit
        @SuppressWarnings("ConstantConditions") File folder = new File(Environment.getExternalStorageDirectory() + "/RenrotiaLiteBackups");
        if (!folder.exists())
            folder.mkdir();
        // backup code
        try {
            File sd = Environment.getExternalStorageDirectory();
            File data = Environment.getDataDirectory();

            if (sd.canWrite()) {
                String currentDBPath ="//data//in.renrotia.renroTiaLite//databases//mewholite.db";
                File currentDB = new File(data, currentDBPath);
                File backupDB = new File(sd, backupDBPath);

                // try-with-resources closes both channels whether or not the transfer throws, and
                // the success dialog appears only after it completes normally.
                try (FileChannel src = new FileInputStream(currentDB).getChannel();
                     FileChannel dst = new FileOutputStream(backupDB).getChannel()) {
                    dst.transferFrom(src, 0, src.size());
                }
                successBackupDialog(backupDB.getPath());
            }
        } catch (Exception e) {

            Toast.makeText(mContext, e.toString(), Toast.LENGTH_LONG).show();

        }

    }

    /**
     * The message is built as HTML: the newline becomes <br> because HTML treats a bare newline as
     * a space, and the path is wrapped in a font tag that sets the colour it is drawn in.
     */
    private void successBackupDialog(String backupLocation) {

        android.support.v7.app.AlertDialog.Builder builder = new AlertDialog.Builder(mContext, R.style.MyDialogTheme);
        // Get the Layout Inflater
        LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        //Inflate and set the layout for the dialog
        //Pass null as the parent view because its going in the dialog layout
        final View dialogView = inflater.inflate(R.layout.alertdialog_layout, null);
        final TextView titleDialog = dialogView.findViewById(R.id.msg_title);
        final TextView message = dialogView.findViewById(R.id.message);

        titleDialog.setText("Backup successful");
        String successText = "<font color=#000000>Back up successful with this location\n</font>";
        successText = successText.replace("\n", "<br>");//add the new line
        ForegroundColorSpan locationColor = new ForegroundColorSpan(mContext.getResources().getColor(R.color.white));
        SpannableStringBuilder locationText = new SpannableStringBuilder(backupLocation);
        locationText.setSpan(locationColor, 0, backupLocation.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        message.setText(Html.fromHtml(successText+" ( <font color='#7030A0'>"+locationText+"</font> ) "));

        builder.setView(dialogView);

        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            @SuppressLint("SetTextI18n")
            public void onClick(DialogInterface dialog, int which) {

                dialog.dismiss();
            }
        };
        // Only the positive button closes this dialog, and unlike alertDialog pressing it does not
        // finish the activity.
        builder.setCancelable(false);
        builder.setPositiveButton(android.R.string.yes, dialogClickListener);
        // Create the AlertDialog object and show it
        final AlertDialog dialog = builder.create();
        dialog.show();
        dialog.setCanceledOnTouchOutside(false);

        Button btn_positive = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        LinearLayout.LayoutParams layoutParams_positive = (LinearLayout.LayoutParams)btn_positive.getLayoutParams();
        layoutParams_positive.width = LinearLayout.LayoutParams.MATCH_PARENT;
        layoutParams_positive.gravity = Gravity.CENTER;
        btn_positive.setLayoutParams(layoutParams_positive);
    }


}
