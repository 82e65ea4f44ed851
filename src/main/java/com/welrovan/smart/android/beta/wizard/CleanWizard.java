/*
 * Shows the boost result as a centred card inside the given container, dimming it, or as a top
 * toast when the container is not a ViewGroup. The card replaces whatever the container held and
 * is hidden again on a tap or after four seconds.
 */
package com.welrovan.smart.android.beta.wizard;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.welrovan.smart.android.beta.widget.R;

/**
 * The boost's full result: a card over the home screen, closed by a tap or after a few seconds.
 */
public class CleanWizard {

    private static final long RESULT_TIMEOUT = 4000;

    /** Without a container to show it in, the result is a toast. */
    public static void showBoostResult(Activity activity, View container, String result, boolean isAugment) {
        // Null fails this test too, so it also falls back to the toast.
        if (!(container instanceof ViewGroup)) {
            new CustomToast.Builder(activity).setMessage(result).setIcon(R.drawable.ic_cleaner_done).setTop().show();
            return;
        }
        ViewGroup frame = (ViewGroup) container;
        // 24 dp, used for the padding and the corner radius: 72 pixels at density 3.
        int padding = Math.round(24 * activity.getResources().getDisplayMetrics().density);
        TextView card = new TextView(activity);
        String title = activity.getString(isAugment ? R.string.boost_result_done : R.string.boost_result_optimized);
        // The title alone when the result is empty or the same as it; otherwise the title, a line
        // break and the result.
        card.setText(TextUtils.isEmpty(result) || title.equals(result) ? title : title + "\n" + result);
        card.setTextColor(Color.WHITE);
        card.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        card.setGravity(Gravity.CENTER);
        card.setPadding(padding, padding, padding, padding);
        card.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_cleaner_done, 0, 0);
        GradientDrawable background = new GradientDrawable();
        background.setColor(0xF0263238);
        background.setCornerRadius(padding);
        card.setBackground(background);
        frame.removeAllViews();
        frame.addView(card, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        // Half-transparent black behind the card.
        frame.setBackgroundColor(0x80000000);
        frame.setVisibility(View.VISIBLE);
        // Either a tap or the 4-second timer hides the frame.
        Runnable close = () -> frame.setVisibility(View.GONE);
        frame.setOnClickListener(v -> close.run());
        frame.postDelayed(close, RESULT_TIMEOUT);
    }
}
