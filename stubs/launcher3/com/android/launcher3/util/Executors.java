// Plain stand-in for Launcher3's Executors, written for this project: the main and model threads.
package com.android.launcher3.util;

import android.os.HandlerThread;
import android.os.Looper;

public class Executors {

    public static final LooperExecutor MAIN_EXECUTOR = new LooperExecutor(Looper.getMainLooper());
    public static final LooperExecutor MODEL_EXECUTOR =
            new LooperExecutor(createAndStartNewLooper("launcher-loader"));

    public static Looper createAndStartNewLooper(String name) {
        HandlerThread thread = new HandlerThread(name);
        thread.start();
        return thread.getLooper();
    }
}
