/*
 * Lifecycle contract that both left-page variants implement, and callers invoke onCreate first,
 * since each implementation binds its child views there.
 */
package com.welrovan.smart.android.beta.widget;

import android.app.Activity;

import com.welrovan.smart.android.beta.settings.LauncherAction;

public interface IContentLeftPage {

    void destroy();

    boolean isGamePlaying();

    void onCreate(LauncherAction.LauncherGestureCallback launcherCallback);

    void onHide();

    void onResume();

    void onShow();

    void resetColor(Activity activity);

    void resetScroll();

    void resetWebView();

}
