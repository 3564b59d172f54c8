/*
 * Home screen showing whether shuffling is enabled, the current mode, the current default ringtone
 * and the ringtone expected next. A side drawer opens the list, settings and playlist screens, or
 * the store page. updateStatus reads AppPreferences and RingtoneHelper on create and on every
 * resume, so changes made in other screens show up when the user comes back.
 */
package com.tallelia.ringtonemanager.lite;

import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Intent;
import android.media.Ringtone;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.material.navigation.NavigationView;

public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener{

    AppPreferences settings;

    static boolean firstRun = true;

    ImageView statusIcon;

    Button menuButton;
    DrawerLayout drawerLayout;
    NavigationView navigationView;

    TextView modeText;
    TextView currentRingtoneText;
    TextView nextRingtoneText;

    /**
     * Indexed by the stored mode, so the mode must be 0 or 1 to be shown here.
     */
    final String[] modeNames = {"Random", "by Order"};

    AdView bannerAd;

    /**
     * Refreshes four views from the preferences and RingtoneHelper; the mode and next-ringtone
     * texts depend on whether shuffling is enabled.
     */
    private void updateStatus(){

        Boolean activated = false;

        if(settings.isEnabled()){
            statusIcon.setImageDrawable(getResources().getDrawable(R.drawable.icon_activated));
            activated = true;
        }else
            statusIcon.setImageDrawable(getResources().getDrawable(R.drawable.icon_deactivated));
        if(activated)
            modeText.setText(modeNames[settings.getMode()]);
        else
            modeText.setText(R.string.main_enable_first);

        Ringtone ringtone = RingtoneHelper.getCurrentRingtone(this);

        try {
            // A null Ringtone from getCurrentRingtone throws here; the exception is caught and the
            // unavailable text is shown instead.
            currentRingtoneText.setText(ringtone.getTitle(this));
        }catch (Exception e){
            e.printStackTrace();
            currentRingtoneText.setText(R.string.main_unavailable);
        }

        if(activated) {
            // Only modes 0 and 1 set the next-ringtone text; any other value leaves its previous
            // text in place.
            switch (settings.getMode()) {
                case 0:
                    nextRingtoneText.setText(R.string.main_random);
                    break;
                case 1:
                    // Previews the next entry without advancing the stored index; with an empty
                    // list this yields the placeholder name, which is shown as is.
                    ContentValues nextRingtone = RingtoneHelper.getNextRingtoneValues(this);
                    try {
                        nextRingtoneText.setText(nextRingtone.getAsString("NAME"));
                    }catch (Exception e){
                        e.printStackTrace();
                        nextRingtoneText.setText(R.string.main_unavailable);
                    }
                    break;
            }
        }else
            nextRingtoneText.setText(R.string.main_notavailable);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        statusIcon = findViewById(R.id.ivACStatus);

        modeText = findViewById(R.id.tvCurMode);
        currentRingtoneText = findViewById(R.id.tvCurRingtone);
        nextRingtoneText = findViewById(R.id.tvNextRingtone);
        bannerAd = findViewById(R.id.bannerMain);

        settings = new AppPreferences(this);

        AdRequest adRequest = new AdRequest.Builder().addTestDevice("3870C9672D901D39B693378BCF74216F").build();
        this.bannerAd.loadAd(adRequest);

        updateStatus();

        menuButton = findViewById(R.id.bShowNavigationView);

        // The listener reads drawerLayout only when clicked, which is after onCreate has assigned
        // it below.
        menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawerLayout.openDrawer(Gravity.START);
            }
        });

        drawerLayout = findViewById(R.id.dlMain);
        // The drawer starts open each time the activity is created.
        drawerLayout.openDrawer(Gravity.START);

        navigationView = findViewById(R.id.nvSide);

        navigationView.setNavigationItemSelectedListener(this);
        navigationView.setItemIconTintList(null); // reset to default color (otherwise icon is greyed out)
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open drawer, and leaves the activity only when the drawer is
        // already closed.
        boolean drawerOpen = drawerLayout.isDrawerOpen(Gravity.START);

        if (drawerOpen) {
            drawerLayout.closeDrawers();
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes after returning from the settings or list screens, where the switch, the mode
        // or the list may have changed.
        updateStatus();
    }

    @Override
    public final boolean onNavigationItemSelected(MenuItem item) {

        Uri apkURI;
        Intent rateIntent;
        Intent startIntent = null;
        switch(item.getItemId()){
            case R.id.itemAdd:
                startIntent = new Intent(this, SongsList.class);
                break;
            case R.id.itemSettings:
                startIntent = new Intent(this, AppSettings.class);
                break;
            case R.id.itemManage:
                startIntent = new Intent(this, RingtonesPlayLists.class);
                break;
            case R.id.itemRate:
                // The market scheme needs a store app; without one, the ActivityNotFoundException
                // is caught and a toast is shown. Either way, this returns with the drawer still
                // open.
                apkURI = Uri.parse("market://details?id=" + this.getPackageName());
                rateIntent = new Intent(Intent.ACTION_VIEW, apkURI);
                try {
                    startActivity(rateIntent);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(this, "Something went wrong!", Toast.LENGTH_SHORT).show();
                }
                return true;
        }

        // Screens opened from the drawer leave it open; the drawer is closed only when the item
        // matched no case.
        if(startIntent != null) {
            startActivity(startIntent);
            return true;
        }

        drawerLayout.closeDrawers();

        return true;
    }
}
