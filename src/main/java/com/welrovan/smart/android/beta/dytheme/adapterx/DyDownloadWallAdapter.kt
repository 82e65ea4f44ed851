package com.welrovan.smart.android.beta.dytheme.adapterx

import androidx.fragment.app.Fragment
import com.welrovan.smart.android.beta.dytheme.adapter.DyWallpaperAdapter

/** A strip of the Mine tab's wallpapers: its own cell layout; downloaded ones show the downloaded file. */
class DyDownloadWallAdapter(fragment: Fragment) : DyWallpaperAdapter(fragment.requireActivity(), {}) {
    fun setIsDownloaded(isDownloaded: Boolean) {
        downloads = isDownloaded
    }

    fun setLayoutId(id: Int) {
        itemLayoutId = id
    }
}
