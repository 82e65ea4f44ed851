package com.welrovan.smart.android.news;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An image button that scales out of sight and back, leaving its visibility as it is, so a
 * banner switched off (GONE) stays off.
 */
public class FloatingActionImage extends AppCompatImageView {

    public FloatingActionImage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void hide(boolean animate) {
        scaleTo(0f, animate);
    }

    public void show(boolean animate) {
        scaleTo(1f, animate);
    }

    private void scaleTo(float scale, boolean animate) {
        animate().cancel();
        if (animate) {
            animate().scaleX(scale).scaleY(scale).setDuration(200).start();
        } else {
            setScaleX(scale);
            setScaleY(scale);
        }
    }
}
