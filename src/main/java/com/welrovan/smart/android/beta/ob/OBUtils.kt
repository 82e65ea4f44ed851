/*
 * Builds the launcher's default hotseat selection from installed apps, matched to roles (phone,
 * message, contact, browser, camera, gallery) through the component-to-role map from
 * ControlPanelHandler. Selections are serialized as JSON strings with "index" and "cmp" keys.
 * getAllApps scans every user profile, gives matched apps hotseat indices while skipping the
 * middle slot, attaches icons and category folders, and fills the shared defaultApps cache only
 * when every non-middle slot is taken. getDefaultAppsOnly returns that cache when it has entries
 * and otherwise recomputes indices for the current user alone without caching;
 * getDefaultSelectedApps only reads the cache. The private println shadows the standard one, so
 * every log call in this object is discarded.
 */
package com.welrovan.smart.android.beta.ob

import android.annotation.SuppressLint
import android.app.Activity
import android.content.ComponentName
import android.os.Process
import androidx.annotation.WorkerThread
import com.android.launcher3.InvariantDeviceProfile
import com.android.launcher3.R
import com.android.launcher3.Utilities
import com.welrovan.smart.android.beta.Launcher
import com.welrovan.smart.android.beta.dytheme.utils.AppCategories
import com.welrovan.smart.android.beta.screenlock.locker.ControlPanelHandler
import org.json.JSONObject

object OBUtils {

    // Debug logging is disabled.
    private fun println(message:String) {
    }

    /**
     * Shared cache of the default hotseat selection. Only getAllApps writes it, and it stays empty
     * until a scan fills every non-middle slot. Entries are fresh LocalAppInfo copies with
     * selected set, and the all-apps entry is left out.
     */
    val defaultApps = mutableListOf<LocalAppInfo>()

    @WorkerThread
    fun getDefaultAppsOnly(activity: Activity): List<String> {
        // A filled cache wins over a new scan, so the result follows the last successful
        // getAllApps call rather than the apps installed now.
        if (defaultApps.isNotEmpty()) {
            return defaultApps.map {
                JSONObject().also { jsonObject ->
                    jsonObject.put("index", it.index)
                    jsonObject.put("cmp", it.componentName.flattenToString())
                }.toString()
            }.toList().also {
                println("DEFAULT APPS ALREADY LIST => $it")
            }
        }

        // The value returned here is used as the number of hotseat slots: it bounds every
        // placement below and fixes which middle slot is skipped.
        val hotseat = InvariantDeviceProfile.getHotSeatIconSize(activity)
        // Map from component to role string; role strings not named in the when below are ignored.
        val apps = ControlPanelHandler.getAppFilterCompMap(activity.applicationContext)
        val launcherApps = Utilities.getLauncherApps(activity)
        val handle = Process.myUserHandle()

        var phoneCMP: ComponentName? = null
        var smsCMP: ComponentName? = null
        var contactCMP: ComponentName? = null
        var cameraCMP: ComponentName? = null
        var browserCMP: ComponentName? = null
        var chromeCMP: ComponentName? = null
        var galleryCMP: ComponentName? = null

        // Only the current user's profile is scanned here, unlike getAllApps. When several
        // components share a role, the last one listed wins.
        for (info in launcherApps.getActivityList(null, handle)) {
            val componentName = info.componentName
            if (apps.keys.contains(componentName)) {
                val role = apps[componentName]
                println("Found=> $componentName -> $role")
                when (role) {
                    "app_phone" -> {
                        phoneCMP = componentName
                    }
                    "app_message" -> {
                        smsCMP = componentName
                    }
                    "app_camera" -> {
                        cameraCMP = componentName
                    }
                    "app_contact" -> {
                        contactCMP = componentName
                    }
                    "app_browser" -> {
                        browserCMP = componentName
                    }
                    "app_google_chrome" -> {
                        chromeCMP = componentName
                    }
                    "app_gallery" -> {
                        galleryCMP = componentName
                    }
                }
            }
        }
        // The role map is emptied once matching is done; this method does not read it again.
        apps.clear()


        // The middle hotseat slot is skipped; it holds the all-apps button.
        val maps = LinkedHashMap<ComponentName, Int>()
        // Worked example with 5 slots: lastDock is 2, so phone gets 0 and message gets 1. Contact
        // is pushed from 2 to 3 and the browser takes 4. Camera and gallery are dropped because
        // dock has reached 5.
        val lastDock = hotseat / 2
        var dock = 0

        // Phone always takes slot 0 when found, without the slot-count check used by the later
        // roles.
        if (phoneCMP != null) {
            maps[phoneCMP] = 0
            dock++
            println("Adding PHONE 0 -> $phoneCMP ")
        }

        // Each later role is placed only while slots remain. dock is the next free index and jumps
        // over lastDock so the middle slot stays empty. A missing role leaves dock unchanged, so
        // later roles move left.
        if (hotseat > dock && smsCMP != null) {
            if (lastDock == dock)
                dock++
            println("Adding SMS $dock -> $smsCMP ")
            maps[smsCMP] = dock
            dock++
        }

        if (hotseat > dock && contactCMP != null) {
            if (lastDock == dock)
                dock++
            println("Adding CONTACT $dock -> $contactCMP ")
            maps[contactCMP] = dock
            dock++
        }

        // Chrome is only a fallback: it is placed when no app has the browser role, never
        // alongside one.
        if (hotseat > dock && browserCMP != null) {
            if (lastDock == dock)
                dock++
            println("Adding BROWSER $dock -> $browserCMP ")
            maps[browserCMP] = dock
            dock++
        } else if (hotseat > dock && chromeCMP != null) {
            if (lastDock == dock)
                dock++
            println("Adding BROWSER CHROME $dock -> $chromeCMP ")
            maps[chromeCMP] = dock
            dock++
        }

        if (hotseat > dock && cameraCMP != null) {
            if (lastDock == dock)
                dock++
            println("Adding CAMERA $dock -> $cameraCMP ")
            maps[cameraCMP] = dock
            dock++
        }

        // Gallery is the last role, so dock is not advanced after it.
        if (hotseat > dock && galleryCMP != null) {
            if (lastDock == dock)
                dock++
            println("Adding GALLERY $dock -> $galleryCMP ")
            maps[galleryCMP] = dock
        }

        val finalList = ArrayList<String>()
        var count = 0
        // LinkedHashMap iteration keeps insertion order, so entries come out in role order (phone,
        // message, contact, browser, camera, gallery), not sorted by index.
        for (entry in maps) {
            val cmp = entry.key
            val index = entry.value
            val json = JSONObject().also {
                it.put("index", index)
                it.put("cmp", cmp.flattenToString())
            }.toString()
            finalList.add(json)
            count++
            if (count > hotseat) {
                break
            }
        }

        println("DEFAULT APPS LIST => $finalList")
        return finalList
    }


