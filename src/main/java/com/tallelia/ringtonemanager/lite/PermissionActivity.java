/*
 * Activity on the permission base class that supplies four permission entries and reacts through
 * its overrides. j opens WelcomeActivity and closes this screen. i lists the entries with their
 * text, font, color and image resources. a sends the user to a system settings screen, and b may
 * route to a depending on checks on l.
 */
package com.tallelia.ringtonemanager.lite;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

public class PermissionActivity extends com.fastaccess.permission.base.a.a {

    @Override
    public final void j() {
        // Starting WelcomeActivity and then calling finish removes this screen from the back
        // stack, so Back does not return to it.
        Intent intent = new Intent(this, WelcomeActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    public final List<com.fastaccess.permission.base.e.a> i() {
        // Entries are added in this order: read external storage, write settings, write external
        // storage, phone state. Each uses the same font file and its own title, message,
        // explanation, color and image resources.
        List<com.fastaccess.permission.base.e.a> list = new ArrayList<>();
        list.add(com.fastaccess.permission.base.e.b.a(this)
                .a()
                .a(Manifest.permission.READ_EXTERNAL_STORAGE)
                .e(R.string.title_get_external)
                .d(R.string.message_get_external)
                .c(R.string.explanation_message_get_external)
                .b("my_font.ttf")
                .b(R.color.colorPrimary)
                .a(R.drawable.permission_three)
                .a_4);
        list.add(com.fastaccess.permission.base.e.b.a(this)
                .a()
                .a(Manifest.permission.WRITE_SETTINGS)
                .e(R.string.title_write_settings)
                .d(R.string.message_write_settings)
                .c(R.string.explanation_message_write_settings)
                .b("my_font.ttf")
                .b(R.color.colorBlue)
                .a(R.drawable.permission_one)
                .a_4);
        list.add(com.fastaccess.permission.base.e.b.a(this)
                .a()
                .a(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .e(R.string.title_write_external)
                .d(R.string.message_write_external)
                .c(R.string.explanation_message_write_external)
                .b("my_font.ttf")
                .b(R.color.colorPink)
                .a(R.drawable.permission_two)
                .a_4);
        list.add(com.fastaccess.permission.base.e.b.a(this)
                .a()
                .a(Manifest.permission.READ_PHONE_STATE)
                .e(R.string.title_phone_state)
                .d(R.string.message_phone_state)
                .c(R.string.explanation_message_phone_state)
                .b("my_font.ttf")
                .b(R.color.colorGreen)
                .a(R.drawable.permission_one)
                .a_4);
        return list;
    }

    @Override
    public final void a(@NonNull String permission) {
        // permission has been Permanently Denied(Never ask again is selected) permission can only be granted via Settings screen
        Log.e("DANGER", "Permission ( " + permission + " ) is permanently Denied and can only be granted via settings screen");
        Toast.makeText(this, "Approve the app permissions in order to continue", Toast.LENGTH_LONG).show();
        // From Android M on, write settings is a special permission granted on its own system
        // screen, so that screen is opened for this package with request code 200.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && permission.equals(Manifest.permission.WRITE_SETTINGS)) {
            Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_WRITE_SETTINGS, Uri.parse("package:" + getPackageName()));
            startActivityForResult(intent, 200);
        } else {
            // Every other permission, and write settings before M, goes to the app details page
            // for this package, where the user can grant it by hand.
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            Uri uri = Uri.parse("package:" + getPackageName());
            intent.setData(uri);
            startActivity(intent);
        }
    }

    @Override
    public final void b(@NonNull String permission) {
        // skipped
        Log.w("Warning", "Permission ( " + permission + " ) is skipped");
        // The settings screen opens through a only when, at the second check, l.b is true and l.c
        // is false.
        if (l.c(permission))
            l.a(permission);
        if (l.b(permission) && !l.c(permission))
            a(permission);
    }

}
