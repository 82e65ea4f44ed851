// Plain stand-in for Launcher3's SafeCloseable, written for this project: AutoCloseable without the exception.
package com.android.launcher3.util;

public interface SafeCloseable extends AutoCloseable {

    @Override
    void close();
}
