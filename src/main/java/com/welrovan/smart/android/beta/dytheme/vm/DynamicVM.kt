package com.welrovan.smart.android.beta.dytheme.vm

import android.app.Activity
import android.os.Handler
import android.os.Looper
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.welrovan.smart.android.beta.dytheme.api.ApiService
import kotlinx.coroutines.launch

/**
 * The theme store's start: connects to the store's server (registering this device the first
 * time). While the store loads, errorFallback counts up every few seconds (the loading messages
 * follow it); at 4 the store gives up waiting and shows what it has.
 */
class DynamicVM : ViewModel() {
    val errorFallback = MutableLiveData(0)
    val loadingState = MutableLiveData(false)
    private val handler = Handler(Looper.getMainLooper())
    private var ticking = false
    private val tick = object : Runnable {
        override fun run() {
            val next = (errorFallback.value ?: 0) + 1
            errorFallback.value = next
            if (next < 4) handler.postDelayed(this, TICK_MS) else ticking = false
        }
    }

    fun init(activity: Activity, callback: (Boolean) -> Unit) {
        loadingState.value = true
        errorFallback.value = 0
        removeCallback()
        ticking = true
        handler.postDelayed(tick, TICK_MS)
        viewModelScope.launch {
            val success = ApiService.initAct(activity.applicationContext)
            if (!success) removeCallback()
            loadingState.value = false
            callback(success)
        }
    }

    /** Stops the count; true when it was still running. */
    fun removeCallback(): Boolean {
        handler.removeCallbacks(tick)
        return ticking.also { ticking = false }
    }

    fun dispose() {
        removeCallback()
    }

    companion object {
        private const val TICK_MS = 3000L
    }
}
