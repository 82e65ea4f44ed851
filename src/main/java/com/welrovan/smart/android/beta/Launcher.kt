/*
 * Launcher activity built on NexusLauncherActivity that routes menu, gesture and search entry
 * points to the themes, wallpaper and settings screens, logging each route through
 * Crash.logScreenView before starting it, and that puts app launches behind a lock screen.
 * startActivitySafely asks shouldOpenAppLock whether a tapped app is locked. If it is, the real
 * launch is queued in appLockRunnable and AppLockActivity is started for a result. The queued
 * launch runs on the unlock broadcast registered in onCreate or on RESULT_OK in onActivityResult,
 * and is dropped on any other result. The static tempKey remembers the app just cleared, so its
 * follow-up launch is not locked again.
 */
package com.welrovan.smart.android.beta

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Bundle
import android.service.notification.NotificationListenerService
import android.util.Log
import android.view.View

import com.android.launcher3.LauncherState
import com.android.launcher3.model.data.ItemInfo
import com.android.launcher3.util.ComponentKey
import com.android.launcher3.util.RunnableList
import com.google.firebase.messaging.FirebaseMessaging
import com.welrovan.smart.android.beta.applock.AppLockActivity
import com.welrovan.smart.android.beta.common.Crash
import com.welrovan.smart.android.beta.lock.AccessibilityUtils
import com.welrovan.smart.android.beta.screenlock.NLService
import com.welrovan.smart.android.beta.settings.AppSettings
import com.welrovan.smart.android.beta.settings.LockSetting
import com.welrovan.smart.android.beta.settings.ui.AppDrawerFragment
import com.welrovan.smart.android.beta.settings.ui.AppLockSettingFragment
import com.welrovan.smart.android.beta.settings.ui.LockedAppsFragment
import com.welrovan.smart.android.beta.settings.ui.SearchFragment
import com.welrovan.smart.android.beta.settings.ui.SettingsActivity
import com.welrovan.smart.android.beta.settings.ui.ThemesActivity
import com.welrovan.smart.androidx.CMMAppFilter
import com.welrovan.smart.androidx.NexusLauncherActivity
import com.welrovan.smart.androidx.view.MenuOverviewLayout

class Launcher : NexusLauncherActivity()
{
    /**
     * Holds at most one pending launch, because startActivitySafely clears it before adding. It is
     * run or cleared when the lock screen answers.
     */
    private val appLockRunnable: RunnableList = RunnableList()

