package com.thuytrinh.android.collageviews;

import android.view.MotionEvent;
import android.view.View;

/**
 * Small working replacement for the collage-views touch listener: one finger moves the view, two
 * fingers scale and rotate it.
 */
public class MultiTouchListener implements View.OnTouchListener {
    private float lastX, lastY, lastSpan, lastAngle;

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Screen coordinates, as the view's own move under the fingers. A finger that lifts is
        // left out, so the gesture goes on from the remaining one without a jump.
        int up = event.getActionMasked() == MotionEvent.ACTION_POINTER_UP ? event.getActionIndex() : -1;
        int first = up == 0 ? 1 : 0, second = up == 1 ? 2 : 1;
        float x = event.getRawX(first), y = event.getRawY(first), span = 0, angle = 0;
        if (second < event.getPointerCount()) {
            float dx = event.getRawX(second) - x, dy = event.getRawY(second) - y;
            span = (float) Math.hypot(dx, dy);
            angle = (float) Math.toDegrees(Math.atan2(dy, dx));
        }
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            view.setTranslationX(view.getTranslationX() + x - lastX);
            view.setTranslationY(view.getTranslationY() + y - lastY);
            if (span > 0 && lastSpan > 0) {
                // Scale is not clamped here, unlike the library listener, which keeps it between a
                // minimum and a maximum.
                view.setScaleX(view.getScaleX() * span / lastSpan);
                view.setScaleY(view.getScaleX());
                view.setRotation(view.getRotation() + angle - lastAngle);
            }
        }
        lastX = x;
        lastY = y;
        lastSpan = span;
        lastAngle = angle;
        return true;
    }
}
