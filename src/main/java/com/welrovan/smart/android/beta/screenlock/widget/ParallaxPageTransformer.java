package com.welrovan.smart.android.beta.screenlock.widget;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * Pages leaving or entering move at half the finger's speed.
 */
public class ParallaxPageTransformer implements ViewPager.PageTransformer {
    @Override
    public void transformPage(View page, float position) {
        float offset = Math.max(-1, Math.min(1, position));
        page.setTranslationX(-offset * page.getWidth() / 2);
    }
}
