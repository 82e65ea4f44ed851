/*
 * Shows a passcode lock that either verifies the stored passcode or creates a new one, and reports
 * RESULT_OK or RESULT_CANCELED to the caller. onCreate picks the starting mode from the intent
 * extras "length", "hide" and "verify_n_create" and from the stored recovery passcode. The
 * layout's listener then either switches from verify to create or finishes the screen. The reset
 * menu item first confirms the user through a biometric prompt or the device credential screen,
 * then moves the layout into create mode. In hidden-unlock mode a biometric success finishes the
 * screen directly. The screen also manages an avatar image stored as _avatar.png and a blurred
 * wallpaper background.
 */
package com.welrovan.smart.android.beta.lock;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupMenu;

import androidx.annotation.NonNull;
import androidx.biometric.BiometricManager;
import androidx.biometric.BiometricPrompt;
import androidx.core.content.ContextCompat;

import com.akexorcist.localizationactivity.ui.LocalizationFragmentActivity;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.welrovan.smart.android.beta.screenlock.widget.PasscodeLockLayout;
import com.welrovan.smart.android.beta.settings.AppSettings;
import com.welrovan.smart.android.beta.settings.LockSetting;
import com.welrovan.smart.android.beta.settings.ThemeSettings;
import com.welrovan.smart.android.beta.snakegame.R;
import com.welrovan.smart.android.beta.theme.api.AppExecutors;
import com.welrovan.smart.android.beta.theme.blur.BlurKit;
import com.welrovan.smart.android.beta.theme.utils.ThemeUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.Executor;

public class PasscodeActivity extends LocalizationFragmentActivity {

    /**
     * Assigned in onCreate; the listener, the biometric callback and onActivityResult all call it
     * without a null check.
     */
    private PasscodeLockLayout mPasscodeLayout;
    /**
     * Used when a device credential confirms a reset; on success the layout switches to create
     * mode.
     */
    private static final int CODE_AUTHENTICATION_VERIFICATION = 241;
    /**
     * Used when a device credential unlocks the hidden screen; on success the screen finishes with
     * RESULT_OK.
     */
    private static final int CODE_AUTHENTICATION_UNLOCK = 242;
    /**
     * When true, a successful verify switches the layout to create mode instead of finishing the
     * screen.
     */
    private boolean createNew = false;
    private boolean showRestOption = false;
    private boolean isForHidden = false;
    /**
     * -1 means the caller passed no length. Otherwise the value comes from the "length" extra,
     * defaulting to 4. It sets the size of the new passcode and is returned in the result data.
     */
    int length = -1;
    /**
     * Set only for a plain verify on the hidden lock. It decides the biometric prompt wording and
     * whether a biometric success finishes the screen or starts create mode.
     */
    private boolean unlockScreen = false;

    /**
     * Only BIOMETRIC_SUCCESS counts. Missing hardware, unavailable hardware, no enrolled
     * biometrics and any other status all give false.
     */
    public static boolean hasFingerMode(Context context){
        // Check if we can authenticate with biometrics.
        BiometricManager biometricManager = BiometricManager.from(context);

        switch (biometricManager.canAuthenticate()){
            case BiometricManager.BIOMETRIC_SUCCESS:
                return true;
            case BiometricManager.BIOMETRIC_ERROR_NO_HARDWARE:
                return false;
            case BiometricManager.BIOMETRIC_ERROR_HW_UNAVAILABLE:
                return false;
            case BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED:
            default:
                return false;
        }
    }

    /**
     * onCreate checks only whether "hide" is present, so the extra's boolean value has no effect.
     */
    public static Intent getIntent(Activity context, boolean isForHidden){
        return isForHidden? new Intent(context, PasscodeActivity.class).putExtra("hide", true)
                : new Intent(context, PasscodeActivity.class);
    }

