/*
 * Attaches its MultiTouchListener in the constructor, so every layout that declares this view gets
 * the gestures without code in the screen.
 */
package com.customImageView;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.thuytrinh.android.collageviews.MultiTouchListener;

/**
 * An ImageView that the user zooms and moves: one finger moves it, two fingers zoom and turn it.
 */
public class Best_Photo_ZoomableImageView extends ImageView {
    public Best_Photo_ZoomableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnTouchListener(new MultiTouchListener());
    }
}
