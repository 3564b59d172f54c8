/*
 * Stand-in for the permission walkthrough library (com.fastaccess.permission, not served): builds
 * one page (e.a) from the app's resources. The built page is in a_4.
 */
package com.fastaccess.permission.base.e;

import android.content.Context;

import androidx.core.content.ContextCompat;

public class b {
    public final a a_4 = new a();
    private final Context context;

    private b(Context context) {
        this.context = context;
    }

    public static b a(Context context) {
        return new b(context);
    }

    /** Lets the page be skipped. */
    public b a() {
        a_4.skippable = true;
        return this;
    }

    public b a(String permission) {
        a_4.permission = permission;
        return this;
    }

    public b e(int titleId) {
        a_4.title = context.getText(titleId);
        return this;
    }

    public b d(int messageId) {
        a_4.message = context.getText(messageId);
        return this;
    }

    public b c(int explanationId) {
        a_4.explanation = context.getText(explanationId);
        return this;
    }

    /** The font, a file in the app's assets. */
    public b b(String font) {
        a_4.font = font;
        return this;
    }

    public b b(int colorId) {
        a_4.color = ContextCompat.getColor(context, colorId);
        return this;
    }

    public b a(int imageId) {
        a_4.image = imageId;
        return this;
    }
}
