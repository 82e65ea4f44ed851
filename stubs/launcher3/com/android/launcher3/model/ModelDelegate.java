// Plain stand-in for Launcher3's ModelDelegate, written for this project.
package com.android.launcher3.model;

public class ModelDelegate {

    /** Set once LauncherModel has bound its first load. */
    public static boolean modelLoaded;
}
