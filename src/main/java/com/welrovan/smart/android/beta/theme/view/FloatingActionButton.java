/*
 * An ImageView drawn on an oval GradientDrawable, whose colour setColor changes. show and hide
 * switch the visibility, optionally with a 200 ms scale animation that grows from zero or shrinks
 * to zero.
 */
package com.welrovan.smart.android.beta.theme.view;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * A round button with an icon that can be shown and hidden with a scale animation.
 */
public class FloatingActionButton extends ImageView {

    private final GradientDrawable circle = new GradientDrawable();

    public FloatingActionButton(Context context) {
        this(context, null);
    }

    public FloatingActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        circle.setShape(GradientDrawable.OVAL);
        setBackground(circle);
        // The icon is centred at its own size, without scaling.
        setScaleType(ScaleType.CENTER);
        setClickable(true);
    }

    /** The colour of the circle behind the icon. */
    public void setColor(int color) {
        circle.setColor(color);
    }

    public void show(boolean animate) {
        setVisibility(VISIBLE);
        if (animate) {
            // The button starts at zero scale so it grows out from its centre.
            setScaleX(0f);
            setScaleY(0f);
            animate().scaleX(1f).scaleY(1f).setDuration(200).start();
        }
    }

    public void hide(boolean animate) {
        if (!animate) {
            setVisibility(GONE);
            return;
        }
        // The view becomes GONE only when the shrink finishes. Its scale is then reset to 1, so a
        // later show(false) appears full size.
        animate().scaleX(0f).scaleY(0f).setDuration(200).withEndAction(() -> {
            setVisibility(GONE);
            setScaleX(1f);
            setScaleY(1f);
        }).start();
    }
}
