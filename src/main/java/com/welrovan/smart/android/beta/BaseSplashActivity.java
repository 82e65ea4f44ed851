package com.welrovan.smart.android.beta;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ImageView;

import com.welrovan.smart.android.beta.settings.AppSettings;
import com.welrovan.smart.android.beta.theme.utils.ThemeUtils;
import com.welrovan.smart.android.beta.utils.SplashThemeUtils;
import com.welrovan.smart.androidx.utils.AnimateBitmap;

/**
 * The splash screen's frame: the logo animation, after which openApplyActivity applies the theme
 * package (the queued one, or one a theme app sent the user here from) or the default one.
 */
public abstract class BaseSplashActivity extends Activity {

    /** The theme package to apply; null or empty for this app's own. */
    protected String themePackage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppSettings.init(getApplicationContext());
        setContentView(com.welrovan.smart.android.beta.widget.R.layout.activity_splash);
        themePackage = ThemeUtils.get().getQueuePackage(this);
        onInit();
        SplashThemeUtils.INSTANCE.onInit(this);
        startAnimate();
    }

    protected void onInit() {
    }

    protected void startAnimate() {
        AnimateBitmap animation = new AnimateBitmap(this, findViewById(R.id.splash_image), 67, 35);
        animation.setOnAnimationEndListener(() -> {
            openApplyActivity();
            return kotlin.Unit.INSTANCE;
        });
        animation.start();
    }

    protected abstract void openApplyActivity();
}
