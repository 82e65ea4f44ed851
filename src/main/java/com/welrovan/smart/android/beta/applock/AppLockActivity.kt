/*
 * Shows a lock screen over another app and reports through the activity result whether the user
 * got past it. onCreate reads the stored lock mode: 1 is passcode, 2 is pattern, and any other
 * value passes straight through with RESULT_OK. It reveals the matching layout and keeps it in a
 * field. The layout listeners, the biometric prompt and the system credential screen all end in
 * onSuccess or onCancel, which set the result and finish. The forgot button first runs device
 * authentication and then switches the kept layout into its create or draw stage, so a new secret
 * can be set.
 */
package com.welrovan.smart.android.beta.applock

import android.app.Activity
import android.app.KeyguardManager
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.os.VibrationEffect
import android.os.Vibrator
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.biometric.BiometricManager
import androidx.biometric.BiometricPrompt
import androidx.core.content.ContextCompat

import com.akexorcist.localizationactivity.ui.LocalizationFragmentActivity
import com.android.launcher3.LauncherAppState
import com.android.launcher3.icons.IconCache
import com.android.launcher3.icons.cache.BaseIconCache
import com.android.launcher3.util.ComponentKey
import com.welrovan.smart.android.beta.lock.pattern.LockPatternUtils
import com.welrovan.smart.android.beta.lock.pattern.LockPatternView
import com.welrovan.smart.android.beta.screenlock.widget.PasscodeLockLayout
import com.welrovan.smart.android.beta.screenlock.widget.PatternLockLayout
import com.welrovan.smart.android.beta.settings.AppSettings
import com.welrovan.smart.android.beta.settings.LockSetting
import com.welrovan.smart.android.beta.settings.ThemeSettings
import com.welrovan.smart.android.beta.theme.LockInterface
import com.welrovan.smart.android.beta.theme.api.AppExecutors
import com.welrovan.smart.android.beta.theme.blur.BlurKit

import java.util.concurrent.Executor

class AppLockActivity : LocalizationFragmentActivity() {

    companion object {
        /**
         * The request codes serve as startActivityForResult codes and also pick the prompt text
         * and the callback, so the unlock and reset flows stay apart.
         */
        private const val CODE_AUTHENTICATION_VERIFICATION = 241
        private const val CODE_AUTHENTICATION_UNLOCK = 242

        fun hasFingerMode(context: Context) : Boolean{
            // Only BIOMETRIC_SUCCESS counts as available. Any other status, such as no hardware or
            // nothing enrolled, gives false.
            return BiometricManager.from(context).canAuthenticate() == BiometricManager.BIOMETRIC_SUCCESS
        }
    }

    private var mPasscodeLayout: PasscodeLockLayout? = null
    /**
     * This View overload lets a click handler cancel the same way the system back action does.
     */
    fun onBackPressed(v: View) {
        onCancel()
    }
    override fun onBackPressed() {
        onCancel()
    }


    /**
     * Decides whether the forgot button is shown. It checks the same two paths initLock uses: the
     * device-credential authenticator first, then a secure keyguard.
     */
    private fun isSecured(): Boolean {
        val biometricManager = BiometricManager.from(this)
        if (biometricManager.canAuthenticate(BiometricManager.Authenticators.DEVICE_CREDENTIAL) == BiometricManager.BIOMETRIC_SUCCESS) {
            return true
        } else{
            val km = getSystemService(Context.KEYGUARD_SERVICE) as KeyguardManager
            return km.isKeyguardSecure
        }
    }

    /**
     * When the device-credential authenticator is available, this shows a BiometricPrompt whose
     * callback depends on the request code. Otherwise it falls back to the system
     * confirm-credential screen. If the keyguard is not secure either, nothing happens.
     */
    private fun initLock(requestCode : Int) {
        val biometricManager = BiometricManager.from(this)
        if (biometricManager.canAuthenticate(BiometricManager.Authenticators.DEVICE_CREDENTIAL) == BiometricManager.BIOMETRIC_SUCCESS) {
            var executor: Executor = ContextCompat.getMainExecutor(this)

            var biometricPrompt = BiometricPrompt(
                this, executor,
                if (requestCode == CODE_AUTHENTICATION_UNLOCK) getAuthenticationCallback() else getAuthenticationResetCallback()
            )
            biometricPrompt.authenticate(buildBiometricPrompt(requestCode))
        } else{
            val km = getSystemService(Context.KEYGUARD_SERVICE) as KeyguardManager
            if (km.isKeyguardSecure) {
                val credentialIntent = km.createConfirmDeviceCredentialIntent(
                    this.getString(com.welrovan.smart.android.beta.snakegame.R.string.reset_lock_title_passcode),
                    this.getString(com.welrovan.smart.android.beta.snakegame.R.string.reset_lock_msg_passcode)
                )
                // The outcome arrives in onActivityResult under the same request code.
                this.startActivityForResult(credentialIntent, requestCode)
            }
        }
    }

