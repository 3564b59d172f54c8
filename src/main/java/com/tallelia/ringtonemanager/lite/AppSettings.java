/*
 * Shows a switch and a spinner tied to the shared preferences, plus a button that empties the
 * stored ringtone table after a confirmation dialog. The spinner position is stored as the shuffle
 * mode, so the order of modeNames fixes which number each mode gets. The switch listener and
 * onItemSelected write through the preferences object held by the AppPreferences instance. The
 * reset path opens its own RingtoneDatabase and deletes the rows there.
 */
package com.tallelia.ringtonemanager.lite;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

/**
 * Settings screen for toggling shuffling, choosing the shuffle mode and clearing the stored
 * ringtone list. Every choice is written straight into the preferences held by AppPreferences.
 */
public class AppSettings extends AppCompatActivity implements AdapterView.OnItemSelectedListener {

    AppPreferences settings;
    SwitchCompat enableSwitch;
    Spinner modeSpinner;
    Button resetButton;
    AdView bannerAd;

    /**
     * Position 0 is stored as mode 0 (random) and position 1 as mode 1 (by order); reordering
     * these labels changes what the stored numbers mean.
     */
    String[] modeNames = {"Random", "by Order"};
    int selectedMode;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_settings);

        this.settings = new AppPreferences(this);
        this.enableSwitch = findViewById(R.id.enableSwitch);
        this.modeSpinner = findViewById(R.id.modeSpinner);
        this.resetButton = findViewById(R.id.bReset);
        this.bannerAd = findViewById(R.id.bannerSettings);
        AdRequest adRequest = new AdRequest.Builder().addTestDevice("3870C9672D901D39B693378BCF74216F").build();
        this.bannerAd.loadAd(adRequest);

        this.modeSpinner.setOnItemSelectedListener(this);
        ArrayAdapter adapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item, modeNames);
        adapter.setDropDownViewResource(R.layout.support_simple_spinner_dropdown_item);
        this.modeSpinner.setAdapter(adapter);
        // Any selection callback this triggers writes the same stored value back, so opening the
        // screen leaves the mode as it was.
        this.selectedMode = settings.getMode();
        this.modeSpinner.setSelection(selectedMode);
        // The checked state is restored before the listener is attached, so restoring it does not
        // write a preference.
        enableSwitch.setChecked(settings.isEnabled());
        enableSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // apply() saves to disk asynchronously, but the new value is visible at once to
                // later reads of the same preferences.
                SharedPreferences.Editor editor = settings.preferences.edit();
                editor.putBoolean("shuffleEnabled", isChecked);
                editor.apply();
            }
        });

        this.resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which){
                            case DialogInterface.BUTTON_POSITIVE:

                                // Each confirmation creates a new database helper; the delete
                                // removes every row of RINGTONES_LITE, and the connection is
                                // closed afterwards.
                                RingtoneDatabase dbManager = new RingtoneDatabase(AppSettings.this);
                                SQLiteDatabase db;
                                db = dbManager.dbHelper.getReadableDatabase();

                                if(db != null){
                                    db.execSQL("delete from RINGTONES_LITE");
                                    db.close();
                                }
                                // This case has no break, so after the toast it falls through to
                                // the negative case's break; the negative button itself does
                                // nothing.
                                Toast.makeText(AppSettings.this, "Performed reset successfully.", Toast.LENGTH_SHORT).show();
                            case DialogInterface.BUTTON_NEGATIVE:

                                break;
                        }
                    }
                };

                // Both buttons share one listener, which tells them apart by its which argument.
                AlertDialog.Builder builder = new AlertDialog.Builder(AppSettings.this)
                        .setMessage(getResources().getString(R.string.settings_reset_confirm))
                        .setPositiveButton(getResources().getString(R.string.yes),
                                dialogClickListener);
                builder.setNegativeButton(getResources().getString(R.string.no),
                        dialogClickListener);
                builder.show();
            }
        });
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // The spinner position becomes the stored mode directly; for example, choosing "by Order"
        // stores 1.
        selectedMode = position;
        SharedPreferences.Editor editor = settings.preferences.edit();
        editor.putInt("shuffleMode", selectedMode);
        editor.apply();
    }

    /**
     * Leaves the last stored mode in place when the selection is cleared.
     */
    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }



}
