package com.welrovan.smart.android.beta;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.welrovan.smart.android.beta.lock.pattern.LockPatternView;

/** Input for the lock layouts, as a finger gives it. */
public class TestInput {

    /** Taps the keypad keys that show these digits. */
    public static void type(View keypad, String digits) {
        for (char digit : digits.toCharArray()) {
            find(keypad, String.valueOf(digit)).performClick();
        }
    }

    private static View find(View view, String text) {
        if (view instanceof Button && text.contentEquals(((Button) view).getText())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Draws through the dots given as row * 3 + column on the pattern layout's grid. */
    public static void draw(View patternLayout, int... dots) {
        LockPatternView grid = (LockPatternView) ((ViewGroup) patternLayout).getChildAt(1);
        float cell = grid.getWidth() / 3f;
        long now = SystemClock.uptimeMillis();
        for (int i = 0; i <= dots.length; i++) {
            int dot = dots[Math.min(i, dots.length - 1)];
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == dots.length ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            grid.dispatchTouchEvent(MotionEvent.obtain(now, now, action, (dot % 3 + 0.5f) * cell, (dot / 3 + 0.5f) * cell, 0));
        }
    }
}
