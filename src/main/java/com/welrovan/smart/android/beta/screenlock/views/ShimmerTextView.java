/*
 * Paints the text with a gradient shader and slides the shader across the view on a repeating
 * animator, so a light band passes over the letters.
 */
package com.welrovan.smart.android.beta.screenlock.views;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Text with a bright band that sweeps across it again and again while started.
 */
public class ShimmerTextView extends TextView {
    private final Matrix mMatrix = new Matrix();
    /**
     * The value is a multiple of the view width. From -1 to 2 the band starts off the left edge,
     * crosses the text and leaves past the right edge before repeating.
     */
    private final ValueAnimator mAnimator = ValueAnimator.ofFloat(-1f, 2f);

    public ShimmerTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mAnimator.setDuration(2000);
        mAnimator.setRepeatCount(ValueAnimator.INFINITE);
        mAnimator.addUpdateListener(animation -> {
            mMatrix.setTranslate((float) animation.getAnimatedValue() * getWidth(), 0);
            // No shader exists until the first size change, so frames before then only redraw.
            if (getPaint().getShader() != null) getPaint().getShader().setLocalMatrix(mMatrix);
            invalidate();
        });
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        int color = getCurrentTextColor();
        // The white band is a third of the width wide, and CLAMP paints the text colour on both
        // sides of it. The colour is read here, so a later text colour change shows only after the
        // next size change.
        getPaint().setShader(new LinearGradient(-w / 3f, 0, 0, 0, new int[]{color, Color.WHITE, color},
                null, Shader.TileMode.CLAMP));
    }

    public void start() {
        // Calling start while the sweep runs does not restart it.
        if (!mAnimator.isStarted()) mAnimator.start();
    }

    public void stop() {
        mAnimator.cancel();
    }
}
