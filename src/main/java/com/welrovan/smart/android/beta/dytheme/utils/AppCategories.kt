package com.welrovan.smart.android.beta.dytheme.utils

import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.os.Build

/**
 * Groups the launchable apps by the category their manifests declare (games, audio, social ...).
 */
object AppCategories {

    /** Category title -> package names; apps with no category are left out. */
    fun getAllApps(context: Context): MutableMap<String, MutableList<String>> {
        val result = LinkedHashMap<String, MutableList<String>>()
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return result
        val pm = context.packageManager
        val launchable = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
        for (info in pm.queryIntentActivities(launchable, 0)) {
            val app = info.activityInfo.applicationInfo
            if (app.category == ApplicationInfo.CATEGORY_UNDEFINED) continue
            val title = ApplicationInfo.getCategoryTitle(context, app.category)?.toString() ?: continue
            val packages = result.getOrPut(title) { mutableListOf() }
            if (app.packageName !in packages) packages.add(app.packageName)
        }
        return result
    }
}
