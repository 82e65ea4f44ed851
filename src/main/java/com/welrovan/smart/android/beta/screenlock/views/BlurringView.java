package com.welrovan.smart.android.beta.screenlock.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws a blurred copy of the lock wallpaper while blur is on: the bitmap is shrunk to a small
 * fraction and stretched back with filtering, which smooths away its detail.
 */
public class BlurringView extends View {
    private static final int DOWN_SCALE = 16;
    private final Paint mPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Rect mBounds = new Rect();
    private Bitmap mBlurred;
    private boolean mBlurEnabled;

    public BlurringView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBlurredView(Bitmap bitmap) {
        mBlurred = Bitmap.createScaledBitmap(bitmap, Math.max(1, bitmap.getWidth() / DOWN_SCALE),
                Math.max(1, bitmap.getHeight() / DOWN_SCALE), true);
        invalidate();
    }

    public void setBlurEnabled(boolean enabled) {
        mBlurEnabled = enabled;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!mBlurEnabled || mBlurred == null) return;
        mBounds.set(0, 0, getWidth(), getHeight());
        canvas.drawBitmap(mBlurred, null, mBounds, mPaint);
    }
}
