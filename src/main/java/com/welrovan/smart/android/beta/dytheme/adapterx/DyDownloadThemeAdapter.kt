package com.welrovan.smart.android.beta.dytheme.adapterx

import androidx.fragment.app.Fragment
import com.welrovan.smart.android.beta.dytheme.adapter.DyThemeAdapter

/** A strip of the Mine tab's themes: its own cell layout; downloaded themes show their downloaded cover. */
class DyDownloadThemeAdapter(fragment: Fragment) : DyThemeAdapter(fragment.requireActivity(), {}) {
    fun setIsDownloaded(isDownloaded: Boolean) {
        downloads = isDownloaded
    }

    fun setLayoutId(id: Int) {
        itemLayoutId = id
    }

    /** Re-reads the theme in use and redraws the marks. */
    fun reloadAppliedTheme() {
        applied = loadAppliedTheme()
        notifyDataSetChanged()
    }
}
