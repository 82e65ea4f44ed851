package com.welrovan.smart.androidx.callbacks;

/**
 * What the workspace tells the page of custom content on its left, and asks it.
 */
public interface CustomContentCallbacks {

    /** The page came into view; fromResume when the launcher came back on it. */
    void onShow(boolean fromResume);

    void onHide();

    /** 1 while the page is fully in view, 0 once it is out of view. */
    void onScrollProgressChanged(float progress);

    /** False while the page holds a gesture for itself, so the workspace must not scroll. */
    boolean isScrollingAllowed();
}
