package com.welrovan.smart.android.beta.utils

import android.app.Activity
import com.welrovan.smart.android.beta.OnBoardingActivity
import com.welrovan.smart.android.beta.SplashActivity
import com.welrovan.smart.android.beta.theme.api.AppExecutors
import com.welrovan.smart.android.beta.theme.utils.ThemeUtils
import java.lang.ref.WeakReference

/**
 * Finds the theme a first screen was opened for: when a theme package (an installed icon pack)
 * started the onboarding or splash screen, that theme is queued and handed to the screen through
 * onSuccessLoadingPackage; otherwise the screen hears null. The screen waits meanwhile
 * (isLoadingReferrerPackage).
 */
object SplashThemeUtils {

    private var screen: WeakReference<Activity>? = null

    fun onInit(activity: Activity) {
        val referrer = activity.referrer?.takeIf { it.scheme == "android-app" }?.host
        when (activity) {
            is OnBoardingActivity -> activity.isLoadingReferrerPackage = true
            is SplashActivity -> activity.isLoadingReferrerPackage = true
        }
        screen = WeakReference(activity)
        val context = activity.applicationContext
        AppExecutors.executeOnIoThread {
            val theme = referrer?.takeIf { ThemeUtils.get().isInstalledTheme(it) }
            if (theme != null) ThemeUtils.get().setQueuePackage(context, theme)
            AppExecutors.executeOnMainThread {
                when (val current = screen?.get()) {
                    is OnBoardingActivity -> current.onSuccessLoadingPackage(theme, "package")
                    is SplashActivity -> current.onSuccessLoadingPackage(theme, "package")
                }
            }
        }
    }

    fun destroy() {
        screen = null
    }
}
