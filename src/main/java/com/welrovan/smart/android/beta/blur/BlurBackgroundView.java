package com.welrovan.smart.android.beta.blur;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

/**
 * A blurred picture over the whole view, faded in by the progress: 0 hides it, 1 shows it fully.
 * The blur comes from drawing a much smaller copy of the picture stretched, with filtering.
 */
public class BlurBackgroundView extends View {

    private static final int BLUR_SCALE = 16;

    private final Paint mPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Rect mBounds = new Rect();
    private Bitmap mBlurred;

    public BlurBackgroundView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setAlpha(0);
    }

    public void setProgress(float progress) {
        setAlpha(progress);
    }

    public void setBitmap(Bitmap source) {
        mBlurred = source == null ? null : Bitmap.createScaledBitmap(source,
                Math.max(1, source.getWidth() / BLUR_SCALE), Math.max(1, source.getHeight() / BLUR_SCALE), true);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mBlurred == null) return;
        mBounds.set(0, 0, getWidth(), getHeight());
        canvas.drawBitmap(mBlurred, null, mBounds, mPaint);
    }
}
