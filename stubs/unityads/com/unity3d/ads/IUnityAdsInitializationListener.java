/*
 * Stand-in for the Unity Ads SDK (not served here; ads are not rebuilt): told how initialisation
 * ended.
 */
package com.unity3d.ads;

public interface IUnityAdsInitializationListener {
    void onInitializationComplete();

    void onInitializationFailed(UnityAds.UnityAdsInitializationError error, String message);
}
