/*
 * Stand-in for the InMobi ads SDK (not served here; ads are not rebuilt): told when initialisation
 * ends, with the error or null.
 */
package com.inmobi.sdk;

public interface SdkInitializationListener {
    void onInitializationComplete(Error error);
}
