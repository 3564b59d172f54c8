/*
 * Stand-in for the permission walkthrough library (com.fastaccess.permission, not served): the base
 * activity. It shows the pages that i() returns one at a time; Allow asks for the page's permission
 * and Skip, where the page allows it, hands the permission to b() and moves on. A permission denied
 * for good, and WRITE_SETTINGS while it cannot be written, go to a(). After the last page, j().
 */
package com.fastaccess.permission.base.a;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.fastaccess.permission.base.PermissionHelper;

import java.util.List;

public abstract class a extends AppCompatActivity implements View.OnClickListener {
    protected PermissionHelper l;
    private List<com.fastaccess.permission.base.e.a> pages;
    private int page;
    private LinearLayout root;
    private ImageView image;
    private TextView title;
    private TextView message;
    private Button allow;
    private Button skip;

    public abstract List<com.fastaccess.permission.base.e.a> i();

    /** After the last page. */
    public abstract void j();

    /** The permission is denied for good. */
    public abstract void a(@NonNull String permission);

    /** The permission was skipped. */
    public abstract void b(@NonNull String permission);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        l = new PermissionHelper(this);
        pages = i();

        root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER);
        image = new ImageView(this);
        title = new TextView(this);
        message = new TextView(this);
        allow = new Button(this);
        allow.setText("Allow");
        skip = new Button(this);
        skip.setText("Skip");
        for (View view : new View[]{image, title, message, allow, skip}) {
            root.addView(view);
        }
        title.setId(android.R.id.title);
        message.setId(android.R.id.message);
        allow.setId(android.R.id.button1);
        skip.setId(android.R.id.button2);
        title.setTextColor(Color.WHITE);
        message.setTextColor(Color.WHITE);
        allow.setOnClickListener(this);
        skip.setOnClickListener(this);
        setContentView(root);
        showPage();
    }

    private void showPage() {
        if (page == pages.size()) {
            j();
            return;
        }
        com.fastaccess.permission.base.e.a model = pages.get(page);
        Typeface font = Typeface.createFromAsset(getAssets(), model.font);
        root.setBackgroundColor(model.color);
        image.setImageResource(model.image);
        title.setText(model.title);
        title.setTypeface(font);
        message.setText(l.c(model.permission) ? model.explanation : model.message);
        message.setTypeface(font);
        skip.setVisibility(model.skippable ? View.VISIBLE : View.GONE);
    }

    private void nextPage() {
        page++;
        showPage();
    }

    @Override
    public void onClick(View view) {
        String permission = pages.get(page).permission;
        if (view == skip) {
            b(permission);
            nextPage();
        } else if (!l.b(permission)) {
            nextPage();
        } else if (Manifest.permission.WRITE_SETTINGS.equals(permission)) {
            a(permission);
        } else {
            l.a(permission);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the answer for the page on screen moves the walkthrough.
        if (grantResults.length == 0 || page == pages.size() || !permissions[0].equals(pages.get(page).permission)) {
            return;
        }
        if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            nextPage();
        } else if (l.c(permissions[0])) {
            showPage();
        } else {
            a(permissions[0]);
        }
    }
}
