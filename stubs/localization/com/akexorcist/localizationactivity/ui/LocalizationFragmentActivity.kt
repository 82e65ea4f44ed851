/*
 * Stand-in for the localization library's LocalizationFragmentActivity (com.akexorcist.localizationactivity,
 * in the modified form this app uses; not served by any registry): a LocalizationActivity that, once
 * its content is created, reports the screen type (grid columns for the window width, foldable or
 * not) and keeps phones in portrait unless the subclass handles the orientation itself.
 */
package com.akexorcist.localizationactivity.ui

import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle

open class LocalizationFragmentActivity : LocalizationActivity() {

    private var numColumns = -1

    /** True when the subclass sets the orientation itself in onUpdateScreenType. */
    open fun skipOrientation(): Boolean = false

    /** Called after onCreate with the grid columns that fit the window and whether the device folds. */
    open fun onUpdateScreenType(screenColumns: Int, isFoldable: Boolean, savedInstanceState: Bundle?) {
        numColumns = screenColumns
        if (!skipOrientation()) {
            val phone = !isFoldable && resources.configuration.smallestScreenWidthDp < 600
            requestedOrientation = if (phone) ActivityInfo.SCREEN_ORIENTATION_PORTRAIT else ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
        }
    }

    /** Starts watching the window's layout: the stand-in reports the screen type once, after onCreate (onPostCreate). */
    fun readWindowListener(savedInstanceState: Bundle?) {}

    /** Grid columns for the window (2 compact, 3 medium, 4 expanded), or -1 before onUpdateScreenType. */
    fun getNumColumns(): Int = numColumns

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        val widthDp = resources.configuration.screenWidthDp
        val columns = if (widthDp >= 840) 4 else if (widthDp >= 600) 3 else 2
        val foldable = Build.VERSION.SDK_INT >= Build.VERSION_CODES.R &&
                packageManager.hasSystemFeature(PackageManager.FEATURE_SENSOR_HINGE_ANGLE)
        onUpdateScreenType(columns, foldable, savedInstanceState)
    }
}
