// Plain stand-in for Launcher3's PageIndicatorDots, written for this project: one dot per workspace page, the
// current one filled.
package com.android.launcher3.pageindicators;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class PageIndicatorDots extends View {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int mCount;
    private int mActive;

    public PageIndicatorDots(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setColor(Color.WHITE);
    }

    /**
     * Stands in for Launcher3's setMarkersCount and setActiveMarker; here the filled dot jumps to
     * the new page with no animation.
     */
    public void setPages(int count, int active) {
        mCount = count;
        mActive = active;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float radius = getHeight() / 4f;
        float step = radius * 4;
        float x = (getWidth() - step * (mCount - 1)) / 2f;
        for (int i = 0; i < mCount; i++, x += step) {
            mPaint.setStyle(i == mActive ? Paint.Style.FILL : Paint.Style.STROKE);
            canvas.drawCircle(x, getHeight() / 2f, radius, mPaint);
        }
    }
}
