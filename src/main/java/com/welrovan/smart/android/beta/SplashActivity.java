/*
 * Runs the end of the splash flow. startAnimate is held back while a referrer theme package is
 * still loading, with a loader shown, and onSuccessLoadingPackage releases it; the two boolean
 * fields carry that hand-off. openApplyActivity either passes a chosen theme package and type to
 * ApplyThemeActivity, or sets the app's own package as icon pack on an IO thread and calls apply.
 * On a first launch apply installs the icon pack on a new looper thread, then onFinish picks the
 * intro screen or open. Otherwise apply goes straight to open, which records that setup is done,
 * starts the home activity and finishes.
 */
package com.welrovan.smart.android.beta;

import android.content.ComponentName;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import com.android.launcher3.LauncherAppState;
import com.android.launcher3.util.Executors;
import com.android.launcher3.util.LooperExecutor;
import com.welrovan.smart.android.beta.intro.IntroLayout;
import com.welrovan.smart.android.beta.settings.AppSettings;
import com.welrovan.smart.android.beta.theme.api.AppExecutors;
import com.welrovan.smart.android.beta.utils.SplashThemeUtils;
import com.welrovan.smart.androidx.CMMAppFilter;
import com.welrovan.smart.androidx.themepack.CustomIconUtils;

public class SplashActivity extends BaseSplashActivity {

    /**
     * Key in the private "com.welrovan.smart.android.beta.prefs" file; when absent, the intro
     * counts as not dismissed.
     */
    public static final String INTRO_SCREEN_DISMISSED = "launcher.intro_screen_dismissed";

    /**
     * While true, startAnimate defers the base animation; onSuccessLoadingPackage sets it back to
     * false.
     */
    public boolean isLoadingReferrerPackage = false;

    /**
     * True once a startAnimate call has been deferred. It keeps the loader from being added twice
     * and lets onSuccessLoadingPackage start the deferred animation once.
     */
    private boolean awaitingLoadingPackageToAnimate = false;
    /**
     * Sent as the "type" extra to ApplyThemeActivity; stays "package" unless a non-null loaded
     * package replaces it.
     */
    private String themeType = "package";

    @Override
    protected void onInit() {
        CMMAppFilter.checkClearPrevPref(getApplicationContext());
    }

    /**
     * Ends a referrer load. A null packageName keeps the current theme package and type but still
     * releases a deferred animation.
     */
    public void onSuccessLoadingPackage(String packageName, String themeType) {
        if (packageName != null) {
            Log.d("Splash", "Theme Loaded:=>" + packageName);
            this.themePackage = packageName;
            this.themeType = themeType;
        }

        // Cleared before the deferred check, so any later startAnimate call runs at once instead
        // of deferring again.
        isLoadingReferrerPackage = false;
        if (awaitingLoadingPackageToAnimate) {
            awaitingLoadingPackageToAnimate = false;
            super.startAnimate();
        }
    }

    /**
     * Replaces the overlay's contents with a centred loading layout. Any exception from the lookup
     * or the inflation is swallowed, so the deferral still goes on without a loader.
     */
    public void addLoader() {
        try {
            FrameLayout overlay = findViewById(com.welrovan.smart.android.beta.widget.R.id.overlay);
            overlay.removeAllViews();
            overlay.setVisibility(View.VISIBLE);
            overlay.addView(getLayoutInflater().inflate(
                    com.welrovan.smart.android.beta.dytheme.R.layout.adapter_item_dyloading_center, overlay,
                    false));
        } catch (Exception e) {
        }
    }

    @Override
    protected void startAnimate() {
        if (isLoadingReferrerPackage) {
            // First deferred call adds the loader; a second call before loading ends sees the flag
            // already set and adds nothing.
            if (!awaitingLoadingPackageToAnimate) {
                addLoader();
            }
            awaitingLoadingPackageToAnimate = true;
            return;
        }

        // Cleared so that a later onSuccessLoadingPackage does not start the base animation a
        // second time.
        awaitingLoadingPackageToAnimate = false;
        super.startAnimate();
    }

