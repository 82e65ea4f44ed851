/*
 * Hosts the settings screen. It applies a stored dark or light theme before inflating the layout
 * and adds the main settings fragment on first creation. Once the consent flow completes, it loads
 * a banner and an interstitial ad and asks for notification permission. Back presses, activity
 * results and permission results are routed to child fragments looked up by tag. The count field
 * and the isAdMobClosed flag are shared between back navigation, activity results and the
 * interstitial callbacks, so that every second qualifying event may show a loaded interstitial.
 */
package com.welrovan.smart.android.beta.settings.ui;

import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.akexorcist.localizationactivity.ui.LocalizationFragmentActivity;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.welrovan.smart.android.beta.SharedValues;
import com.welrovan.smart.android.beta.settings.AppSettings;
import com.welrovan.smart.android.beta.settings.ThemeSettings;
import com.welrovan.smart.android.beta.theme.utils.ThemeUtils;
import com.welrovan.smart.android.beta.utils.ConsentHelper;
import com.welrovan.smart.android.beta.utils.PermissionUtils;
import com.welrovan.smart.android.beta.utils.Tool;
import com.welrovan.smart.androidx.themepack.CustomIconUtils;

public class SettingsActivity extends LocalizationFragmentActivity {
    public static String EXTRA_ID = "_EXTRA_RESID";
    protected static final String TAG = "TAG";
    /**
     * Theme that was applied when this activity was created; onActivityResult compares it with
     * ThemeUtils.isDark to decide whether the activity must be recreated.
     */
    private static boolean isDark;
    private AdView mBannerAdmob;
    private InterstitialAd mInterstitialAdMob;
    /**
     * Set once an interstitial has been dismissed; from then on showInterstitials never shows
     * another ad in this activity instance.
     */
    private boolean isAdMobClosed = false;
    private FrameLayout bannerParentLayout;
    /**
     * Number of calls to maybeShowInterstitialAd; only even values trigger an attempt to show an
     * ad.
     */
    private int count = 0;

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {         // Respond to the action bar's Up/Home button
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The stored "dark" preference wins; CustomIconUtils.isDarkTheme is used only when no
        // value has been saved.
        ThemeUtils.isDark = getSharedPreferences("UserConfig", MODE_PRIVATE)
                .getBoolean("dark", CustomIconUtils.isDarkTheme(this));
        isDark = ThemeUtils.isDark;
        updateThemeMode(isDark);
        // Must run before super.onCreate and setContentView so the inflated views pick up the
        // chosen theme.
        setTheme(isDark ? com.welrovan.smart.android.beta.theme.R.style.LauncherSettings_Dark
                : com.welrovan.smart.android.beta.theme.R.style.LauncherSettings_Light);
        super.onCreate(savedInstanceState);
        setContentView(com.welrovan.smart.android.beta.widget.R.layout.activity_settings);

        AppSettings.get(getApplicationContext());
        // Theme settings are initialised only when none exist yet, so existing settings are not
        // overwritten.
        if (ThemeSettings.get() == null) {
            CustomIconUtils.initThemeSettings(this);
        }

        // Display the fragment as the main content
        if (savedInstanceState == null) {
            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            }
            final FragmentManager manager = getSupportFragmentManager();
            final FragmentTransaction transaction = manager.beginTransaction();
            transaction.add(com.welrovan.smart.android.beta.widget.R.id.content_settings, new SettingsFragment(), "tag_main");
            transaction.commit();

            CustomIconUtils.updateShared(this);
        }
        bannerParentLayout = findViewById(com.welrovan.smart.android.beta.widget.R.id.ad_parent);
        // Ads and the notification permission request only happen when the consent flow reports
        // completion; if it reports false, nothing is loaded.
        ConsentHelper.initConsentForm(this, (complete) -> {
            if (complete) {
                loadInterstitials();
                loadBanner();
                PermissionUtils.onApplyPostNotificationPermission(this);
            }
        });

    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onBackPressed() {
        // This local count shadows the ad counter field; it holds the back stack depth before the
        // pop.
        final int count = getSupportFragmentManager().getBackStackEntryCount();
        // Popping the last entry returns to the main settings page, so the title and Up button are
        // reset and an interstitial may be shown. For example, the first such return makes the
        // field count 1 and shows nothing, while the second makes it 2 and shows an ad if one is
        // loaded and the network is up.
        if (count == 1) {
            setTitle(com.welrovan.smart.android.beta.snakegame.R.string.title_cmm_setting);
            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            }
            maybeShowInterstitialAd();
        } else if (count > 1) {
            Fragment fragment = getSupportFragmentManager().findFragmentByTag("tag_hideapps");
            if (fragment != null) {
                fragment.onResume();
            }
            fragment = getSupportFragmentManager().findFragmentByTag("tag_hiddenapps");
            if (fragment instanceof HiddenAppsFragment) {
                ((HiddenAppsFragment) fragment).reload();
            }
            fragment = getSupportFragmentManager().findFragmentByTag("tag_search");
            if (fragment != null) {
                fragment.onResume();
            }
            fragment = getSupportFragmentManager().findFragmentByTag("tag_applocked");
            if (fragment instanceof LockedAppsFragment) {
                fragment.onResume();
            }
            fragment = getSupportFragmentManager().findFragmentByTag("tag_applock");
            if (fragment != null) {
                fragment.onResume();
            }

        }

