/*
 * States of the sliding panel; DRAGGING lasts while it animates.
 */
package com.welrovan.smart.android.beta.widget.slidinguppanel;

public enum PanelState {EXPANDED, COLLAPSED, DRAGGING}
