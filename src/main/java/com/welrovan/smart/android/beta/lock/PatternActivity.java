/*
 * Shows a pattern lock screen that either records a new pattern or has a stored one drawn to
 * unlock, then returns RESULT_OK to its caller and finishes. onCreate reads the saved recovery
 * pattern for the normal or hidden mode and starts PatternLockLayout in the Draw or Unlock stage,
 * while mListener reacts when the layout reports a successful pattern. Resetting a pattern first
 * needs device authentication: biometrics when available, otherwise the keyguard credential
 * screen. Those results arrive in the biometric callback or in onActivityResult and switch the
 * layout back to Draw. The flags createNew, isForHidden and unlockFinger, set once in onCreate,
 * decide in these callbacks whether a success finishes the activity or starts a new drawing.
 */
package com.welrovan.smart.android.beta.lock;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import androidx.biometric.BiometricManager;
import androidx.biometric.BiometricPrompt;
import androidx.core.content.ContextCompat;

import com.akexorcist.localizationactivity.ui.LocalizationFragmentActivity;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.welrovan.smart.android.beta.lock.pattern.LockPatternUtils;
import com.welrovan.smart.android.beta.lock.pattern.LockPatternView;
import com.welrovan.smart.android.beta.screenlock.widget.PatternLockLayout;
import com.welrovan.smart.android.beta.settings.AppSettings;
import com.welrovan.smart.android.beta.settings.LockSetting;
import com.welrovan.smart.android.beta.settings.ThemeSettings;
import com.welrovan.smart.android.beta.theme.api.AppExecutors;
import com.welrovan.smart.android.beta.theme.blur.BlurKit;
import com.welrovan.smart.android.beta.theme.utils.ThemeUtils;

import java.io.File;
import java.util.List;
import java.util.concurrent.Executor;

public class PatternActivity extends LocalizationFragmentActivity {

    /**
     * Request codes for the keyguard confirmation screen, told apart in onActivityResult; the
     * biometric path ignores them and branches on unlockFinger instead.
     */
    private static final int CODE_AUTHENTICATION_VERIFICATION = 241;
    private static final int CODE_AUTHENTICATION_UNLOCK = 242;

    /**
     * Read from the "verify_n_create" extra only when a pattern is already stored; when true, a
     * correct unlock switches to drawing a new pattern instead of finishing.
     */
    private boolean createNew = false;
    /**
     * Drives the reset menu item's visibility in onPrepareOptionsMenu; stays false when no pattern
     * exists or in hidden unlock mode.
     */
    private boolean showRestOption = false;
    /**
     * True whenever the intent carries a "hide" extra, whatever its value; selects which stored
     * pattern and which vibration setting are used.
     */
    private boolean isForHidden = false;
    /**
     * Set only for a hidden-mode unlock that is not createNew; any successful pattern, biometric
     * or keyguard unlock then ends the activity with RESULT_OK, and the prompt uses its unlock
     * wording.
     */
    private boolean unlockFinger = false;

    private PatternLockLayout mPatternLayout;

