package in.renrotia.renroTiaLite.helper;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import in.renrotia.renroTiaLite.R;

/*
    This class helps to ask users to rate the app when the user launches the app minimum 3
    times and 5 days after the first launch. The launch count and the date of the first launch
    are kept in the apprater shared preferences.
 */
public class AppRater {
    private final static String APP_TITLE = "renroTia? Lite";   // App Name
    private final static String APP_PNAME = "in.renrotia.renroTiaLite";  // Package Name

    /**
     * The delay is computed in int milliseconds: 5 * 24 * 60 * 60 * 1000 = 432,000,000. The
     * product stays within int only up to 24 days (2,073,600,000). At 25 days it would be
     * 2,160,000,000, which is above 2,147,483,647.
     */
    private final static int DAYS_UNTIL_PROMPT = 5;//Min number of days
    private final static int LAUNCHES_UNTIL_PROMPT = 3;//Min number of launches

    /*
        To run the app_launched method in the main launcher activity
     */
    public static void app_launched(Context mContext) {
        // The file name and keys must match the ones the dialog buttons write.
        SharedPreferences prefs = mContext.getSharedPreferences("apprater", Context.MODE_PRIVATE);
        // Once "rate" or "no thanks" has been pressed, launches are no longer counted.
        if (prefs.getBoolean("dont_show_again", false)) {
            return;
        }

        SharedPreferences.Editor editor = prefs.edit();

        // Increment launch counter
        long launch_count = prefs.getLong("launch_count", 0);
        launch_count++;
        editor.putLong("launch_count", launch_count);

        // Get date of first launch
        long date_firstLaunch = prefs.getLong("date_firstlaunch", 0);
        // A stored 0 means no date yet. The "later" and close buttons overwrite this date, which
        // restarts the wait.
        if (date_firstLaunch == 0) {
            date_firstLaunch = System.currentTimeMillis();
            editor.putLong("date_firstlaunch", date_firstLaunch);
        }

        // Wait for at least the number of launches and the number of days used
        // until prompt
        if (launch_count >= LAUNCHES_UNTIL_PROMPT && System.currentTimeMillis() >= date_firstLaunch + (DAYS_UNTIL_PROMPT * 24 * 60 * 60 * 1000)) {
            // The launch count is never reset. After "later" or close, the dialog therefore
            // returns on the first launch at least five days after the button press. It never
            // appears before the third launch.
            showRateDialog(mContext, editor);
        }

        // show() does not block, so this apply runs before any button is pressed. Each button
        // handler commits its own change through the same editor.
        editor.apply();
    }

    /*
        App rate dialog with a link to the app in the play store.
     */
    public static void showRateDialog(final Context mContext, final SharedPreferences.Editor editor) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext,R.style.MyDialogTheme);
        // Get the Layout Inflater
        LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        //Inflate and set the layout for the dialog
        //Pass null as the parent view because its going in the dialog layout
        final View dialogView = inflater.inflate(R.layout.rating_dialog, null);
        builder.setView(dialogView);
        final TextView titleDialog = dialogView.findViewById(R.id.title_dialog);
        final TextView message = dialogView.findViewById(R.id.message);
        final Button rate = dialogView.findViewById(R.id.btn_rate);
        final Button no = dialogView.findViewById(R.id.btn_nothanks);
        final Button later = dialogView.findViewById(R.id.btn_later);
        final ImageView close = dialogView.findViewById(R.id.closeDialogImg);

        titleDialog.setText("Rate " + APP_TITLE);
        message.setText("If you enjoy using " + APP_TITLE + " \nplease take a moment to rate it. \nThanks for your support!");

        // Create the AlertDialog object and show it
        final AlertDialog dialog = builder.create();

        dialog.show();
        // Touching outside does not dismiss the dialog, but the back key still can. Back writes
        // nothing, so the dialog shows again on the next launch that meets the conditions.
        dialog.setCanceledOnTouchOutside(false);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The editor is used here without a null check, so callers of this public method
                // must pass a non-null one.
                editor.putLong("date_firstlaunch", System.currentTimeMillis());
                editor.commit();
                dialog.dismiss();
            }
        });

        rate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (editor != null) {
                    // The flag is committed before the store is opened, so this prompt stays off
                    // whatever the store launch does.
                    editor.putBoolean("dont_show_again", true);
                    editor.commit();
                }
                // The market: scheme needs an installed app that handles it. With none, the web
                // page of the store is opened instead.
                try {
                    mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + APP_PNAME)));
                } catch (ActivityNotFoundException anfe) {
                    mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + APP_PNAME)));
                }
                dialog.dismiss();
            }
        });

        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (editor != null) {
                    editor.putBoolean("dont_show_again", true);
                    editor.commit();
                }
                dialog.dismiss();
            }
        });

        later.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (editor != null) {
                    editor.putLong("date_firstlaunch", System.currentTimeMillis());
                    editor.commit();
                }
                dialog.dismiss();
            }
        });
    }
}
