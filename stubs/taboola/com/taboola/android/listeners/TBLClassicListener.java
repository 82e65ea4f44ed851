/*
 * Stand-in for the Taboola SDK (not served here; content ads are not rebuilt): events of a classic
 * feed unit.
 */
package com.taboola.android.listeners;

public abstract class TBLClassicListener {

    /** Returns true to let the SDK open the clicked item itself. */
    public boolean onItemClick(String placementName, String itemId, String clickUrl, boolean isOrganic, String customData) {
        return true;
    }

    public void onUpdateContentCompleted() {
    }

    public void onAdReceiveSuccess() {
    }

    public void onAdReceiveFail(String error) {
    }

    public void onEvent(int actionType, String data) {
    }

    public void onTaboolaWidgetOnTop() {
    }

    public void onResize(int height) {
    }
}
