/*
 * Root of the lock view, inflated from the lock layout. setListener turns the avatar into a
 * slider: it follows the finger rightward along the bar, and on release it either unlocks with
 * launch or springs back to the start.
 */
package com.welrovan.smart.android.beta.screenlock.locker;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.welrovan.smart.android.beta.widget.R;

/**
 * The root of the lock view. Without a passcode or pattern the avatar on the slide bar unlocks
 * when it is dragged more than half way along the bar.
 */
public class ServiceLayout extends FrameLayout {

    public ServiceLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public static ServiceLayout getView(Context context) {
        return (ServiceLayout) LayoutInflater.from(context).inflate(R.layout.lock_screen, null);
    }

    @SuppressLint("ClickableViewAccessibility")
    public void setListener(ScreenLockImpl lock) {
        final View avatar = findViewById(R.id.image_avatar1);
        final View bar = findViewById(R.id.slide_lock_bg);
        avatar.setOnTouchListener(new OnTouchListener() {
            private float startX;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Measured from the press point and floored at 0, so dragging left never moves the
                // avatar. It is computed before the switch, so on ACTION_DOWN it uses the previous
                // start and goes unused.
                float dx = Math.max(0, event.getRawX() - startX);
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        startX = event.getRawX();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // Keeps the avatar inside the bar: with a 600 px bar and a 100 px avatar
                        // it stops at 500.
                        v.setTranslationX(Math.min(dx, Math.max(0, bar.getWidth() - v.getWidth())));
                        break;
                    case MotionEvent.ACTION_UP:
                        // Compares the finger's travel, not the clamped offset: on that 600 px
                        // bar, releasing after 301 px unlocks.
                        if (dx > bar.getWidth() / 2f) lock.onStop(true);
                        v.animate().translationX(0);
                        break;
                    default:
                        // A cancel or any other event ending the gesture snaps the avatar back
                        // without unlocking.
                        v.animate().translationX(0);
                }
                // Consuming every event, ACTION_DOWN included, is what gives the avatar the moves
                // and the release that follow.
                return true;
            }
        });
    }
}