    /**
     * Reads only the cache; returns an empty list until getAllApps has filled defaultApps.
     */
    fun getDefaultSelectedApps(): List<String> {
        return defaultApps.map {
            JSONObject().also { jsonObject ->
                jsonObject.put("index", it.index)
                jsonObject.put("cmp", it.componentName.flattenToString())
            }.toString()
        }.toList()
    }

    @SuppressLint("NewApi")
    @WorkerThread
    fun getAllApps(activity: Activity, numHotseat: Int): List<LocalAppInfo> {
        // Screen density picks the icon resolution requested from each activity info below.
        val density = activity.resources.configuration.densityDpi

        val apps = ControlPanelHandler.getAppFilterCompMap(activity.applicationContext)

        val appList = ArrayList<LocalAppInfo>()

        val launcherApps = Utilities.getLauncherApps(activity)
        val userManager = Utilities.getUserManager(activity)

        var phoneCMP: ComponentName? = null
        var smsCMP: ComponentName? = null
        var contactCMP: ComponentName? = null
        var cameraCMP: ComponentName? = null
        var browserCMP: ComponentName? = null
        var chromeCMP: ComponentName? = null
        var galleryCMP: ComponentName? = null

        // Every user profile is scanned, so a role app in a later profile overrides the same role
        // found in an earlier one; the last match wins.
        for (user in userManager.userProfiles) {
            for (info in launcherApps.getActivityList(null, user)) {
                val componentName = info.componentName
                if (apps.keys.contains(componentName)) {
                    val role = apps[componentName]
                    println("Found=> $componentName -> $role")
                    when (role) {
                        "app_phone" -> {
                            phoneCMP = componentName
                        }
                        "app_message" -> {
                            smsCMP = componentName
                        }
                        "app_camera" -> {
                            cameraCMP = componentName
                        }
                        "app_contact" -> {
                            contactCMP = componentName
                        }
                        "app_browser" -> {
                            browserCMP = componentName
                        }
                        "app_google_chrome" -> {
                            chromeCMP = componentName
                        }
                        "app_gallery" -> {
                            galleryCMP = componentName
                        }
                    }
                }
            }
        }
        apps.clear()


        // Keys are flattened component strings, so the same component in two profiles shares one
        // entry. The index rules match getDefaultAppsOnly, with numHotseat as the slot count.
        val maps = LinkedHashMap<String, Int>()
        val lastDock = numHotseat / 2
        var dock = 0

        if (phoneCMP != null) {
            maps[phoneCMP.flattenToString()] = 0
            dock++
            println("Adding PHONE 0 -> $phoneCMP ")
        }

        if (numHotseat > dock && smsCMP != null) {
            if (lastDock == dock)
                dock++
            println("Adding SMS $dock -> $smsCMP ")
            maps[smsCMP.flattenToString()] = dock
            dock++
        }

        if (numHotseat > dock && contactCMP != null) {
            if (lastDock == dock)
                dock++
            println("Adding CONTACT $dock -> $contactCMP ")
            maps[contactCMP.flattenToString()] = dock
            dock++
        }

        if (numHotseat > dock && browserCMP != null) {
            if (lastDock == dock)
                dock++
            println("Adding BROWSER $dock -> $browserCMP ")
            maps[browserCMP.flattenToString()] = dock
            dock++
        } else if (numHotseat > dock && chromeCMP != null) {
            if (lastDock == dock)
                dock++
            println("Adding BROWSER $dock -> $chromeCMP ")
            maps[chromeCMP.flattenToString()] = dock
            dock++
        }

        if (numHotseat > dock && cameraCMP != null) {
            if (lastDock == dock)
                dock++
            println("Adding CAMERA $dock -> $cameraCMP ")
            maps[cameraCMP.flattenToString()] = dock
            dock++
        }

        if (numHotseat > dock && galleryCMP != null) {
            if (lastDock == dock)
                dock++
            println("Adding GALLERY $dock -> $galleryCMP ")
            maps[galleryCMP.flattenToString()] = dock
        }

        println("Maps=> ${maps.keys} ")

        val cats = AppCategories.getAllApps(activity.applicationContext)

        // Package name -> category name
        val packageCategories = LinkedHashMap<String, String?>().also {
            // Inverts category-to-packages into package-to-category; a package listed under
            // several categories keeps the last one.
            for (control in cats) {
                val key = control.key
                for (pkg in control.value) {
                    it[pkg] = key
                }
            }
        }

        var counter = 0

        for (user in userManager.userProfiles) {
            for (info in launcherApps.getActivityList(null, user)) {
                // Checked for each app because the scan can be long. A finishing or destroyed
                // activity yields an empty list and leaves defaultApps untouched.
                if (activity.isFinishing || activity.isDestroyed) {
                    return emptyList()
                }
                val componentName = info.componentName
                // This launcher's own package is left out; its only entry is the all-apps item
                // added at the end.
                if (componentName.packageName == "com.welrovan.smart.android.beta") {
                    continue
                }
                val app = LocalAppInfo(componentName, user)
                app.title = info.label.toString()
                // Only components still in maps are selected. Because matches are removed, each
                // role index is given to at most one app across all profiles.
                if (maps.keys.contains(componentName.flattenToString())) {
                    counter += 1
                    // Taken out of maps, so the same app in another profile is not selected too
                    app.index = maps.remove(componentName.flattenToString()) ?: counter
                    app.selected = true
                } else {
                    if (app.title == "Contacts" || app.title == "Messaging" || app.title == "Phone")
                        println("HERE WE GO $componentName")
                }
                // Apps from other profiles get a badged icon so they can be told apart from the
                // main profile's copy.
                if (user != Process.myUserHandle()) {
                    app.icon = info.getBadgedIcon(density)
                } else {
                    app.icon = info.getIcon(density)
                }
                // folder is null when the package is in no category.
                app.folder = packageCategories[componentName.packageName]
                appList.add(app)
            }
        }
        packageCategories.clear()
        cats.clear()

        // The three sorts are stable, so they apply in reverse priority. Selected apps come first,
        // then apps are ordered by index. Ties are ordered by title, compared case-insensitively
        // after trimming spaces and control characters.
        appList.sortBy { it.title.trim { c -> c <= ' ' }.lowercase() }
        appList.sortBy { it.index }
        appList.sortByDescending { it.selected }
        val defaultAppList = appList.filter { it.selected }.sortedBy { it.index }.toMutableList()
        // The cache is refreshed only when the selected apps fill every slot but the middle. With
        // 5 slots exactly 4 must be selected; otherwise the previous cache stays as it was.
        if (numHotseat - 1 == defaultAppList.size) {
            defaultAppList.map { "${it.title} => ${it.index}" }.toString().also {
                println(it)
            }
            // Fresh copies are cached, so later changes to appList entries don't alter
            // defaultApps. The folder is not copied. A later scan replaces the cached entries.
            defaultApps.clear()
            defaultAppList.map {
                LocalAppInfo(it.componentName, it.user).also { app ->
                    app.title = it.title
                    app.selected = true
                    app.index = it.index
                    app.icon = it.icon
                }
            }.also {
                defaultApps.addAll(it)
            }
        }
        // The all-apps entry is inserted at the front after sorting, at the middle index lastDock.
        // It points at this launcher's Launcher activity with no icon and is not part of
        // defaultApps.
        appList.add(0, LocalAppInfo(ComponentName(activity, Launcher::class.java), Process.myUserHandle()).also {
            it.icon = null
            it.title = activity.getString(R.string.all_apps_label)
            it.index = lastDock
            it.selected = true
        })
        return appList
    }
}
