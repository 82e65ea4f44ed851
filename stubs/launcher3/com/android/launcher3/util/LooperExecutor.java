// Plain stand-in for Launcher3's LooperExecutor, written for this project: runs tasks on one looper's thread.
package com.android.launcher3.util;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

public class LooperExecutor implements Executor {

    private final Handler mHandler;

    public LooperExecutor(Looper looper) {
        mHandler = new Handler(looper);
    }

    /** Runs at once when called on the looper's own thread, else posts. */
    @Override
    public void execute(Runnable runnable) {
        if (mHandler.getLooper() == Looper.myLooper()) runnable.run();
        else mHandler.post(runnable);
    }
}
