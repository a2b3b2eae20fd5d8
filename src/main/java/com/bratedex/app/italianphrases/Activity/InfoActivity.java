package com.bratedex.app.italianphrases.Activity;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.bratedex.app.italianphrases.R;

/**
 * The app's name and version.
 */
public class InfoActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stays empty if the package lookup fails, so the version line is then shown with an empty
        // version.
        String version = "";
        try {
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        TextView text = new TextView(this);
        text.setPadding(48, 48, 48, 48);
        // The name and the version sit on separate lines; info_version takes the version as its
        // format argument.
        text.setText(getString(R.string.app_name) + "\n" + getString(R.string.info_version, version));
        setContentView(text);
    }
}