    /**
     * Reset requests are titled as a reset. Confirmation is required after a passive biometric
     * match.
     */
    private fun buildBiometricPrompt(requestCode: Int) : BiometricPrompt.PromptInfo{
         return BiometricPrompt.PromptInfo.Builder()
            .setTitle(
                if (requestCode == CODE_AUTHENTICATION_UNLOCK) getString(com.welrovan.smart.android.beta.snakegame.R.string.fp_applock_title_unlock) else getString(
                    com.welrovan.smart.android.beta.snakegame.R.string.reset_lock_title_passcode
                )
            )
            .setDescription(if (requestCode == CODE_AUTHENTICATION_UNLOCK) getString(com.welrovan.smart.android.beta.snakegame.R.string.fp_applock_msg_unlock) else getString(
                com.welrovan.smart.android.beta.snakegame.R.string.reset_lock_msg_passcode))
            .setConfirmationRequired(true)
            .apply {
                // A reset is confirmed with the device credential, so its prompt has to offer it
                // (a negative button is then not allowed).
                if (requestCode == CODE_AUTHENTICATION_UNLOCK) setNegativeButtonText(getString(com.welrovan.smart.android.beta.snakegame.R.string.btn_cancel))
                else setAllowedAuthenticators(BiometricManager.Authenticators.BIOMETRIC_WEAK or BiometricManager.Authenticators.DEVICE_CREDENTIAL)
            }
            .build()
    }

    /**
     * After identity is proven, the mode is read again and the visible layout is moved into its
     * creation stage. Only the field for the active mode was set in onCreate, so the other safe
     * call does nothing. Errors and cancellation are not overridden, so closing the prompt leaves
     * the lock screen as it was.
     */
    private fun getAuthenticationResetCallback() : BiometricPrompt.AuthenticationCallback{
        return object : BiometricPrompt.AuthenticationCallback() {

            override fun onAuthenticationSucceeded(result: BiometricPrompt.AuthenticationResult) {
                super.onAuthenticationSucceeded(result)

                val mode: Int = LockSetting.get().getLockMode(true)
                when (mode) {
                    // passcode
                    1 -> {
                        mPasscodeLayout?.setNewMode(PasscodeLockLayout.MODE.MODE_CREATE)
                    }
                    // pattern
                    2 -> {
                        mPatternLayout?.initView(PatternLockLayout.Stage.Draw)
                    }
                }

            }
        }
    }
    /**
     * A recognised biometric unlocks exactly like a correct passcode. On error or cancel the user
     * stays on the lock screen and can still enter the passcode or pattern.
     */
    private fun getAuthenticationCallback() : BiometricPrompt.AuthenticationCallback{
        return object : BiometricPrompt.AuthenticationCallback() {
            override fun onAuthenticationSucceeded(result: BiometricPrompt.AuthenticationResult) {
                super.onAuthenticationSucceeded(result)
                onSuccess()
            }
        }
    }
    override fun onStart() {
        super.onStart()
        // Passing zero for both animations shows the lock screen without a transition; finish does
        // the same on close.
        overridePendingTransition(0,0)
    }

    override fun finish() {
        super.finish()
        overridePendingTransition(0,0)
    }

    /**
     * This field is set only in pattern mode (mode 2); in every other case it stays null.
     */
    private var mPatternLayout : PatternLockLayout? = null

