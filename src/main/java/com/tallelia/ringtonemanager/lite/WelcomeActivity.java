package com.tallelia.ringtonemanager.lite;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.RemoteException;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.google.android.gms.internal.ads.dgy;
import com.google.android.gms.internal.ads.dhc;
import com.google.android.gms.internal.ads.dhh;
import com.google.android.gms.internal.ads.dio;
import com.google.android.gms.internal.ads.djm;
import com.google.android.gms.internal.ads.djp;
import com.google.android.gms.internal.ads.dkd;
import com.google.android.gms.internal.ads.dkp;
import com.google.android.gms.internal.ads.dla;
import com.google.android.gms.internal.ads.hs;
import com.google.android.gms.internal.ads.ic;
import com.google.android.gms.internal.ads.ux;

public class WelcomeActivity extends AppCompatActivity {


/**
 * Returns true only when storage read and write, phone state and, on API 23 and later, settings
 * write access are all granted. It stops at the first one missing and logs it under the tag "SL".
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

    // Settings.System.canWrite only exists from API 23 (M). Below that, WRITE_SETTINGS is granted
    // at install time, so the check is skipped.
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

        RingtoneDeleter deleter = new RingtoneDeleter(this);
        final String adUnitId = getResources().getString(R.string.admob_app_id);

        // Mobile Ads SDK initialization, only done once per process.
        final djm settingManager = djm.a();
        // The lock on djm.a stops two concurrent onCreate calls from both running the setup. A
        // non-null settingManager.b marks the setup as done for the process.
        synchronized (djm.a) {
            if (settingManager.b == null) {
                try {
                    hs.a().a(this, adUnitId);
                    dgy clientFactory = dhh.b();
                    settingManager.b = (dio) new dhc(clientFactory, this).a(this, false);
                    settingManager.b.a(new ic());
                    settingManager.b.a();
                    settingManager.b.a(adUnitId, com.google.android.gms.a.b.a((Runnable) () -> settingManager.a(this)));
                    // The value -1 in both fields means no request configuration was set. The
                    // parcel is sent only when at least one field differs from -1.
                    if (settingManager.c.a != -1 || settingManager.c.b != -1) {
                        com.google.android.gms.ads.j configuration = settingManager.c;
                        try {
                            settingManager.b.a(new dkd(configuration));
                        } catch (RemoteException e) {
                            ux.c("Unable to set request configuration parcel.", e);
                        }
                    }
                    dla.a(this);
                    dkp<Boolean> primaryFlag = dla.cT;
                    int i;
                    // i ends up 1 only when flag cT is false and flag cU is true. For cT=false and
                    // cU=true, i=1; for any other combination, i=0.
                    if (!dhh.e().a(primaryFlag).booleanValue()) {
                        dkp<Boolean> fallbackFlag = dla.cU;
                        if (dhh.e().a(fallbackFlag).booleanValue()) {
                            i = 1;
                        } else {
                            i = 0;
                        }
                    } else {
                        i = 0;
                    }
                    // djp is installed only when i is 0 and settingManager.b() returns false.
                    if (i == 0 && !settingManager.b()) {
                        ux.c("Google Mobile Ads SDK initialization functionality unavailable for this session. Ad requests can be made at any time.");
                        settingManager.d = new djp(settingManager);
                    }
                } catch (RemoteException e) {
                    ux.d("MobileAdsSettingManager initialization failed", e);
                }
            }
        }

        if (WelcomeActivity.checkPermissions(this)) {
            // The welcome screen is skipped only when every permission is held and "neverShow" was
            // saved earlier.
            if (deleter.preferences.getBoolean("neverShow", false)) {

                Intent activity = new Intent(WelcomeActivity.this, MainActivity.class);
                startActivity(activity);
                finish();

            }
        }

        setContentView(R.layout.activity_welcome);

        // The target is fixed from the permission state when the activity is created. The click
        // listener reuses it, even if permissions change while the screen is open.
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
            status.setTextColor(getResources().getColor(R.color.colorGreen));
        }

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is stored only if permissions are still held at click time. Until
                // access is granted, the welcome screen keeps appearing.
                if(neverShow.isChecked() && checkPermissions(WelcomeActivity.this)) {
                    SharedPreferences.Editor preferencesEditor = deleter.preferences.edit();
                    preferencesEditor.putBoolean("neverShow", true);
                    preferencesEditor.apply();
                }
                startActivity(activity);
                finish();
            }
        });
    }

}
