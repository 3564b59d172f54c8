/*
 * Stand-in for the permission walkthrough library (com.fastaccess.permission, not served): one page
 * of the walkthrough, as the builder e.b fills it in.
 */
package com.fastaccess.permission.base.e;

public class a {
    public String permission;
    public CharSequence title;
    public CharSequence message;
    public CharSequence explanation;
    public String font;
    public int color;
    public int image;
    public boolean skippable;
}
