package com.welrovan.smart.android.beta.dytheme.model

import androidx.annotation.StringRes

/** A section of the store's lists: its caption, its kind (1 suggested, 2 recent, 3 explore all) and its items. */
data class DySectionItem<T>(@StringRes val caption: Int, val type: Int, val items: List<T>)
