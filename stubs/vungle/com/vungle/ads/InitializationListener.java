/*
 * Stand-in for the Vungle (Liftoff) ads SDK (not served here; ads are not rebuilt): told how
 * initialisation ended.
 */
package com.vungle.ads;

public interface InitializationListener {
    void onSuccess();

    void onError(VungleError error);
}
