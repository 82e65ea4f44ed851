/*
 * Builds a rounded dark TextView with the message and an optional icon before it, and shows it as
 * a short toast. Each setter returns the builder so calls chain; show builds and shows a new toast
 * each time it is called.
 */
package com.welrovan.smart.android.beta.wizard;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

/**
 * A toast with an optional icon before its message, shown at the bottom, the top or the centre.
 */
public class CustomToast {

    public static class Builder {
        private final Context mContext;
        private CharSequence mMessage;
        /**
         * 0, the default, leaves the message without an icon.
         */
        private int mIcon;
        /**
         * setTop and center replace this; the last call wins.
         */
        private int mGravity = Gravity.BOTTOM;

        public Builder(Context context) {
            mContext = context;
        }

        public Builder setMessage(int resId) {
            mMessage = mContext.getText(resId);
            return this;
        }

        public Builder setMessage(String message) {
            mMessage = message;
            return this;
        }

        public Builder setIcon(int resId) {
            mIcon = resId;
            return this;
        }

        public Builder setTop() {
            mGravity = Gravity.TOP;
            return this;
        }

        public Builder center() {
            mGravity = Gravity.CENTER;
            return this;
        }

        public Toast show() {
            // 12 dp, also used for the icon gap, the doubled corner radius and the edge offset.
            int padding = Math.round(12 * mContext.getResources().getDisplayMetrics().density);
            TextView view = new TextView(mContext);
            view.setText(mMessage);
            view.setTextColor(Color.WHITE);
            view.setGravity(Gravity.CENTER_VERTICAL);
            view.setPadding(padding, padding, padding, padding);
            view.setCompoundDrawablePadding(padding);
            // Relative, so the icon sits before the text: on the left, or on the right in
            // right-to-left layouts.
            view.setCompoundDrawablesRelativeWithIntrinsicBounds(mIcon, 0, 0, 0);
            GradientDrawable background = new GradientDrawable();
            background.setColor(0xE0303030);
            background.setCornerRadius(padding * 2);
            view.setBackground(background);
            Toast toast = new Toast(mContext);
            toast.setView(view);
            toast.setDuration(Toast.LENGTH_SHORT);
            // Top and bottom toasts sit six paddings from their edge, 144 pixels at density 2; a
            // centred one gets no offset.
            toast.setGravity(mGravity | Gravity.CENTER_HORIZONTAL, 0, mGravity == Gravity.CENTER ? 0 : padding * 6);
            toast.show();
            return toast;
        }
    }
}
