package com.welrovan.smart.android.beta.widget;

import android.content.Context;
import android.widget.FrameLayout;

import com.google.android.gms.ads.nativead.NativeAd;

/**
 * Holds a loaded native ad while it is shown; destroyNativeAd releases it.
 */
public class AdMobNativeLayout extends FrameLayout {

    private NativeAd mNativeAd;

    public AdMobNativeLayout(Context context) {
        super(context);
    }

    public void setNativeAd(NativeAd nativeAd) {
        mNativeAd = nativeAd;
    }

    public void destroyNativeAd() {
        if (mNativeAd != null) {
            mNativeAd.destroy();
            mNativeAd = null;
        }
    }
}
