package com.welrovan.smart.android.beta.dytheme.fragment

import com.welrovan.smart.android.beta.dytheme.fragmentx.DyProfileFragment

/** The store's downloads screen is the Mine tab. */
typealias DyDownloadsFragment = DyProfileFragment
