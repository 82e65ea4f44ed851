/*
 * Draws the used share of memory as a clockwise ring with its percentage, unless setTextDisable
 * turned the text off. update rereads that share and redraws; the constructor and the end of each
 * boost call it. boost takes a snapshot of free memory, kills background processes, then drives
 * mRotation with a ValueAnimator. When the animation ends it clears mBoosting, rereads memory and
 * hands the listener a finished message built from the difference.
 */
package com.welrovan.smart.android.beta.booster;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.welrovan.smart.android.beta.widget.R;

/**
 * The lock's memory booster: a ring of the memory in use. A boost ends the background processes
 * of the installed apps, spins the ring for five seconds and then reports the memory it freed.
 */
public class BoosterViewLock extends View {
    public interface OnBoostListener {
        void onBoosted(String result);
    }

    private static final long BOOST_TIME = 5000;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mOval = new RectF();
    /**
     * Fraction of memory in use, from 0 to 1. With 4096 MB total and 1024 MB available it is 0.75,
     * drawn as a 270 degree arc labelled "75%".
     */
    private float mUsed;
    private float mRotation;
    private boolean mShowText = true;
    private boolean mBoosting;

    public BoosterViewLock(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setColor(Color.WHITE);
        update();
    }

    public void setTextDisable() {
        mShowText = false;
        invalidate();
    }

    /** Reads the share of memory in use again. */
    public void update() {
        ActivityManager.MemoryInfo info = getMemoryInfo();
        // When no total is reported the share stays 0 instead of dividing by zero.
        mUsed = info.totalMem > 0 ? 1 - (float) info.availMem / info.totalMem : 0;
        invalidate();
    }

    /** False while a boost is still running. */
    public boolean boost(final OnBoostListener listener) {
        if (mBoosting) return false;
        mBoosting = true;
        // Free memory before anything is killed; the message reports the gain over this after the
        // spin.
        final long before = getMemoryInfo().availMem;
        ActivityManager am = (ActivityManager) getContext().getSystemService(Context.ACTIVITY_SERVICE);
        Intent launchable = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        for (ResolveInfo info : getContext().getPackageManager().queryIntentActivities(launchable, 0)) {
            String packageName = info.activityInfo.packageName;
            // Only packages with a launcher activity are touched, and this app's own package is
            // skipped.
            if (!packageName.equals(getContext().getPackageName())) am.killBackgroundProcesses(packageName);
        }
        // 1800 degrees over 5000 ms turns the arc five full times, once a second.
        ValueAnimator spin = ValueAnimator.ofFloat(0, 360 * 5).setDuration(BOOST_TIME);
        spin.addUpdateListener(a -> {
            mRotation = (float) a.getAnimatedValue();
            invalidate();
        });
        spin.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Cleared before the listener runs, so the listener may start another boost.
                mBoosting = false;
                mRotation = 0;
                update();
                // A drop in free memory clamps to 0, and integer division drops partial megabytes.
                // A gain of 157286400 bytes gives 150, while anything under 1 MB gives 0 and the
                // optimized message.
                long freedMb = Math.max(0, getMemoryInfo().availMem - before) / (1024 * 1024);
                listener.onBoosted(freedMb > 0 ? getContext().getString(R.string.boost_result, freedMb)
                        : getContext().getString(R.string.boost_result_optimized));
            }
        });
        spin.start();
        return true;
    }

    private ActivityManager.MemoryInfo getMemoryInfo() {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        ((ActivityManager) getContext().getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(info);
        return info;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float stroke = getWidth() / 10f;
        // The oval is inset by a whole stroke width, a tenth of the view's width. The stroke is
        // centred on the oval, so half a stroke of margin stays around the ring.
        mOval.set(stroke, stroke, getWidth() - stroke, getHeight() - stroke);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(stroke);
        canvas.drawArc(mOval, mRotation - 90, mUsed * 360, false, mPaint);
        if (!mShowText) return;
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setTextSize(getHeight() / 4f);
        mPaint.setTextAlign(Paint.Align.CENTER);
        // drawText puts the baseline at y, so moving it down by a third of the text size roughly
        // centres the digits.
        canvas.drawText(Math.round(mUsed * 100) + "%", getWidth() / 2f, getHeight() / 2f + mPaint.getTextSize() / 3, mPaint);
    }
}
