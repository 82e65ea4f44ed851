/*
 * Describes one launchable app plus display data that the adapters fill in after construction.
 */
package com.welrovan.smart.android.beta.ob

import android.content.ComponentName
import android.content.Intent
import android.graphics.drawable.Drawable
import android.os.UserHandle

/**
 * Equality and hashing use only componentName and user, so the mutable fields below never affect
 * them.
 */
data class LocalAppInfo(val componentName: ComponentName, val user: UserHandle?) {
    var index = -1
    var title = ""
    var icon: Drawable? = null
    var folder: String? = null
    var selected = false

    /** A new launch intent for the app on each call. */
    val intent: Intent
        get() = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setComponent(componentName)
}
