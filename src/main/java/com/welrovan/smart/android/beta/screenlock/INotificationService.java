package com.welrovan.smart.android.beta.screenlock;

/**
 * What the lock screen asks of the service that shows it when no notification listener is
 * connected.
 */
public interface INotificationService {
    /** Has the current notifications delivered again. */
    void onUpdateAll();

    /** Clears every notification that can be cleared. */
    void onClearAll();
}
