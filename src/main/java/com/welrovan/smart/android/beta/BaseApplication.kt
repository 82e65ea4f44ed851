package com.welrovan.smart.android.beta

import com.akexorcist.localizationactivity.ui.LocalizationApplication
import com.welrovan.smart.android.beta.theme.utils.ThemeUtils

/**
 * The application base: localized resources, and the ad SDKs that start once the user's consent
 * is known (ConsentHelper calls initializeMobileAdsSdk with the UMP consent status).
 */
abstract class BaseApplication : LocalizationApplication() {

    override fun onCreate() {
        super.onCreate()
        ThemeUtils.init(this)
    }

    open fun initializeMobileAdsSdk(status: Int) {
    }
}
