/*
 * Starts the app's ad SDKs once consent handling calls initializeMobileAdsSdk, and sets up
 * WorkManager and per-process startup in onCreate. Atomic flags make the IronSource, Pangle and
 * MobileAds setup run at most once per process. The app-open ad manager is created only after
 * MobileAds finishes initializing, so showOpenAd and dismissOpenAd do nothing until then. onCreate
 * runs the full app setup only when the process name matches the main package; every other process
 * turns off WebView instead.
 */
package com.welrovan.smart.android.beta

import android.app.ActivityManager
import android.content.Context
import android.os.Build
import android.util.Log
import android.webkit.WebView

import androidx.multidex.MultiDex
import androidx.work.Configuration
import androidx.work.WorkManager

import com.bytedance.sdk.openadsdk.api.init.PAGConfig
import com.bytedance.sdk.openadsdk.api.init.PAGSdk
import com.google.android.gms.ads.MobileAds
import com.inmobi.sdk.InMobiSdk
import com.inmobi.sdk.SdkInitializationListener
import com.ironsource.adqualitysdk.sdk.ISAdQualityConfig
import com.ironsource.adqualitysdk.sdk.IronSourceAdQuality
import com.welrovan.smart.android.beta.theme.api.AppExecutors
import com.welrovan.smart.android.beta.utils.AppOpenManager
import com.welrovan.smart.android.beta.utils.OnAdDismissListener
import com.welrovan.smart.androidx.themepack.CustomIconUtils
import com.unity3d.ads.IUnityAdsInitializationListener
import com.unity3d.ads.UnityAds
import com.vungle.ads.InitializationListener
import com.vungle.ads.VungleAds
import com.vungle.ads.VungleError

import java.util.Locale
import java.util.concurrent.atomic.AtomicBoolean

import org.json.JSONObject

class LauncherApplication : BaseApplication(), Configuration.Provider {

    private val isMobileAdsInitializeCalled = AtomicBoolean(false)
    private val ironAdsInitialized = AtomicBoolean(false)
    private val isPangleInitializeCalled = AtomicBoolean(false)

    /**
     * Null until the MobileAds init callback assigns it on the main thread.
     */
    private var appOpenManager: AppOpenManager? = null

    /**
     * Does nothing, and the listener is never called, while appOpenManager is still null.
     */
    fun showOpenAd(listener: OnAdDismissListener) {
        if (appOpenManager != null) {
            appOpenManager?.showOpenAd(listener)
        }
    }

    fun dismissOpenAd() {
        if (appOpenManager != null) {
            appOpenManager?.hideAd()
        }
    }

    /**
     * consentGranted is set before the ads check, so it stays true even when ads are off. In
     * status, 2 and 3 mean GDPR applies, and only 3 means consent was given.
     */
    override fun initializeMobileAdsSdk(status: Int) {
        SharedValues.consentGranted = true
        if (!SharedValues.LAUNCHER_SHOW_ADS()) {
            return
        }
        enableInMobi(status)
        try {
            // getAndSet lets only the first call schedule IronSource. A later call skips it even
            // if that first attempt threw, because the error is swallowed.
            if (!ironAdsInitialized.getAndSet(true)) {
                AppExecutors.executeOnMainThread {
                    try {
                        val config = ISAdQualityConfig.Builder().build()
                        IronSourceAdQuality.getInstance().initialize(this, "YOUR_IRONSOURCE_APP_KEY", config)
                    } catch (_: Exception) {
                    }
                }
            }
            // Vungle and Unity have no guard flag, so their init runs on every call to this
            // method.
            VungleAds.init(applicationContext, "YOUR_VUNGLE_APP_ID", object : InitializationListener {
                override fun onSuccess() { Log.d("VungleAds", "SDK initialized successfully") }
                override fun onError(vungleError: VungleError) { Log.d("VungleAds", "Error initializing the Ad SDK :${vungleError.errorMessage}") }
            })
            UnityAds.initialize(applicationContext, "YOUR_UNITY_GAME_ID", false, object : IUnityAdsInitializationListener {
                override fun onInitializationComplete() { Log.d("UnityAds", "SDK initialized successfully") }
                override fun onInitializationFailed(error: UnityAds.UnityAdsInitializationError, message: String?) { Log.e("UnityAds", "Error initializing the Ad SDK $message") }
            })
            // Pangle and MobileAds start on the IO executor, off the main thread.
            AppExecutors.executeOnIoThread {
                initPangle(status)
                // On a repeat call the flag is already set, so adMobLoaded becomes true at once,
                // without waiting for the first initialize callback.
                if (isMobileAdsInitializeCalled.getAndSet(true)) {
                    SharedValues.adMobLoaded = true
                } else {
                    MobileAds.initialize(applicationContext) {
                        SharedValues.adMobLoaded = true
                        AppExecutors.executeOnMainThread {
                            appOpenManager = AppOpenManager(this)
                        }
                    }
                }
            }
        } catch (ge: Exception) {
            Log.e("GGL", "Error initializing the Ad SDK", ge)
        }
    }