    // The lock screen also reports an unlocked app by broadcast, before its result comes back; the
    // queued launch runs on whichever arrives first.
    private val appUnlockedReceiver = object : BroadcastReceiver()
    {
        override fun onReceive(context: Context, intent: Intent)
        {
            appLockRunnable.executeAllAndClear()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?)
    {
        super.onCreate(savedInstanceState)
        val filter = IntentFilter(AccessibilityUtils.ACTION_PACKAGE_FILTER)
        // From Android 13 (TIRAMISU) a context-registered receiver must declare an export flag.
        // RECEIVER_NOT_EXPORTED stops other apps from sending this action and setting off a queued
        // launch.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            registerReceiver(appUnlockedReceiver, filter, Context.RECEIVER_NOT_EXPORTED)
        else
            registerReceiver(appUnlockedReceiver, filter)
    }

    override fun onDestroy()
    {
        // Pairs with the registration in onCreate. Unregistering a receiver that is not registered
        // throws IllegalArgumentException, so the two calls must stay balanced.
        unregisterReceiver(appUnlockedReceiver)
        super.onDestroy()
    }

    override fun startThemesActivity(source: String?)
    {
        // Maps the caller's source to a screen tag for logging. For example, "Gesture" gives
        // ThemesByGesture. Null or any unlisted source falls to ThemesBySearch, and a null source
        // is logged as "unknown".
        when (source)
        {
            "LeftPage_More" -> Crash.logScreenView(Crash.Screens.ThemesByLeft, source, ThemesActivity::class.java)
            "MenuScreen" -> Crash.logScreenView(Crash.Screens.ThemesByMenu, source, ThemesActivity::class.java)
            "Gesture" -> Crash.logScreenView(Crash.Screens.ThemesByGesture, source, ThemesActivity::class.java)
            else -> Crash.logScreenView(Crash.Screens.ThemesBySearch, source ?: "unknown", ThemesActivity::class.java)
        }
        startSafeActivity(Intent(
            this,
            ThemesActivity::class.java
        ))
    }


    override fun startWallpaper(source: String?)
    {
        // Only the exact string "Gesture" counts as a gesture entry. Null and every other source
        // are logged as a menu entry.
        if (source == "Gesture")
        {
            Crash.logScreenView(Crash.Screens.WallpapersByGesture, source, WallpaperActivity::class.java)
        }
        else
        {
            Crash.logScreenView(Crash.Screens.WallpapersByMenu, source ?: "unknown", WallpaperActivity::class.java)
        }

        val intent = Intent(Intent.ACTION_SET_WALLPAPER)
        // The explicit component makes the system wallpaper action open this app's own
        // WallpaperActivity instead of resolving to other handlers.
        intent.component = ComponentName(this, WallpaperActivity::class.java)
        startSafeActivity(intent)
    }

    override fun startLauncherSettings(source: String?)
    {
        Crash.logScreenView(Crash.Screens.LauncherSettingMenu, source ?: "unknown", SettingsActivity::class.java)
        startSafeActivity(Intent(this, SettingsActivity::class.java))
    }

    override fun onStop()
    {
        // UI cleanup is skipped while a theme is loading or when shouldSkip() returns true.
        // super.onStop runs in every branch.
        if (isThemeLoading)
            super.onStop()
        else if (shouldSkip())
            super.onStop()
        else
        {
            // Search is hidden, edit mode returns the workspace to its default screen, and the
            // option menu overlay is hidden. Other states need no cleanup.
            if (stateManager.state == LauncherState.SEARCH)
            {
                searchView?.onHidden()
            }
            else if (stateManager.state == LauncherState.EDIT_MODE)
            {
                workspace?.moveToDefaultScreenNoAmin()
            }
            else if (stateManager.state == LauncherState.OPTION_MENU)
            {
                // The view may be absent from the hierarchy, hence the nullable lookup and safe
                // call.
                val optionView = findViewById<MenuOverviewLayout?>(com.android.launcher3.R.id.option_view)
                optionView?.onHidden()
            }
            super.onStop()
        }
    }

    private fun logState(state: String)
    {
    }


    override fun openSearchSettings(source: String?)
    {
        Crash.logScreenView(Crash.Screens.SearchSettingsBySearch, source ?: "unknown", SearchFragment::class.java)
        // Settings sections open inside SettingsActivity, and EXTRA_ID picks the section by its
        // view id. The same pattern opens the app lock, hidden apps and drawer sections below.
        startSafeActivityForResult(Intent(this, SettingsActivity::class.java).putExtra(SettingsActivity.EXTRA_ID, R.id.lin_search))
    }

    override fun openAppLockSetting()
    {
        Crash.logScreenView(Crash.Screens.AppLockSetting, "Dialog", AppLockSettingFragment::class.java)
        startSafeActivityForResult(
            Intent(
                this,
                SettingsActivity::class.java
            ).putExtra(SettingsActivity.EXTRA_ID, R.id.lin_applock)
        )
    }

    override fun openHiddenApps(source: String?)
    {
        Crash.logScreenView(Crash.Screens.HiddenAppsByPop, source, LockedAppsFragment::class.java)
        startSafeActivityForResult(
            Intent(
                this,
                SettingsActivity::class.java
            ).putExtra(SettingsActivity.EXTRA_ID, R.id.lin_hideapps)
        )
    }

    override fun openDrawerSettings()
    {
        Crash.logScreenView(Crash.Screens.AppDrawerSettingByPop, "AppDrawerMenu", AppDrawerFragment::class.java)
        startSafeActivityForResult(
            Intent(
                this,
                SettingsActivity::class.java
            ).putExtra(SettingsActivity.EXTRA_ID, R.id.lin_app_drawer)
        )
    }



    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?)
    {
        // Only the lock screen's request code is handled here. Every other result goes to the base
        // class.
        if (requestCode == REQ_APP_LOCK)
        {
            // On success the queued launch runs. If the unlock broadcast has already run it, the
            // list is empty, so the launch does not run twice. Any other result, including a
            // cancel, drops the launch. Both paths reset tempKey, so the next tap on the app asks
            // again.
            if (resultCode == Activity.RESULT_OK)
            {
                appLockRunnable.executeAllAndClear()
                tempKey = null
            }
            else
            {
                appLockRunnable.clear()
                tempKey = null
            }
        }
        else
            super.onActivityResult(requestCode, resultCode, data)
    }

    override fun subscribeToPushService()
    {
        try
        {
            // The topic subscription happens only when SharedValues.ENABLE_GOOGLE is set. The
            // completion listener fires whether or not the subscription succeeded.
            if (SharedValues.ENABLE_GOOGLE)
            {
                FirebaseMessaging.getInstance().subscribeToTopic("news").addOnCompleteListener {
                    Log.d("TAG", "Subscribed for news")
                }
            }
        }
        catch (e: Exception)
        {
        }
    }

