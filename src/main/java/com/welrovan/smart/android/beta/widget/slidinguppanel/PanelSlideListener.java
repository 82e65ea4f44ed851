/*
 * Callbacks from SlidingUpPanelLayout on each offset step and each real change of state.
 */
package com.welrovan.smart.android.beta.widget.slidinguppanel;

import android.view.View;

public interface PanelSlideListener {
    /** slideOffset runs from 0 (collapsed) to 1 (expanded). */
    void onPanelSlide(View panel, float slideOffset);

    void onPanelStateChanged(View panel, PanelState previousState, PanelState newState);
}