    @Override
    protected void openApplyActivity() {
        if (themePackage != null && !themePackage.isEmpty()) {
            startActivity(new Intent(this, ApplyThemeActivity.class).putExtra("package", themePackage)
                    .putExtra("type", themeType));
            finish();
        } else {
            // With no theme package, the own package is stored as icon pack, then apply runs on
            // that same IO thread.
            AppExecutors.INSTANCE.executeOnIoThread(() -> {
                AppSettings.get().setIconPack(getPackageName());
                apply();
            });
        }
    }

    private void apply() {
        if (themePackage == null || themePackage.isEmpty()) {
            themePackage = getPackageName();
        }
        if (AppSettings.get(this).isAppFirstLaunch()) {
            // The returned instance is not used; only the call is needed here.
            LauncherAppState.getInstance(getApplicationContext());
            CustomIconUtils.setCurrentPack(getApplicationContext(), themePackage, "package");
            // applyIconPack runs on a fresh looper thread named "launcher-loader", and its
            // completion callback moves to the UI thread to call onFinish.
            new LooperExecutor(Executors.createAndStartNewLooper("launcher-loader")).execute(
                    () -> CustomIconUtils.applyIconPack(getApplicationContext(), () -> runOnUiThread(() -> onFinish())));
        } else {
            // Not a first launch, so the icon pack is not applied again and the intro is skipped.
            AppExecutors.INSTANCE.executeOnMainThread(this::open);
        }
    }

    private void onFinish() {
        // The intro needs three things: a default theme, no dismissed flag, and wallpaper allowed
        // by CustomIconUtils.
        if (shouldShowIntroScreen() && CustomIconUtils.isWallpaperAllowed(this)) {
            AppExecutors.INSTANCE.executeOnMainThread(this::showIntroScreen);
        } else {
            AppExecutors.INSTANCE.executeOnMainThread(this::open);
        }
    }

    protected boolean shouldShowIntroScreen() {
        // The flag defaults to false when absent, so a fresh install with a default theme shows
        // the intro.
        return (isDefaultTheme() && !getSharedPreferences("com.welrovan.smart.android.beta.prefs",
                MODE_PRIVATE).getBoolean(INTRO_SCREEN_DISMISSED, false));
    }

    private boolean isDefaultTheme() {
        String iconPack = AppSettings.get().getIconPack();
        // Example: an icon pack of null, "" or this app's own package name all count as the
        // default theme.
        return (iconPack == null || iconPack.isEmpty() ||
                iconPack.equals(getPackageName()));
    }

    protected void showIntroScreen() {
        FrameLayout overlay = findViewById(com.welrovan.smart.android.beta.widget.R.id.overlay);
        overlay.removeAllViews();
        overlay.setVisibility(View.VISIBLE);
        View view = IntroLayout.loadfromXML(this, overlay);
        // Any other result from loadfromXML skips the intro. An IntroLayout gets open as the
        // callback it runs when done.
        if (view instanceof IntroLayout) {
            overlay.addView(view);
            ((IntroLayout) view).initWallpaperLayout(this, this::open);
        } else {
            open();
        }
    }

    private void open() {
        // Both marks are written before leaving. Later runs of apply then skip the icon-pack step,
        // and shouldShowIntroScreen returns false.
        AppSettings.get().setAppFirstLaunch(false);
        getSharedPreferences("com.welrovan.smart.android.beta.prefs", MODE_PRIVATE).edit().putBoolean(INTRO_SCREEN_DISMISSED, true).apply();
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        // CLEAR_TASK together with NEW_TASK clears the existing task before the home activity
        // starts.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            // The first attempt limits the home intent to this package. If it throws, the intent
            // is retried with the explicit Launcher component, and finish runs whether or not
            // either start succeeds.
            intent.setPackage(getPackageName());
            if (!isFinishing()) {
                startActivity(intent);
            }
        } catch (Exception ignored) {
            try {
                intent.setComponent(new ComponentName(getApplicationContext(), Launcher.class));
                if (!isFinishing()) {
                    startActivity(intent);
                }
            } catch (Exception ignored1) {

            }
        } finally {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // Released before super.onDestroy.
        SplashThemeUtils.INSTANCE.destroy();
        super.onDestroy();
    }

}
