package com.welrovan.smart.android.beta.theme.api

import android.os.Handler
import android.os.Looper
import java.util.concurrent.Executor
import java.util.concurrent.Executors

/**
 * The app's shared executors: the main thread, one disk / IO thread (tasks run in the order given)
 * and a small pool for network calls.
 */
object AppExecutors {

    private val mainHandler = Handler(Looper.getMainLooper())
    private val io: Executor = Executors.newSingleThreadExecutor()
    private val network: Executor = Executors.newFixedThreadPool(3)

    fun executeOnMainThread(runnable: Runnable) {
        mainHandler.post(runnable)
    }

    fun executeOnIoThread(runnable: Runnable) {
        io.execute(runnable)
    }

    fun executeOnNetworkThread(runnable: Runnable) {
        network.execute(runnable)
    }

    /** Runs [background] on the IO thread, then [onMain] on the main thread. */
    fun executeInSequence(background: Runnable, onMain: Runnable) {
        io.execute {
            background.run()
            mainHandler.post(onMain)
        }
    }
}