    /**
     * Finishes without calling setResult here, so the caller gets whatever result was last set, or
     * RESULT_CANCELED if none was.
     */
    public void onBackPressed(View view) {
        finish();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The item is looked up defensively in case the inflated menu lacks it. Its visibility
        // follows showRestOption, which onCreate sets before calling invalidateOptionsMenu.
        MenuItem resetLock = menu.findItem(com.welrovan.smart.android.beta.widget.R.id.reset_lock);
        if(resetLock != null) {
            resetLock.setTitle(R.string.menu_reset_passcode);
            resetLock.setVisible(showRestOption);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * True if biometrics can authenticate. Otherwise it falls back to whether the keyguard has a
     * PIN, pattern or password. These are the two ways initLock can confirm the user, so the reset
     * option is offered only when one of them exists.
     */
    boolean isSecured(){
        BiometricManager biometricManager = BiometricManager.from(this);

        switch (biometricManager.canAuthenticate()){
            case BiometricManager.BIOMETRIC_SUCCESS:
                return true;
            case BiometricManager.BIOMETRIC_ERROR_NO_HARDWARE:
                break;
            case BiometricManager.BIOMETRIC_ERROR_HW_UNAVAILABLE:
                break;
            case BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED:
            default:
                break;
        }

        KeyguardManager keyguardManager =
                (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
        return keyguardManager.isKeyguardSecure();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(com.welrovan.smart.android.beta.widget.R.menu.menu_reset_lock, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every item is reported as handled, including ones other than reset_lock.
        if(item.getItemId() == com.welrovan.smart.android.beta.widget.R.id.reset_lock) {
            initLock(CODE_AUTHENTICATION_VERIFICATION);
        }

        return true;
    }

    /**
     * Prefers the biometric prompt. Otherwise it starts the device credential screen with the
     * given request code, and onActivityResult handles the outcome. If neither is available,
     * nothing happens and the layout stays in its current mode.
     */
    private void initLock(int requestCode){
        BiometricManager biometricManager = BiometricManager.from(this);
        if (biometricManager.canAuthenticate() == BiometricManager.BIOMETRIC_SUCCESS) {
            Executor executor = ContextCompat.getMainExecutor(this);
            BiometricPrompt biometricPrompt = new BiometricPrompt(this,
                    executor, getAuthenticationCallback());

            biometricPrompt.authenticate(buildBiometricPrompt());
        } else {
            KeyguardManager km = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
            if (km.isKeyguardSecure()) {
                Intent verifyNew = km.createConfirmDeviceCredentialIntent(getString(R.string.reset_lock_title_passcode), getString(R.string.reset_lock_msg_passcode));
                startActivityForResult(verifyNew, requestCode);
            }
        }
    }

    /**
     * BiometricPrompt needs a negative button when device credential fallback isn't allowed, so a
     * cancel text is always set.
     */
    private BiometricPrompt.PromptInfo buildBiometricPrompt() {
        return new BiometricPrompt.PromptInfo.Builder()
                .setTitle(getString(unlockScreen? R.string.fp_applock_title_unlock
                        : R.string.reset_lock_title_passcode))
                .setDescription(getString(unlockScreen? R.string.fp_applock_msg_unlock
                : R.string.reset_lock_msg_passcode))
                .setNegativeButtonText(getString(R.string.btn_cancel))
                .build();
    }

    /**
     * Errors and failed attempts only call super. The passcode layout stays usable as the
     * fallback.
     */
    private BiometricPrompt.AuthenticationCallback getAuthenticationCallback() {
        return  new BiometricPrompt.AuthenticationCallback() {
            private static final String TAG = "Biometric" ;

            @Override
            public void onAuthenticationError(int errorCode, @NonNull CharSequence errString) {
                super.onAuthenticationError(errorCode, errString);
            }

            @Override
            public void onAuthenticationSucceeded(@NonNull BiometricPrompt.AuthenticationResult result) {
                super.onAuthenticationSucceeded(result);
                // On the hidden unlock screen a biometric match replaces typing the passcode. In
                // the reset flow it proves identity, so a new passcode is created.
                if(unlockScreen){
                    setResult(RESULT_OK);
                    finish();
                } else {
                    mPasscodeLayout.init(PasscodeLockLayout.MODE.MODE_CREATE);
                    setTitle(R.string.passcode_title_create);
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
    }

    private final PasscodeLockLayout.IPasscodeListener mListener = new PasscodeLockLayout.IPasscodeListener() {
        @Override
        public void onPasscodeSuccess(PasscodeLockLayout.MODE mode) {
            // In the change flow, verifying the current passcode leads into creation. A known
            // length, for example 6, produces switchToCreateMode(6).
            if(createNew && mode == PasscodeLockLayout.MODE.MODE_VERIFY) {
                setTitle(R.string.passcode_title_create);
                if(length > 0){
                    mPasscodeLayout.switchToCreateMode(length);
                } else mPasscodeLayout.switchToCreateMode();
            } else {
                // Any other success ends the screen. When a length is known it is returned as the
                // "length" extra so the caller learns the size of the new passcode.
                if(length > 0) {
                    Intent data = new Intent();
                    data.putExtra("length", length);
                    setResult(RESULT_OK, data);
                    finish();
                }else {
                    setResult(RESULT_OK);
                    finish();
                }
            }
        }

        @Override
        public void onPasscodeWrong(PasscodeLockLayout.MODE mode) {
            // A wrong passcode vibrates for 100 ms, twice as long as the 50 ms pulse for each
            // entered dot.
            doVibration(100);
        }

        @Override
        public void onPasscodeCancel() {
            setResult(RESULT_CANCELED);
            finish();
        }

        @Override
        public void onPasscodeDot(PasscodeLockLayout.MODE mode) {
            doVibration(50);
        }
    };

    /**
     * Returns early when vibration is disabled for this lock type or when the device has no
     * vibrator. API 26 and above use VibrationEffect; older versions use vibrate(long).
     */
    public void doVibration(long time){
        if(!LockSetting.get().isVibrationEnabled(isForHidden)){
          return;
        }

        Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        if(!v.hasVibrator()){
          return;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            v.vibrate(VibrationEffect.createOneShot(time, VibrationEffect.DEFAULT_AMPLITUDE));
        } else {
            v.vibrate(time);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
      // The theme must be applied before super.onCreate and setContentView so the inflated views
      // pick it up.
      updateThemeMode(ThemeUtils.isDark);
      setTheme(ThemeUtils.isDark ? com.welrovan.smart.android.beta.theme.R.style.LockApp_Dark
              : com.welrovan.smart.android.beta.theme.R.style.LockApp_Light);
      super.onCreate(savedInstanceState);
      setContentView(com.welrovan.smart.android.beta.widget.R.layout.activity_passcode);
      mPasscodeLayout = findViewById(com.welrovan.smart.android.beta.widget.R.id.passlock_layout);
        // isForHidden must be read before the listener runs, because vibration settings, the
        // stored passcode and the unlock mode all depend on it.
        isForHidden = getIntent().hasExtra("hide");
        mPasscodeLayout.setForHidden(isForHidden);
        mPasscodeLayout.setListener(mListener);
        initUserImage();

      // Change flow with a fixed length: verify the current passcode, then create a new one. It
      // returns early, skipping the stored-passcode check and the unlock setup below.
      if(getIntent().hasExtra("length")) {
          length = getIntent().getIntExtra("length", 4);
          createNew = true;
          mPasscodeLayout.init(PasscodeLockLayout.MODE.MODE_VERIFY);
          setTitle(R.string.passcode_title_change);
          showRestOption = isSecured();
          invalidateOptionsMenu();
          return;
      }

        String pass = AppSettings.get().getRecoveryPasscode(isForHidden);

        // With no stored passcode there is nothing to verify or reset, so the screen starts in
        // create mode.
        if (pass == null || pass.isEmpty()) {
          mPasscodeLayout.init(PasscodeLockLayout.MODE.MODE_CREATE);
          setTitle(R.string.passcode_title_create);
          showRestOption = false;
          createNew = true;
      } else {
          // The caller can ask for verify-then-create without fixing a length; the new passcode
          // then uses the layout's default size.
          if(getIntent().hasExtra("verify_n_create")){
              createNew = getIntent().getBooleanExtra("verify_n_create", false);
          }
          mPasscodeLayout.init(PasscodeLockLayout.MODE.MODE_VERIFY);
          showRestOption = isSecured();
          setTitle(createNew? R.string.passcode_title_change
                  : R.string.passcode_title_verify_);

          // A plain verify on the hidden lock acts as an unlock screen with no reset option. The
          // biometric prompt opens at once if biometrics are ready and fingerprint unlock is
          // enabled in settings.
          if(!createNew && isForHidden) {
              showRestOption = false;
              unlockScreen = true;

              if(hasFingerMode(this) && LockSetting.get().isFingerprintEnabled()){
                  initLock(CODE_AUTHENTICATION_UNLOCK);
              }
          }
      }

        // Re-runs onPrepareOptionsMenu so the reset item reflects the final showRestOption.
        invalidateOptionsMenu();
        if(unlockScreen) {
            if(getSupportActionBar() != null) {
                getSupportActionBar().hide();
            }
            mPasscodeLayout.reloadLock(LockSetting.get().isRandomKeyboardEnabled(true));
            // The wallpaper is loaded and blurred with radius 24 on the IO thread, then applied on
            // the main thread. If either bitmap is null, the default background stays.
            AppExecutors.INSTANCE.executeOnIoThread(() -> {
                Bitmap background = ThemeSettings.get(getApplicationContext()).getLockPack().getWallpaper(getApplicationContext());
                if(background == null){
                    return;
                }

                Drawable wallbg = BlurKit.toBlurDrawable(getApplicationContext(), background, 24);
                AppExecutors.INSTANCE.executeOnMainThread(() -> {
                    // The activity may have finished while the blur ran, so touching its views is
                    // skipped in that case.
                    if(isFinishing() || isDestroyed() || wallbg == null){
                        return;
                    }

                    findViewById(com.welrovan.smart.android.beta.widget.R.id.main_bg).setBackground(wallbg);
                });
            });
        }
    }

    private void initUserImage(){
        ImageView avatar = findViewById(com.welrovan.smart.android.beta.widget.R.id.image_avatar);
        // The same path is used by onProfileClick and onActivityResult, so a saved or deleted file
        // shows up on the next call here.
        File avatarFile = new File(getFilesDir(), "_avatar.png");
        if(avatarFile.exists()){
            // Both caches are disabled because a new photo overwrites the same file, and a cached
            // copy would show the old image.
            Glide.with(this).asBitmap()
                    .load(avatarFile)
                    .diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).fitCenter()
                    .into(avatar);
        } else avatar.setImageResource(R.drawable.lock_profile_avatar);
    }

    /**
     * If an avatar exists, a popup offers Change (id 2) or Remove (id 3). Otherwise the image
     * picker opens directly.
     */
    public void onProfileClick(View view){
        File avatarFile = new File(getFilesDir(), "_avatar.png");

        PopupMenu popup = new PopupMenu(this, view);
        if(avatarFile.exists()) {
            popup.getMenu().add(0, 2, 2, "Change Photo");
            popup.getMenu().add(0, 3, 3, "Remove Photo");
            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    if (item.getItemId() == 2) {
                        pickImage();
                    } else if (item.getItemId() == 3) {
                        try{
                            if(avatarFile.exists()){
                                // After deletion, initUserImage falls back to the default avatar
                                // drawable.
                                avatarFile.delete();
                            }
                        } catch (Exception ignored){}
                        initUserImage();
                    }
                    return false;
                }
            });
            popup.show();
        } else pickImage();
    }

    private void pickImage(){
        // start picker to get an image
        Intent photo = new Intent();
        photo.setType("image/*");
        photo.setAction(Intent.ACTION_GET_CONTENT);
        // Request code 1 routes the picked image to the avatar branch of onActivityResult.
        startActivityForResult(Intent.createChooser(photo, "Select Picture"), 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A credential unlock counts only while the screen is still in unlock mode; any other
        // result leaves the passcode entry showing.
        if(CODE_AUTHENTICATION_UNLOCK == requestCode){
            if(resultCode == RESULT_OK && unlockScreen){
                setResult(RESULT_OK);
                finish();
            }
        } else if(CODE_AUTHENTICATION_VERIFICATION == requestCode){
            // A cancelled credential confirmation leaves the layout in its current mode.
            if(resultCode == RESULT_OK){
                // Credential confirmed, create a new passcode.
                mPasscodeLayout.init(PasscodeLockLayout.MODE.MODE_CREATE);
                setTitle(R.string.passcode_title_create);
            }
        } else if (requestCode == 1 && resultCode == RESULT_OK && data != null && data.getData() != null) {
            // The picked image is kept as the avatar.
            try (InputStream in = getContentResolver().openInputStream(data.getData())) {
                // The picked image is decoded and re-encoded as a PNG at quality 100, overwriting
                // _avatar.png. Any failure is swallowed, and initUserImage then shows whatever
                // file is present.
                Bitmap picked = BitmapFactory.decodeStream(in);
                if (picked != null) {
                    try (OutputStream out = new FileOutputStream(new File(getFilesDir(), "_avatar.png"))) {
                        picked.compress(Bitmap.CompressFormat.PNG, 100, out);
                    }
                }
            } catch (Exception ignored) {}
            initUserImage();
        } else if (requestCode == 3 && resultCode == RESULT_OK) {
            // Only reloads the avatar view from disk.
            initUserImage();
        }
    }
}
