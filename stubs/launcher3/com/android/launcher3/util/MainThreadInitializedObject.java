// Plain stand-in for Launcher3's MainThreadInitializedObject, written for this project: a process-wide lazy object.
package com.android.launcher3.util;

import android.content.Context;

public class MainThreadInitializedObject<T> {

    public interface ObjectProvider<T> {
        T get(Context context);
    }

    private final ObjectProvider<T> mProvider;
    private T mValue;

    public MainThreadInitializedObject(ObjectProvider<T> provider) {
        mProvider = provider;
    }

    /** Created once, from the application context, on the first caller's thread. */
    public synchronized T get(Context context) {
        if (mValue == null) mValue = mProvider.get(context.getApplicationContext());
        return mValue;
    }
}
