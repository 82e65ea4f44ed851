package com.welrovan.smart.androidx.search;

import android.content.Context;
import android.util.AttributeSet;

import com.android.launcher3.Launcher;

/**
 * The home screen's search, placed in the launcher window (R.id.search_view).
 */
public class LauncherSearchContainerView extends ActivitySearchContainerView<Launcher> {

    public LauncherSearchContainerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
