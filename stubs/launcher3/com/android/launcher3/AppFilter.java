// Plain stand-in for Launcher3's AppFilter, written for this project: asked by the model whether the drawer lists an
// app. The app names its own filter, a subclass with a Context constructor, in the string resource app_filter_class.
package com.android.launcher3;

import android.content.ComponentName;
import android.content.Context;
import android.os.UserHandle;

public class AppFilter {

    /** The filter that R.string.app_filter_class names, else one that shows every app. */
    public static AppFilter newInstance(Context context) {
        try {
            return (AppFilter) Class.forName(context.getString(R.string.app_filter_class))
                    .getConstructor(Context.class).newInstance(context);
        } catch (ReflectiveOperationException e) {
            return new AppFilter();
        }
    }

    public boolean shouldShowApp(ComponentName app, UserHandle user) {
        return true;
    }
}
