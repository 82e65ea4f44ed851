package com.welrovan.smart.android.beta.common;

import android.content.Context;

import com.welrovan.smart.android.beta.settings.AppSettings;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;

/**
 * Writes an uncaught exception to a report in the crash folder (when crash reports are allowed),
 * then hands it to the handler that was installed before.
 */
public class CustomExceptionHandler implements Thread.UncaughtExceptionHandler {

    private final Context context;
    private final String dir;
    private final String version;
    private final Thread.UncaughtExceptionHandler previous;

    public CustomExceptionHandler(Context context, String dir, String version) {
        this.context = context;
        this.dir = dir;
        this.version = version;
        this.previous = Thread.getDefaultUncaughtExceptionHandler();
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        if (AppSettings.get(context).getCrash()) {
            try (PrintWriter writer = new PrintWriter(new FileWriter(new File(dir, "crash_" + System.currentTimeMillis() + ".txt")))) {
                writer.println(version + " " + thread.getName());
                throwable.printStackTrace(writer);
            } catch (Exception ignored) {
            }
        }
        if (previous != null) {
            previous.uncaughtException(thread, throwable);
        }
    }
}