    /*
    VIBRATION
     */
    fun doVibration(value: Long){
        if (!LockSetting.get().isVibrationEnabled(true)) {
            return
        }
        val vibrator = getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
        if (vibrator.hasVibrator()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                vibrator.vibrate(
                    VibrationEffect.createOneShot(
                        value,
                        VibrationEffect.DEFAULT_AMPLITUDE
                    )
                )
            } else {
                vibrator.vibrate(value)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The theme must be applied before super.onCreate and setContentView so the views inflate
        // with it. A pack that is not light selects LockApp_Dark.
        updateThemeMode(!ThemeSettings.get(applicationContext).pack.isLight)
        setTheme(if (!ThemeSettings.get(applicationContext).pack.isLight) com.welrovan.smart.android.beta.theme.R.style.LockApp_Dark else com.welrovan.smart.android.beta.theme.R.style.LockApp_Light)

        super.onCreate(savedInstanceState)

        setContentView(com.welrovan.smart.android.beta.R.layout.activity_applock)

        val mode: Int = LockSetting.get().getLockMode(true)
        val forgotButton : Button = findViewById(com.welrovan.smart.android.beta.R.id.btn_forgot)
        // The button is hidden when no secure credential exists, because initLock would then have
        // no way to authenticate.
        forgotButton.visibility = if (isSecured()) View.VISIBLE else View.GONE

        // For any mode other than 1 or 2 there is no lock to show. The activity reports success
        // and returns before any of the setup below runs.
        when (mode) {
            // passcode
            1 -> {
                // The layout is copied into the field below so the reset callbacks can reach it.
                val passcodeLayout: PasscodeLockLayout =
                    findViewById<PasscodeLockLayout>(com.welrovan.smart.android.beta.R.id.passlock_layout)
                passcodeLayout.visibility = View.VISIBLE
                passcodeLayout.setForHidden(true)
                passcodeLayout.setListener(mPasscodeListener)
                passcodeLayout.init(PasscodeLockLayout.MODE.MODE_VERIFY)
                passcodeLayout.reloadLock(LockSetting.get().isRandomKeyboardEnabled(true))
                passcodeLayout.loadTheme()
                mPasscodeLayout = passcodeLayout
                forgotButton.setText(com.welrovan.smart.android.beta.snakegame.R.string.menu_reset_passcode)
            }
            // pattern
            2 -> {
                val patternLayout: PatternLockLayout =
                    findViewById(com.welrovan.smart.android.beta.R.id.pattern_layout)
                patternLayout.visibility = View.VISIBLE
                patternLayout.setIOnPatternListener(mPatternListener)
                patternLayout.setForHidden(true)
                patternLayout.initView(PatternLockLayout.Stage.Unlock)
                patternLayout.loadTheme()

                mPatternLayout = patternLayout

                forgotButton.setText(com.welrovan.smart.android.beta.snakegame.R.string.menu_reset_pattern)
            }
            else -> {
                setResult(Activity.RESULT_OK)
                finish();
                return
            }
        }

        val appName: TextView = findViewById(com.welrovan.smart.android.beta.R.id.tv_app_name)
        val imageView: ImageView = findViewById(com.welrovan.smart.android.beta.R.id.image_avatar)

        // Tapping forgot starts verification. On success, either the reset callback or
        // onActivityResult moves the layout into creating a new passcode or pattern.
        forgotButton.setOnClickListener {
            initLock(CODE_AUTHENTICATION_VERIFICATION)
        }

        val mMainBg: View = findViewById(com.welrovan.smart.android.beta.R.id.main_bg)

        // The wallpaper is blurred off the main thread with radius 20. The method silently stops
        // when there is no lock pack or no wallpaper. The title colour falls back to white when
        // the pack has no "passcode_title" colour.
        AppExecutors.executeOnIoThread {
            val pack: LockInterface = ThemeSettings.get(applicationContext).lockPack ?: return@executeOnIoThread
            val wallpaper = pack.getWallpaper(applicationContext) ?: return@executeOnIoThread
            val blurWallpaper = BlurKit.toBlurDrawable(applicationContext, wallpaper, 20)

            val finalTextColor: Int = pack.getColor("passcode_title", Color.WHITE)

            AppExecutors.executeOnMainThread {
                // The activity may have closed while the blur ran, so views are touched only while
                // it is still alive.
                if (!isFinishing && !isDestroyed) {
                    appName.setTextColor(finalTextColor)
                    if (blurWallpaper != null) {
                        mMainBg.setBackground(blurWallpaper)
                    }
                }
            }
        }

        // The "cmp" extra names the locked component. Its title and icon come from the launcher
        // icon cache, but only when launcher state already exists and holds an entry. Otherwise
        // the layout defaults stay.
        val extras = intent.extras
        if (extras != null && extras.containsKey("cmp")) {
            val keyString = extras.getString("cmp")
            val key: ComponentKey? = ComponentKey.fromString(keyString!!, applicationContext)
            if (key != null) {
                val instance : LauncherAppState? = LauncherAppState.getInstanceNoCreate()

                if (instance != null) {
                    val iconCache : IconCache? = instance.iconCache
                    if (iconCache != null) {
                        val cacheEntry : BaseIconCache.CacheEntry? = iconCache.getCacheFromComponent(key)

                        if (cacheEntry != null) {
                            appName.text = cacheEntry.title
                            imageView.setImageBitmap(cacheEntry.bitmap.icon)
                        }
                    }
                }

            }
        }

        // The biometric prompt opens on its own only when biometrics are usable and enabled in
        // settings. The passcode or pattern view stays behind it.
        if (hasFingerMode(this) && LockSetting.get().isFingerprintEnabled()){
            initLock(CODE_AUTHENTICATION_UNLOCK)
        }
    }

    private val mPasscodeListener: PasscodeLockLayout.IPasscodeListener = object : PasscodeLockLayout.IPasscodeListener {
        override fun onPasscodeWrong(mode: PasscodeLockLayout.MODE) {
            doVibration(100)
        }

        // Both branches call onSuccess, so a correct entry unlocks whatever mode the layout is in.
        override fun onPasscodeSuccess(mode: PasscodeLockLayout.MODE) {
            if (mode == PasscodeLockLayout.MODE.MODE_CONFIRM) {
                onSuccess()
            } else{
                onSuccess()
            }
        }

        override fun onPasscodeCancel() {
            onCancel()
        }

        override fun onPasscodeDot(mode: PasscodeLockLayout.MODE) {
            doVibration(50)
        }

    }

    private val mPatternListener: PatternLockLayout.IOnPatternListener = object : PatternLockLayout.IOnPatternListener {

        // A correct pattern in the Unlock stage unlocks. The ConfirmCorrect stage is reached after
        // a reset redraw; there the SHA-1 of the new pattern is stored as the recovery pattern
        // before unlocking. Other stages are ignored.
        override fun onPatternSuccess(stage: PatternLockLayout.Stage, pattern: List<LockPatternView.Cell>) {
            if (stage == PatternLockLayout.Stage.Unlock) {
                onSuccess()
            } else if (stage == PatternLockLayout.Stage.ConfirmCorrect) {
                val sha1: String = LockPatternUtils.patternToSha1(pattern)

                AppSettings.get().setRecoveryPattern(true, sha1)
                onSuccess()
            }
        }

        override fun onPatternWrong(stage: PatternLockLayout.Stage) {

        }

    }

    /**
     * Tells the rest of the app which component was unlocked. The component is flattened to a
     * string, and setPackage confines the broadcast to this app's own receivers. The activity then
     * finishes with RESULT_OK.
     */
    fun onSuccess() {
        val extras: Bundle? = intent.extras
        if (extras != null && extras.containsKey("cmp")) {
            val keyString : String? = extras.getString("cmp")
            val key: ComponentKey? = ComponentKey.fromString(keyString!!, applicationContext)
            if (key != null) {
                sendBroadcast(Intent("com.welrovan.smart.android.beta.lock.ACTION_PACKAGE_FILTER").setPackage(packageName).putExtra("cmp", key.componentName.flattenToString()))
            }
        }

        setResult(Activity.RESULT_OK)
        finish()
    }

    /**
     * This is the single exit for back presses and passcode cancel; the caller sees
     * RESULT_CANCELED.
     */
    fun onCancel() {
        setResult(Activity.RESULT_CANCELED)
        finish()
    }

    /**
     * Handles the confirm-credential screen, which is used only when the device-credential
     * authenticator is unavailable. Verification success resets the layout just like the reset
     * callback does. A cancelled result for either code is ignored, so the lock screen stays.
     */
    protected override fun onActivityResult(requestCode: Int, resultCode: Int, data : Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (CODE_AUTHENTICATION_UNLOCK == requestCode) {
            if (resultCode == Activity.RESULT_OK) {
                onSuccess();
            }
        } else if (CODE_AUTHENTICATION_VERIFICATION == requestCode &&  Activity.RESULT_OK == resultCode) {
            when (LockSetting.get().getLockMode(true)) {
                // passcode
                1 -> {
                    mPasscodeLayout?.setNewMode(PasscodeLockLayout.MODE.MODE_CREATE)
                }
                // pattern
                2 -> {
                    mPatternLayout?.initView(PatternLockLayout.Stage.Draw)
                }
            }
        }
    }
}
