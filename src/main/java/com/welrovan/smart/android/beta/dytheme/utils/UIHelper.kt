package com.welrovan.smart.android.beta.dytheme.utils

import android.graphics.Bitmap
import android.graphics.Color

/**
 * What the home-screen preview (widgets.HomeScreen) draws with: text and indicator colours and the
 * theme's images; an image left null keeps the preview's own.
 */
object UIHelper {
    var indicatorSelected = Color.WHITE
    var indicatorNormal = Color.LTGRAY
    var timeColor = Color.WHITE
    var timeShadow = 0
    var dateColor = Color.WHITE
    var searchColor = Color.DKGRAY

    var wallpaper: Bitmap? = null
    var arrow: Bitmap? = null
    var searchBg: Bitmap? = null
    var icon: Bitmap? = null
    var widget: Bitmap? = null
    var layerBack: Bitmap? = null
    var layerMid: Bitmap? = null
    var layerTop: Bitmap? = null

    var appAll: Bitmap? = null
    var appPhone: Bitmap? = null
    var appBrowser: Bitmap? = null
    var appCamera: Bitmap? = null
    var appChrome: Bitmap? = null
    var appContact: Bitmap? = null
    var appGallery: Bitmap? = null
    var appMessage: Bitmap? = null
    var appSettings: Bitmap? = null
    var appThemes: Bitmap? = null
    var appPlayStore: Bitmap? = null
}