        // Pops the back stack, or finishes the activity when the stack is empty.
        super.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 4390 comes back from a screen that can change the dark setting; the activity
        // recreates only if the theme actually changed. The early return keeps this result away
        // from the fragments.
        if (requestCode == 4390) {
            if (isDark != ThemeUtils.isDark) {
                recreate();
            }
            return;
        }

        // The permission fragment, when present, consumes every remaining result. The lock
        // fragment consumes a result only when its handler returns true.
        final PermissionsCheckFragment permissionFrag = getPermissionCheckFragment();

        if (null != permissionFrag) {
            permissionFrag.onActivityResultHandle(requestCode, resultCode, data);
            return;
        }

        final LockSettingFragment lockSettingsFrag = getLockSettingsFragment();
        if (null != lockSettingsFrag) {
            if (lockSettingsFrag.onActivityResultHandle(requestCode, resultCode, data)) {
                return;
            }
        }

        // Only request 51 counts toward the interstitial counter, and only when no fragment
        // consumed the result.
        if (requestCode == 51) {
            maybeShowInterstitialAd();
        }
    }

    /**
     * Returns null when no fragment has the tag or the tagged fragment is of another type.
     */
    LockSettingFragment getLockSettingsFragment() {
        final Fragment fragmentByTag = getSupportFragmentManager().findFragmentByTag("tag_lockscreen");
        if (fragmentByTag instanceof LockSettingFragment) {
            return (LockSettingFragment) fragmentByTag;
        }
        return null;
    }

    PermissionsCheckFragment getPermissionCheckFragment() {
        // Returns null when no fragment is registered under "tag_permission".
        return (PermissionsCheckFragment)getSupportFragmentManager().findFragmentByTag("tag_permission");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Unlike activity results, permission results are not consumed. PermissionUtils and every
        // present fragment all receive them.
        PermissionUtils.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
        final LockSettingFragment lockSettingsFragment = getLockSettingsFragment();
        if (null != lockSettingsFragment) {
            lockSettingsFragment.onRequestPermissionsResultHandle(requestCode, permissions, grantResults);
        }
        final PermissionsCheckFragment permissionsCheckFragment = getPermissionCheckFragment();
        if (null != permissionsCheckFragment) {
            permissionsCheckFragment.onRequestPermissionsResultHandle(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the banner, if any, when the screen is destroyed.
        destroyAd();
    }

    private void maybeShowInterstitialAd() {
        count++;
        // Shows an ad on every second call, and only when a network is available. Calls 1 and 3 do
        // nothing, while calls 2 and 4 attempt showInterstitials.
        if (count % 2 == 0 && Tool.isNetworkAvailable(this))
            showInterstitials();
    }

    private void loadBanner() {
        // Clears any earlier banner so a repeated call does not stack several ad views.
        bannerParentLayout.removeAllViews();
        if (SharedValues.SHOW_ADMOB()) {
            try {
                mBannerAdmob = new AdView(this);
                // 4 dp of padding is applied on every side; getAdSize subtracts it twice from the
                // screen width.
                int padding = dpToPx(4);
                AdSize adSize = getAdSize(padding);
                mBannerAdmob.setAdSize(adSize);
                mBannerAdmob.setAdUnitId("YOUR_ADMOB_BANNER_UNIT_ID");
                bannerParentLayout.setPadding(padding, padding, padding, padding);
                //Add the AdView to the view hierarchy. The view will have no size until the ad is loaded.
                bannerParentLayout.addView(mBannerAdmob, new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        Gravity.CENTER_HORIZONTAL));

                mBannerAdmob.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        super.onAdLoaded();
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError error) {
                        super.onAdFailedToLoad(error);
                        // On failure the banner is removed and destroyed on the UI thread. Nulling
                        // the field makes destroyAd skip it later.
                        runOnUiThread(() -> {
                            bannerParentLayout.removeAllViews();
                            if (mBannerAdmob != null)
                                mBannerAdmob.destroy();
                            mBannerAdmob = null;
                        });
                    }
                });

                mBannerAdmob.loadAd(new AdRequest.Builder().build());
                //Start loading the ad in the background.
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    private void loadInterstitials() {
        // Loading also requires approval from ThemesActivity's companion, which is told of each
        // load success or failure.
        if (SharedValues.SHOW_ADMOB() && ThemesActivity.Companion.shouldLoadAdMobInterstitial()) {
            InterstitialAd.load(this,"YOUR_ADMOB_INTERSTITIAL_UNIT_ID", new AdRequest.Builder().build(), new InterstitialAdLoadCallback() {
                @Override
                public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                    super.onAdLoaded(interstitialAd);
                    mInterstitialAdMob = interstitialAd;
                    mInterstitialAdMob.setFullScreenContentCallback(new FullScreenContentCallback(){
                        @Override
                        public void onAdDismissedFullScreenContent() {
                            super.onAdDismissedFullScreenContent();
                            // After dismissal the ad reference is dropped and the flag is set;
                            // nothing here loads a replacement.
                            isAdMobClosed = true;
                            mInterstitialAdMob = null;
                        }
                    });
                    ThemesActivity.Companion.setAdMobInterstitialLoaded();
                }

                @Override
                public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                    super.onAdFailedToLoad(loadAdError);
                    ThemesActivity.Companion.setAdMobInterstitialError();
                    runOnUiThread(() -> {

                    });
                }
            });
        }
    }

    private boolean showInterstitials() {
        // Shows the ad only if it has loaded and no interstitial has been dismissed yet; the
        // result reports whether it was shown.
        if (!isAdMobClosed && mInterstitialAdMob != null) {
            mInterstitialAdMob.show(this);
            return true;
        }
        return false;
    }

    private void destroyAd() {
        if (mBannerAdmob != null) {
            mBannerAdmob.destroy();
        }
    }

    private AdSize getAdSize(int padding) {
        // Determine the screen width (less decorations) to use for the ad width.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float density = outMetrics.density;

        // For example, a 1080 px wide screen at density 2.625 gets padding dpToPx(4) = 11 px. That
        // gives 1080 − 22 = 1058 px, or 403 dp after the truncating division below.
        float adWidthPixels = outMetrics.widthPixels - padding*2;

        // You can also pass your selected width here in dp.
        int adWidth = (int) (adWidthPixels / density);


        // Get adaptive ad size and return for setting on the ad view.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    private int dpToPx(int dp) {
        float density = getResources().getDisplayMetrics().density;
        // Rounds to the nearest pixel, so 4 dp at density 2.625 gives 10.5, which becomes 11 px.
        return Math.round(dp * density);
    }
}
