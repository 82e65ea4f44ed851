/*
 * Shows the wallpaper section list on top of BaseSectionListFragment and refreshes it from local
 * broadcasts. initAdapter creates the view model before the section adapter, because the adapter's
 * onBind callback uses it, and installs a top row that shows only a thumbnail and a name. A
 * receiver registered in onCreate and removed in onDestroy splits actions two ways. An update
 * action leads to updateWall, which refreshes the adapter's wallpaper ids. A download or delete
 * action updates the item with the given id through the view model and then refreshes the whole
 * adapter.
 */
package com.welrovan.smart.android.beta.dytheme.fragment

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.bumptech.glide.Glide
import com.welrovan.smart.android.beta.dytheme.R
import com.welrovan.smart.android.beta.dytheme.adapterx.DySectionWallpapersAdapter
import com.welrovan.smart.android.beta.dytheme.db.TagType
import com.welrovan.smart.android.beta.dytheme.db.entity.DyWallpaperEntity
import com.welrovan.smart.android.beta.dytheme.model.TrendingItem
import com.welrovan.smart.android.beta.dytheme.utils.toWallpaperUrl
import com.welrovan.smart.android.beta.dytheme.vm.DyWallpaperVM
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class AllWallpapersFragment : BaseSectionListFragment<DyWallpaperEntity>() {


    private val broadCastListener: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent?) {
            // The update action touches only the wallpaper ids; download and delete change an
            // item's status and then redraw the list.
            if (intent?.action == "com.dy.theme.action.ACTION_WALLPAPER_UPDATE") {
                updateWall()
            } else if (intent?.action == "com.dy.theme.action.ACTION_WALLPAPER_DOWNLOAD" || intent?.action == "com.dy.theme.action.ACTION_WALLPAPER_DELETE") {
                intent.extras?.getString("extra_id")?.let {
                    updateAdapterItem(it)
                }
                // This refresh runs even when the intent carries no "extra_id", as long as the
                // adapter has been created.
                if (isAdapterInitialized()) {
                    recyclerAdapter.update()
                }

            }
        }
    }


    override fun initAdapter(spanCount: Int) {
        viewModel = ViewModelProvider(this).get(DyWallpaperVM::class.java)
        recyclerAdapter = DySectionWallpapersAdapter(
            requireActivity(),
            spanCount,
            onReloadTap = { reload() },
            onBind = { viewModel.markViewMark(it) })

        // Unlike the theme list, this top row sets no click listener and no border color.
        setTopAdapter(object : BaseSectionListFragment<DyWallpaperEntity>.TopAdapter() {
            override fun bindItem(holder: TopItemHolder, item: TrendingItem) {
                val url = item.thumb.toWallpaperUrl()
                Glide.with(requireActivity()).load(url).apply(options).into(holder.image)
                holder.title.text = item.name
            }
        })
    }

    fun updateWall() {
        // The cast to DySectionWallpapersAdapter is checked first, so another adapter type leaves
        // the call doing nothing.
        lifecycleScope.launch(Dispatchers.Main) {
            if (isAdapterInitialized() && isVMInitialized()) {
                if (recyclerAdapter is DySectionWallpapersAdapter) {
                    (recyclerAdapter as DySectionWallpapersAdapter).updateWallId()
                }
            }
        }
    }

    fun updateAdapterItem(id: String) {
        lifecycleScope.launch {
            // The guard skips a broadcast that arrives before initAdapter has set the adapter and
            // view model.
            if (isAdapterInitialized() && isVMInitialized()) {
                viewModel.updateDownloadStatus(id) {
                    recyclerAdapter.updateItemUUID(id, it)
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val filter = IntentFilter()
        // Below API 24 the update action is never registered, so updateWall is never triggered by
        // a broadcast there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            filter.addAction("com.dy.theme.action.ACTION_WALLPAPER_UPDATE")
        }
        filter.addAction("com.dy.theme.action.ACTION_WALLPAPER_DOWNLOAD")
        filter.addAction("com.dy.theme.action.ACTION_WALLPAPER_DELETE")
        LocalBroadcastManager.getInstance(requireActivity().applicationContext)
            .registerReceiver(broadCastListener, filter)
    }

    override fun onDestroy() {
        // The receiver is removed before super.onDestroy, which matches the registration made in
        // onCreate.
        LocalBroadcastManager.getInstance(requireActivity().applicationContext)
            .unregisterReceiver(broadCastListener)
        super.onDestroy()
    }


    override fun getNameRes(): Int = R.string.dy_nav_wall

    override fun getTagType(): TagType = TagType.Wallpaper


    companion object {
        fun newInstance(): Fragment = AllWallpapersFragment()
    }

}