    private fun initPangle(status: Int) {
        // Later calls return at once, even if the earlier attempt failed inside the try.
        if (isPangleInitializeCalled.getAndSet(true)) return
        try {
            val builder = PAGConfig.Builder().appId("YOUR_PANGLE_APP_ID").appIcon(com.welrovan.smart.android.beta.snakegame.R.mipmap.ic_launcher_home).debugLog(false).supportMultiProcess(false)
            PAGSdk.init(applicationContext, builder.build(), object : PAGSdk.PAGInitCallback {
                override fun success() { Log.d("Pangle", "SDK initialized successfully") }
                override fun fail(code: Int, msg: String) { Log.e("Pangle", "Error initializing the Ad SDK, code $code message :$msg") }
            })
            // Map the consent status to Pangle's GDPR values: 2 -> no consent, 3 -> consent, otherwise unknown
            when (status) {
                2 -> PAGConfig.setGDPRConsent(0)
                3 -> PAGConfig.setGDPRConsent(1)
                else -> PAGConfig.setGDPRConsent(-1)
            }
        } catch (ex: Exception) {
        }
    }

    private fun enableInMobi(status: Int) {
        try {
            // This asks InMobi for its own state instead of keeping a flag, so repeat calls skip
            // init.
            if (InMobiSdk.isSDKInitialized()) {
                Log.d("InMobi-SDK", "InMobi Already Initialized")
            } else {
                val consentObject = JSONObject()
                // For example, status 3 gives gdpr "1" with consent true, 2 gives "1" with consent
                // false, and 1 gives "0" with consent false.
                val gdprApplicable = status == 2 || status == 3
                consentObject.put(InMobiSdk.IM_GDPR_CONSENT_AVAILABLE, status == 3)
                consentObject.put("gdpr", if (gdprApplicable) "1" else "0")
                InMobiSdk.init(this, "YOUR_INMOBI_ACCOUNT_ID", consentObject, object : SdkInitializationListener {
                    override fun onInitializationComplete(error: Error?) {
                        if (error != null) {
                            Log.e("InMobi-SDK", "Error initializing the Ad SDK :${error.message}")
                        } else {
                            Log.d("InMobi-SDK", "SDK initialized successfully")
                        }
                    }
                })
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        // MultiDex needs the base context that super has just attached.
        MultiDex.install(this)
    }

    /**
     * Uses the same INFO logging level as the config passed to WorkManager.initialize in onCreate.
     */
    override fun getWorkManagerConfiguration(): Configuration {
        return Configuration.Builder().setMinimumLoggingLevel(Log.INFO).build()
    }

    override fun onCreate() {
        super.onCreate()
        SharedValues.appLaunchTime = System.currentTimeMillis()
        try {
            val builder = Configuration.Builder().setMinimumLoggingLevel(Log.INFO)
            // WorkManager throws IllegalStateException if it was already initialized; the error is
            // printed and startup goes on.
            WorkManager.initialize(this, builder.build())
        } catch (ignore: Exception) {
            ignore.printStackTrace()
        }
        // This runs in every process, before the main-process check.
        SharedValues.initAllProcess(this)
        // Full app setup only runs in the main process; other processes disable WebView
        if (getProcessName(this) == "com.welrovan.smart.android.beta") {
            SharedValues.initAppProcess(this)
        } else {
            try {
                // disableWebView needs API 28+ and throws if WebView was already used in this
                // process; that error is ignored.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) WebView.disableWebView()
            } catch (e: Exception) {
            }
        }
    }

    override fun getDefaultLanguage(context: Context): Locale {
        return Locale.getDefault()
    }

    override fun onLowMemory() {
        // Runs pending finalizers and asks for garbage collection before the framework handles low
        // memory.
        System.runFinalization()
        Runtime.getRuntime().gc()
        System.gc()
        super.onLowMemory()
    }

    override fun onTerminate() {
        CustomIconUtils.onTerminate()
        super.onTerminate()
    }

    companion object {
        /**
         * Finds this process by matching its pid in runningAppProcesses. It returns "" for a null
         * context, a service that isn't an ActivityManager, no match, or any exception, such as
         * iterating a null list. With "", onCreate takes the non-main branch.
         */
        private fun getProcessName(context: Context?): String {
            if (context == null) return ""
            try {
                val service: Any? = context.getSystemService(Context.ACTIVITY_SERVICE)
                if (service is ActivityManager) {
                    val processes = service.runningAppProcesses
                    for (process in processes) {
                        if (process.pid == android.os.Process.myPid()) {
                            Log.d("ProcessName", process.processName)
                            return process.processName
                        }
                    }
                }
            } catch (ignore: Exception) {
            }
            return ""
        }
    }
}