    /**
     * Static helper taking an Activity, so it overloads rather than replaces the inherited
     * getIntent(); without hidden mode no extra is added and isForHidden stays false.
     */
    public static Intent getIntent(Activity launcher, boolean isForHidden) {
        if (isForHidden) {
            return new Intent(launcher, PatternActivity.class)
                    .putExtra("hide", true);
        } else {
            return new Intent(launcher, PatternActivity.class);
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Runs again after invalidateOptionsMenu in onCreate, so the item follows the final value
        // of showRestOption.
        MenuItem item = menu.findItem(com.welrovan.smart.android.beta.widget.R.id.reset_lock);
        if (item != null) {
            item.setTitle(com.welrovan.smart.android.beta.snakegame.R.string.menu_reset_pattern);
            item.setVisible(showRestOption);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Uses the same two checks as initLock, so the reset option is shown only when initLock can
     * actually present a biometric prompt or a secure keyguard screen.
     */
    boolean isSecured(){
        if (BiometricManager.from(this).canAuthenticate() == BiometricManager.BIOMETRIC_SUCCESS) {
            return true;
        } else {
            KeyguardManager mKeyguardManager = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
            return mKeyguardManager.isKeyguardSecure();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(com.welrovan.smart.android.beta.widget.R.menu.menu_reset_lock, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == com.welrovan.smart.android.beta.widget.R.id.reset_lock) {
            // Success of this verification returns the layout to Draw, either from the biometric
            // callback or from onActivityResult.
            initLock(CODE_AUTHENTICATION_VERIFICATION);
        }
        return true;
    }

    /**
     * The code only reaches onActivityResult on the keyguard path; if neither biometrics nor a
     * secure keyguard is available, nothing is shown and the caller's flow simply stops here.
     */
    private void initLock(int code){
        if (BiometricManager.from(this).canAuthenticate() == BiometricManager.BIOMETRIC_SUCCESS) {
            Executor executor = ContextCompat.getMainExecutor(this);
            BiometricPrompt biometricPrompt = new BiometricPrompt(this, executor, getAuthenticationCallback());
            biometricPrompt.authenticate(buildBiometricPrompt());
        } else {
            KeyguardManager mKeyguardManager = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
            if (mKeyguardManager.isKeyguardSecure()) {
                Intent authIntent = mKeyguardManager.createConfirmDeviceCredentialIntent(getString(com.welrovan.smart.android.beta.snakegame.R.string.reset_lock_title_pattern), getString(com.welrovan.smart.android.beta.snakegame.R.string.reset_lock_msg_pattern));
                startActivityForResult(authIntent, code);
            }
        }
    }

    /**
     * Wording depends on unlockFinger, so the same prompt serves hidden unlock and pattern reset;
     * BiometricPrompt requires a negative button when device credentials are not allowed.
     */
    private BiometricPrompt.PromptInfo buildBiometricPrompt() {
        return new BiometricPrompt.PromptInfo.Builder()
                .setTitle(getString(unlockFinger ? com.welrovan.smart.android.beta.snakegame.R.string.fp_applock_title_unlock : com.welrovan.smart.android.beta.snakegame.R.string.reset_lock_title_pattern))
                .setDescription(getString(unlockFinger ? com.welrovan.smart.android.beta.snakegame.R.string.fp_applock_msg_unlock : com.welrovan.smart.android.beta.snakegame.R.string.reset_lock_msg_pattern))
                .setNegativeButtonText(getString(com.welrovan.smart.android.beta.snakegame.R.string.btn_cancel))
                .build();
    }

    private BiometricPrompt.AuthenticationCallback getAuthenticationCallback() {
        return new BiometricPrompt.AuthenticationCallback() {
            private static final String TAG = "";

            @Override
            public void onAuthenticationError(int errorCode, CharSequence errString) {
                // Errors such as cancelling are only logged, leaving the pattern screen in place
                // so the user can still draw.
                Log.e(TAG, "Error code: " + errorCode + "error String: " + errString);
                super.onAuthenticationError(errorCode, errString);
            }

            @Override
            public void onAuthenticationSucceeded(BiometricPrompt.AuthenticationResult result) {
                Log.i(TAG, "onAuthenticationSucceeded");
                super.onAuthenticationSucceeded(result);
                // In hidden unlock mode a fingerprint match counts as unlocking; otherwise it was
                // a reset verification, so a new pattern is requested.
                if(unlockFinger){
                    setResult(RESULT_OK);
                    finish();
                } else {
                    mPatternLayout.initView(PatternLockLayout.Stage.Draw);
                    setTitle(com.welrovan.smart.android.beta.snakegame.R.string.lock_create_an_unlock_pattern);
                }
            }

            @Override
            public void onAuthenticationFailed() {
                super.onAuthenticationFailed();
            }
        };
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Passing 0 for both animations removes the transition when the screen appears.
        overridePendingTransition(0, 0);
    }

    public void doVibration(long milliseconds) {
        // Honors the per-mode vibration setting; with it off the call does nothing.
        if (!LockSetting.get().isVibrationEnabled(isForHidden)) {
            return;
        }

        Vibrator v = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        if (v.hasVibrator()) {
            // Android 8.0 and later use a one-shot VibrationEffect at default amplitude; older
            // versions fall back to the deprecated vibrate(long).
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                v.vibrate(VibrationEffect.createOneShot(milliseconds, VibrationEffect.DEFAULT_AMPLITUDE));
            } else {
                //noinspection deprecation
                v.vibrate(milliseconds);
            }
        }
    }

    /**
     * Takes a View, so it does not override Activity.onBackPressed(); it just closes without
     * setting a result.
     */
    public void onBackPressed(View view) {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme has to be applied before super.onCreate and setContentView so inflated views
        // pick up the dark or light style.
        updateThemeMode(ThemeUtils.isDark);
        setTheme(ThemeUtils.isDark ? com.welrovan.smart.android.beta.theme.R.style.LockApp_Dark : com.welrovan.smart.android.beta.theme.R.style.LockApp_Light);
        super.onCreate(savedInstanceState);
        setContentView(com.welrovan.smart.android.beta.widget.R.layout.activity_pattern);

        isForHidden = getIntent().hasExtra("hide");

        mPatternLayout = findViewById(com.welrovan.smart.android.beta.widget.R.id.pattern_layout);
        // Listener and mode are handed to the layout before any stage is started by initView.
        mPatternLayout.setIOnPatternListener(mListener);
        mPatternLayout.setForHidden(isForHidden);

        String path = AppSettings.get().getRecoveryPattern(isForHidden);
        // A null or empty stored value means no pattern exists yet, so the user draws one and
        // there is nothing to reset.
        if (path == null || path.isEmpty()) {
            mPatternLayout.initView(PatternLockLayout.Stage.Draw);
            setTitle(com.welrovan.smart.android.beta.snakegame.R.string.lock_create_an_unlock_pattern);
            showRestOption = false;
        }
        else {
            if (getIntent().hasExtra("verify_n_create")) {
                createNew = getIntent().getBooleanExtra("verify_n_create", false);
            }

            setTitle(com.welrovan.smart.android.beta.snakegame.R.string.lock_draw_pattern_to_unlock);
            mPatternLayout.initView(PatternLockLayout.Stage.Unlock);
            // Reset is offered only when the device can verify the user by biometrics or a secure
            // keyguard.
            showRestOption = isSecured();

            // Hidden unlock hides reset and, when finger mode and the fingerprint setting are both
            // on, opens authentication at once; the pattern stays usable alongside it.
            if(!createNew && isForHidden) {
                showRestOption = false;
                unlockFinger = true;
                if (PasscodeActivity.hasFingerMode(this) && LockSetting.get().isFingerprintEnabled())
                    initLock(CODE_AUTHENTICATION_UNLOCK);
            }
        }
        // Rebuilds the menu so onPrepareOptionsMenu sees the showRestOption chosen above.
        invalidateOptionsMenu();
        initUserImage();

        // Hidden unlock gets the lock theme, no action bar and a blurred wallpaper background.
        if(unlockFinger){
            mPatternLayout.loadTheme();
            if (getSupportActionBar() != null)
                getSupportActionBar().hide();

            // Loading and blurring (radius 24) run on an IO thread and only the view update is
            // posted to the main thread; a null wallpaper or blur result leaves the background
            // unchanged.
            AppExecutors.INSTANCE.executeOnIoThread(() -> {
                Bitmap wallpaper = ThemeSettings.get(getApplicationContext()).getLockPack().getWallpaper(getApplicationContext());
                if (wallpaper == null)
                    return;

                Drawable blurd = BlurKit.toBlurDrawable(getApplicationContext(), wallpaper, 24);
                AppExecutors.INSTANCE.executeOnMainThread(() -> {
                    if (blurd != null) {
                        findViewById(com.welrovan.smart.android.beta.widget.R.id.main_bg).setBackground(blurd);
                    }
                });
            });
        }
    }

    private void initUserImage() {
        ImageView imageAvatar = findViewById(com.welrovan.smart.android.beta.widget.R.id.image_avatar);
        // A custom avatar lives in the app's internal files; disk and memory caching are both
        // turned off so a replaced file is shown the next time the screen opens.
        File avatarFile = new File(getFilesDir(), "_avatar.png");
        if (avatarFile.exists()) {
            Glide.with(this)
                    .asBitmap()
                    .load(avatarFile).diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache(true).fitCenter().into(imageAvatar);
        } else {
            imageAvatar.setImageResource(com.welrovan.smart.android.beta.snakegame.R.drawable.lock_profile_avatar);
        }
    }

    /**
     * In Unlock stage, hidden mode finishes, createNew switches to Draw without finishing, and a
     * plain unlock falls through to finish. Any other stage saves the pattern's SHA-1 hash under
     * the normal or hidden key, then finishes. Example: with createNew true, the first success
     * (Unlock) starts Draw; the next success is not Unlock, so it is saved and the activity
     * closes. A null pattern finishes without saving.
     */
    private final PatternLockLayout.IOnPatternListener mListener =
            new PatternLockLayout.IOnPatternListener() {
                @Override
                public void onPatternSuccess(PatternLockLayout.Stage stage, List<LockPatternView.Cell> pattern) {
                    if (stage == PatternLockLayout.Stage.Unlock) {
                        if(unlockFinger) {
                            setResult(RESULT_OK);
                            finish();
                            return;
                        }
                        else if (createNew) {
                            mPatternLayout.initView(PatternLockLayout.Stage.Draw);
                            return;
                        }
                    }
                    else {
                        if (pattern != null) {
                            final String path = LockPatternUtils.patternToSha1(pattern);
                            AppSettings.get().setRecoveryPattern(isForHidden, path);
                        }
                    }

                    // Set the result and finish this Activity
                    setResult(RESULT_OK);
                    finish();
                }

                @Override
                public void onPatternWrong(PatternLockLayout.Stage stage) {
                }
            };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A successful keyguard unlock ends the activity only in hidden unlock mode; cancelled
        // results for either code are ignored.
        if (CODE_AUTHENTICATION_UNLOCK == requestCode && resultCode == RESULT_OK) {
            if(unlockFinger) {
                setResult(RESULT_OK);
                finish();
                return;
            }
        }
        // Verified reset: the layout switches to drawing a new pattern, which mListener then
        // saves.
        if (CODE_AUTHENTICATION_VERIFICATION == requestCode && resultCode == RESULT_OK) {
            mPatternLayout.initView(PatternLockLayout.Stage.Draw);
            setTitle(com.welrovan.smart.android.beta.snakegame.R.string.lock_create_an_unlock_pattern);
        }
    }
}
