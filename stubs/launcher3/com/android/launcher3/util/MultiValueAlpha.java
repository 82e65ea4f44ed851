// Plain stand-in for Launcher3's MultiValueAlpha, written for this project: a view's alpha as the product of slots.
package com.android.launcher3.util;

import android.view.View;

import com.android.launcher3.LauncherAnimUtils;

public class MultiValueAlpha extends MultiPropertyFactory<View> {

    private boolean mUpdateVisibility;

    public MultiValueAlpha(View view, int size) {
        super(view, LauncherAnimUtils.VIEW_ALPHA, size, (a, b) -> a * b, 1f);
    }

    /** When set, the view is also made INVISIBLE at alpha 0 and VISIBLE above it. */
    public void setUpdateVisibility(boolean updateVisibility) {
        mUpdateVisibility = updateVisibility;
    }

    @Override
    protected void apply(float value) {
        super.apply(value);
        if (mUpdateVisibility) mTarget.setVisibility(value > 0 ? View.VISIBLE : View.INVISIBLE);
    }
}
