/*
 * Stand-in for the Taboola SDK (not served here; content ads are not rebuilt): a feed unit that
 * shows nothing. Fetching or updating finds no items and reports it as an empty feed does: the
 * receive fails and the unit keeps no height.
 */
package com.taboola.android;

import android.content.Context;
import android.widget.FrameLayout;

import com.taboola.android.listeners.TBLClassicListener;

import java.util.HashMap;

public class TBLClassicUnit extends FrameLayout {

    private TBLClassicListener listener;

    TBLClassicUnit(Context context, TBLClassicListener listener) {
        super(context);
        this.listener = listener;
    }

    public void setProgressBarEnabled(boolean enabled) {
    }

    public void setProgressBarDuration(float seconds) {
    }

    public void setProgressBarColor(int color) {
    }

    public void setUnitExtraProperties(HashMap<String, String> properties) {
    }

    public void fetchContent() {
        post(() -> {
            if (listener != null) listener.onAdReceiveFail("NO_ITEMS");
        });
    }

    public void updateContent() {
        post(() -> {
            if (listener == null) return;
            listener.onAdReceiveFail("NO_ITEMS");
            listener.onUpdateContentCompleted();
        });
    }

    public void clear() {
        removeAllViews();
    }

    public void onDestroy() {
        listener = null;
        removeAllViews();
    }
}
