/*
 * Fills the version label from the package manager's record of this app, and gives the action bar
 * an up arrow that simply goes back.
 */
package in.renrotia.renroTiaLite.activity;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import in.renrotia.renroTiaLite.R;

/**
 * Shows the app's name and version.
 */
public class AppInfoActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_info);
        ActionBar actionBar = getSupportActionBar();
        // The action bar is absent when the theme has none, so the up arrow is set only if it
        // exists.
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
        }
        TextView version = findViewById(R.id.app_version);
        try {
            // Flags 0 ask for no extra package details. If the lookup fails, the label keeps its
            // layout text.
            version.setText("Version " + getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        super.onBackPressed();
        return true;
    }
}