    override fun getSplashActivity(): Class<out Activity?>?
    {
        return OnBoardingActivity::class.java
    }

    override fun getThemesActivity(): Class<out Activity?>?
    {
        return ThemesActivity::class.java
    }

    override fun getSettingsClass(): Class<out Activity?>?
    {
        return SettingsActivity::class.java
    }

    override fun getActivityClass(): Class<out Activity?>?
    {
        // Returns the runtime class, so a subclass reports itself rather than Launcher.
        return javaClass
    }

    override fun onScreenOnChange(isOn: Boolean)
    {
        super.onScreenOnChange(isOn)
        // Turning the screen on forgets the last unlocked app, so that app must be unlocked again
        // after a screen-off.
        if (isOn)
            tempKey = null
    }

    override fun getNotificationClass(): Class<out NotificationListenerService>
    {
        return NLService::class.java
    }

    override fun startActivitySafely(
        v: View?,
        intent: Intent,
        item: ItemInfo?
    ): RunnableList?
    {
        // Until the activity has been resumed, launches skip the lock check entirely.
        if (!hasBeenResumed()) return super.startActivitySafely(v, intent, item)
        val componentKey = item?.componentKey
        // An item without a component key cannot be matched against locked apps, so it launches
        // directly.
        if (componentKey == null)
        {
            return super.startActivitySafely(v, intent, item)
        }
        else
        {
            val shouldOpen = shouldOpenAppLock(applicationContext, componentKey)
            if (shouldOpen)
            {
                // shouldOpenAppLock has already set tempKey when it returns true. Clearing the
                // list first discards any launch left over from an earlier unanswered lock prompt.
                tempKey = componentKey
                appLockRunnable.clear()
                // Launch the app once the lock screen reports success
                appLockRunnable.add {
                    // startActivitySafelyOnly performs the real launch. If it returns follow-up
                    // runnables, they are run and the list is destroyed.
                    val list = startActivitySafelyOnly(v, intent, item)
                    if (list != null) list.executeAllAndDestroy()
                    else appLockRunnable.executeAllAndClear()
                }
                // The component key travels as a string in the "cmp" extra. The answer comes back
                // to onActivityResult under REQ_APP_LOCK.
                super.startActivityForResult(
                    Intent(
                        this,
                        AppLockActivity::class.java
                    ).putExtra("cmp", componentKey.toString()),
                    REQ_APP_LOCK
                )
                // The caller gets the pending list, which runs only after the lock screen reports
                // success.
                return appLockRunnable
            }
            return super.startActivitySafely(v, intent, item)
        }
    }

    companion object
    {
        private const val REQ_APP_LOCK = 22211

        // The field is static, so it is shared by every Launcher instance and survives re-creation
        // of the activity while the process lives. A match in shouldOpenAppLock counts as already
        // unlocked and clears the field, so each pass is used once.
        private var tempKey: ComponentKey? = null

        // Example: with app lock enabled, a locked app and lock mode 1 with a non-empty recovery
        // passcode, this sets tempKey and returns true. Asking again for the same key then returns
        // false and clears tempKey. Mode 2 works the same way with the recovery pattern. Any other
        // mode, an empty secret or an app that is not locked returns false.
        fun shouldOpenAppLock(context: Context, key: ComponentKey): Boolean
        {
            // This app's own components are never locked. Either match also resets tempKey.
            if (tempKey == key || key.componentName.packageName == context.packageName)
            {
                tempKey = null
                return false
            }
            else
            {
                if (LockSetting.get().isAppLockEnabled)
                {
                    return if (!CMMAppFilter.isLockedApp(context, key))
                    {
                        false
                    }
                    else
                    {
                        // Mode 1 needs a stored recovery passcode and mode 2 a stored recovery
                        // pattern. If the matching secret is empty, the app opens without a lock.
                        val authBy = LockSetting.get().getLockMode(true)
                        when (authBy)
                        {
                            1 ->
                            {
                                val password = AppSettings.get().getRecoveryPasscode(true)
                                if (password.isNotEmpty())
                                {
                                    tempKey = key
                                    true
                                }
                                else false
                            }
                            2 ->
                            {
                                val password = AppSettings.get().getRecoveryPattern(true)
                                if (password.isNotEmpty())
                                {
                                    tempKey = key
                                    true
                                }
                                else false
                            }
                            else -> false
                        }
                    }
                }
                else
                {
                    return false
                }
            }
        }
    }
}
