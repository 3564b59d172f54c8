/*
 * Focusable image marker that reports touches, D-pad steps and focus changes to a single
 * MarkerListener. Touch events pass raw screen X coordinates. Key presses pass a step size that
 * grows while a key repeats and resets when any key is released.
 */
package com.tallelia.ringtonemanager.lite;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatImageView;

public class MarkerView extends AppCompatImageView {
    private MarkerListener listener;
    /**
     * Counts onKeyDown calls since the last key release, including auto-repeats.
     */
    private int pressCount;

    public MarkerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFocusable(true);
        pressCount = 0;
        listener = null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    @Override
    protected void onFocusChanged(boolean gainFocus, int direction,
                                  Rect previouslyFocusedRect) {
        if (gainFocus && this.listener != null) {
            listener.onFocused(this);
        }
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        pressCount++;
        // the step grows while the key is held down
        int step = (int) Math.sqrt(pressCount / 2 + 1);
        if (this.listener != null) {
            if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                listener.onStepLeft(this, step);
                return true;
            }
            if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                listener.onStepRight(this, step);
                return true;
            }
            if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
                // Center is consumed without a callback, so the default handling does not run for
                // it.
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Any key release resets the step growth, including releases of keys that were not
        // consumed.
        pressCount = 0;
        if (this.listener != null) {
            listener.onKeyReleased();
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // These calls do not check listener for null, so a listener must be set before touches
        // reach the view; every touch is consumed by returning true.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:

                // Taking focus here triggers onFocused through onFocusChanged before onPress is
                // called.
                requestFocus();
                listener.onPress(event.getRawX());
                break;
            case MotionEvent.ACTION_MOVE:
                listener.onDrag(this, event.getRawX());
                break;

            case MotionEvent.ACTION_UP:
                listener.onRelease(this);
                break;
            default:
                break;
        }
        return true;
    }

    public void setListener(MarkerListener listener) {
        this.listener = listener;
    }

    public static interface MarkerListener {
        public void onPress(float rawX);

        public void onDrag(MarkerView markerView, float rawX);

        public void onRelease(MarkerView markerView);

        public void onKeyReleased();

        public void onStepLeft(MarkerView markerView, int step);

        public void onStepRight(MarkerView markerView, int step);

        public void onFocused(MarkerView markerView);
    }
}
