/*
 * Shows a welcome screen that reports whether the app holds the permissions it needs and sends the
 * user on to PermissionActivity or MainActivity. The permission check runs up to three times:
 * first to skip the screen when all permissions are granted and the stored "neverShow" flag is
 * set, then to pick the target and texts, and again on click before saving that flag. The flag
 * sits in AppPreferences' preferences and is written only when the box is checked and every
 * permission is granted at that moment.
 */
package com.tallelia.ringtonemanager.lite;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.google.android.gms.ads.MobileAds;

public class WelcomeActivity extends AppCompatActivity {


/**
 * Returns false at the first missing permission, checked in the order read storage, write storage,
 * phone state, then write settings, and returns true only when all of them hold.
 */
public static Boolean checkPermissions(Context context)
    {
    if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE)
            != PackageManager.PERMISSION_GRANTED) {
        Log.i("SL", "Permission ( " + Manifest.permission.READ_EXTERNAL_STORAGE + " ) is not granted");
        return false;
    }

    if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)
            != PackageManager.PERMISSION_GRANTED) {
        Log.i("SL", "Permission ( " + Manifest.permission.WRITE_EXTERNAL_STORAGE + " ) is not granted");
        return false;
    }

    if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE)
            != PackageManager.PERMISSION_GRANTED) {
        Log.i("SL", "Permission ( " + Manifest.permission.READ_PHONE_STATE + " ) is not granted");
        return false;
    }

    // WRITE_SETTINGS is checked through Settings.System.canWrite from API 23 on, and the check is
    // skipped on older versions.
    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
        if (!Settings.System.canWrite(context)) {
            Log.i("SL", "Permission ( " + Manifest.permission.WRITE_SETTINGS + " ) is not granted");
            return false;
        }
    }

    return true;
}

    @Override
    public void onCreate(Bundle savedInstanceState)
        {
        super.onCreate(savedInstanceState);

        AppPreferences settings = new AppPreferences(this);
        final String adUnitId = getResources().getString(R.string.admob_app_id);

        // Mobile Ads SDK initialization, only done once per process.
        MobileAds.initialize(this, adUnitId);

        // finish() does not end this method, so the layout below is still set up before the
        // activity closes.
        if (WelcomeActivity.checkPermissions(this)) {
            if (settings.preferences.getBoolean("neverShow", false)) {

                Intent activity = new Intent(WelcomeActivity.this, MainActivity.class);
                startActivity(activity);
                finish();

            }
        }

        setContentView(R.layout.activity_welcome);

        // Declared final so the click listener can capture it, and each branch below assigns it
        // exactly once.
        final Intent activity;
        Button button = findViewById(R.id.bContinue);
        TextView status = findViewById(R.id.tPermStatus);
        TextView txt = findViewById(R.id.tWelcomeMsg);
        final CheckBox neverShow = findViewById(R.id.cbNeverShow);

        if (!checkPermissions(this)) {
            activity = new Intent(WelcomeActivity.this, PermissionActivity.class);
            status.setText(R.string.perm_denied);
            txt.setText(R.string.app_message_firstwelcome);
        }
        else {
            activity = new Intent(WelcomeActivity.this, MainActivity.class);
            status.setText(R.string.perm_granted);
            txt.setText(R.string.app_message_grantedwelcome);
            // Only the granted branch sets a color, so the denied status keeps the layout's own
            // color.
            status.setTextColor(getResources().getColor(R.color.colorGreen));
        }

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Permissions are checked again at click time instead of reusing the earlier
                // result, so the flag is saved only if all are granted now. apply() writes the
                // preference in the background.
                if(neverShow.isChecked() && checkPermissions(WelcomeActivity.this)) {
                    SharedPreferences.Editor preferencesEditor = settings.preferences.edit();
                    preferencesEditor.putBoolean("neverShow", true);
                    preferencesEditor.apply();
                }
                startActivity(activity);
                finish();
            }
        });
    }

}
