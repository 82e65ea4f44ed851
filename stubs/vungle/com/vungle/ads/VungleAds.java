/*
 * Stand-in for the Vungle (Liftoff) ads SDK (not served here; ads are not rebuilt): initialisation
 * succeeds, its listener is called on the main thread.
 */
package com.vungle.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class VungleAds {

    public static void init(Context context, String appId, InitializationListener listener) {
        new Handler(Looper.getMainLooper()).post(listener::onSuccess);
    }
}
