/*
 * An accessibility service that locks the device screen on request. When connected, it marks
 * itself as running in AccessibilityUtils and registers, on the application context, a receiver
 * for the lock-screen action. A matching broadcast on Android P and up triggers the global lock
 * action. onDestroy clears the running flag and unregisters; accessibility events themselves are
 * ignored.
 */
package com.welrovan.smart.android.beta.applock

import android.accessibilityservice.AccessibilityService
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.view.accessibility.AccessibilityEvent

import com.welrovan.smart.android.beta.lock.AccessibilityUtils
import com.welrovan.smart.android.beta.settings.AppSettings
import com.welrovan.smart.android.beta.settings.LockSetting

import java.util.concurrent.atomic.AtomicBoolean

class LockAccessibilityService() : AccessibilityService() {

    /**
     * getAndSet makes registration happen once. The flag is reset if registration throws so a
     * later call can retry, and unregister acts only while it is set.
     */
    private val registered = AtomicBoolean(false)
    private val receiver =  object : BroadcastReceiver(){
        override fun onReceive(context: Context?, intent: Intent?) {
            if (intent?.action == "com.welrovan.smart.android.beta.lock.ACTION_LOCK_SCREEN"){
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    lockScreen()
                }
            }
        }
    }

    override fun onServiceConnected() {
        super.onServiceConnected()
        AccessibilityUtils.isServiceRunningBind = true
        register()
    }

    private fun register(){
        try {
            if (registered.getAndSet(true)) return
            AppSettings.get(applicationContext)
            // LockSetting is initialised here when no instance exists yet, so later reads in the
            // service have settings to work with.
            if (LockSetting.get() == null) {
                LockSetting.init(applicationContext)
            }

            val intentFilter = IntentFilter()
            intentFilter.addAction("com.welrovan.smart.android.beta.lock.ACTION_LOCK_SCREEN")
            // Not exported, so broadcasts from other apps cannot reach this receiver (API 33 and
            // up; androidx.core 1.6 has no ContextCompat.registerReceiver for older versions).
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                applicationContext.registerReceiver(receiver, intentFilter, Context.RECEIVER_NOT_EXPORTED)
            } else {
                applicationContext.registerReceiver(receiver, intentFilter)
            }
        }catch (_:Exception){
            registered.set(false)
        }
    }

    override fun onDestroy() {
        AccessibilityUtils.isServiceRunningBind = false
        unregister()
        super.onDestroy()
    }
    private fun unregister(){
        if (registered.get()){
            try {
                // The flag is cleared before unregistering, and any exception from
                // unregisterReceiver is swallowed, so onDestroy always reaches super.onDestroy.
                registered.set(false)
                // the receiver was registered on the application context
                applicationContext.unregisterReceiver(receiver)
            }catch (_:Exception){
            }
        }
    }

    fun lockScreen() {
        try {
            // Any exception is swallowed, and the boolean result of performGlobalAction is
            // ignored.
            performGlobalAction(GLOBAL_ACTION_LOCK_SCREEN)
        } catch (_:Exception) {}
    }

    override fun onAccessibilityEvent(event: AccessibilityEvent?) {
    }

    override fun onInterrupt() {
    }
}
