/*
 * Shows the current time and date in two text views of a lock view and keeps them current. onInit
 * finds the views, colours them from the lock pack and registers. register refreshes at once, then
 * listens for the minute tick and for clock or time-zone changes, each of which calls update.
 * unRegister stops listening, and mRegistered lets both be called repeatedly in any order.
 */
package com.welrovan.smart.android.beta.screenlock.locker;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.TextView;

import com.welrovan.smart.android.beta.theme.LockInterface;
import com.welrovan.smart.android.beta.widget.R;

import java.util.Date;

/**
 * The time and date of the lock's main page, kept current by the time broadcasts while the
 * screen is on.
 */
public class DynamicHandler {
    private TextView mTime;
    private TextView mDate;
    private boolean mRegistered;

    private final BroadcastReceiver mTimeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            update(context);
        }
    };

    public void onInit(Context context, View view, LockInterface lp) {
        mTime = view.findViewById(R.id.lock_time);
        mDate = view.findViewById(R.id.lock_date);
        if (lp != null) {
            int color = lp.getColor("lock_text", Color.WHITE);
            mTime.setTextColor(color);
            mDate.setTextColor(color);
        }
        register(context);
    }

    /**
     * Refreshes before the guard, so a repeat call brings the text up to date without registering
     * twice.
     */
    public void register(Context context) {
        update(context);
        if (mRegistered) return;
        IntentFilter filter = new IntentFilter(Intent.ACTION_TIME_TICK);
        filter.addAction(Intent.ACTION_TIME_CHANGED);
        filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
        context.registerReceiver(mTimeReceiver, filter);
        mRegistered = true;
    }

    public void unRegister(Context context) {
        // Unregistering a receiver that is not registered throws IllegalArgumentException, hence
        // the flag check.
        if (!mRegistered) return;
        context.unregisterReceiver(mTimeReceiver);
        mRegistered = false;
    }

    private void update(Context context) {
        // Before onInit has found the views there is nothing to write to.
        if (mTime == null) return;
        Date now = new Date();
        // The time follows the system's 12- or 24-hour setting, while the date pattern is fixed:
        // full weekday, full month name, then day number.
        mTime.setText(DateFormat.getTimeFormat(context).format(now));
        mDate.setText(DateFormat.format("EEEE, MMMM d", now));
    }
}
