/*
 * Slides the last child, the panel, by translation: an offset from 0 to 1 sets how far it sits
 * below its laid-out place. expandPane and collapsePane animate the offset, passing through
 * DRAGGING to EXPANDED or COLLAPSED, and listeners hear each step and each state change. Layout
 * reapplies the current offset.
 */
package com.welrovan.smart.android.beta.widget.slidinguppanel;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * A frame whose last child is a panel that slides up from the bottom. Collapsed, only the panel's
 * first child (its handle row) shows; expanded, the whole panel. While expanded, a tap above the
 * panel goes to the fade click listener.
 */
public class SlidingUpPanelLayout extends FrameLayout {
    private final List<PanelSlideListener> mListeners = new ArrayList<>();
    private OnClickListener mFadeOnClickListener;
    private PanelState mState = PanelState.COLLAPSED;
    private float mSlideOffset;
    /**
     * The running slide, if any; null once it has ended.
     */
    private ValueAnimator mAnimator;

    public SlidingUpPanelLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setFadeOnClickListener(OnClickListener listener) {
        mFadeOnClickListener = listener;
    }

    public void addPanelSlideListener(PanelSlideListener listener) {
        mListeners.add(listener);
    }

    public boolean isExpanded() {
        return mState == PanelState.EXPANDED;
    }

    public void expandPane() {
        slideTo(1);
    }

    public void collapsePane() {
        slideTo(0);
    }

    private View getPanel() {
        return getChildAt(getChildCount() - 1);
    }

    private void slideTo(float target) {
        if (mAnimator != null) mAnimator.cancel();
        setState(PanelState.DRAGGING);
        // Starting from the present offset lets a slide turn round midway without a jump; each
        // lasts 250 ms.
        final ValueAnimator animator = ValueAnimator.ofFloat(mSlideOffset, target).setDuration(250);
        animator.addUpdateListener(a -> applyOffset((float) a.getAnimatedValue()));
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // An end callback acts only while its animator is still the current one.
                if (mAnimator != animator) return;
                mAnimator = null;
                setState(target == 1 ? PanelState.EXPANDED : PanelState.COLLAPSED);
            }
        });
        mAnimator = animator;
        animator.start();
    }

    private void setState(PanelState state) {
        // Listeners hear only real changes of state.
        if (state == mState) return;
        PanelState previous = mState;
        mState = state;
        for (PanelSlideListener listener : mListeners) listener.onPanelStateChanged(getPanel(), previous, state);
    }

    private void applyOffset(float offset) {
        mSlideOffset = offset;
        View panel = getPanel();
        View handle = ((ViewGroup) panel).getChildAt(0);
        // With a panel of 600 and a handle of 100 pixels, offset 0 moves it down 500 so only the
        // handle shows, 0.5 moves it 250, and 1 shows it whole; the panel must be a ViewGroup
        // whose first child is the handle.
        panel.setTranslationY((panel.getHeight() - handle.getHeight()) * (1 - offset));
        for (PanelSlideListener listener : mListeners) listener.onPanelSlide(panel, offset);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The translation is worked out from heights, so it is redone after each layout to keep
        // the collapsed handle in view.
        applyOffset(mSlideOffset);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // getY includes the translation, so while expanded only touches above the panel's visible
        // top are taken.
        return isExpanded() && ev.getY() < getPanel().getY();
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_UP && mFadeOnClickListener != null) {
            mFadeOnClickListener.onClick(this);
        }
        // Returning true keeps the gesture coming so that its ACTION_UP reaches the fade listener.
        return true;
    }
}
