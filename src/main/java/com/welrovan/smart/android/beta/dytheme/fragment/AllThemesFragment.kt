/*
 * Shows the theme section list on top of BaseSectionListFragment and keeps each theme's download
 * state in step with local broadcasts. initAdapter builds the view model first and then the
 * section adapter and the trending top row, whose taps open DyThemeDetailActivity. A receiver
 * registered in onCreate and removed in onDestroy picks up theme download and delete actions and
 * passes their id to updateAdapterItem. That method asks the view model for the new status and
 * hands the callback result back to the adapter, so both must already exist.
 */
package com.welrovan.smart.android.beta.dytheme.fragment

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.bumptech.glide.Glide
import com.welrovan.smart.android.beta.dytheme.DyThemeDetailActivity
import com.welrovan.smart.android.beta.dytheme.R
import com.welrovan.smart.android.beta.dytheme.adapterx.DySectionThemesAdapter
import com.welrovan.smart.android.beta.dytheme.db.TagType
import com.welrovan.smart.android.beta.dytheme.db.entity.DyThemeEntity
import com.welrovan.smart.android.beta.dytheme.model.TrendingItem
import com.welrovan.smart.android.beta.dytheme.utils.toThemeUrl
import com.welrovan.smart.android.beta.dytheme.vm.DyThemeVM
import kotlinx.coroutines.launch
import android.os.Bundle

class AllThemesFragment : BaseSectionListFragment<DyThemeEntity>() {

    private val broadcastListener: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent?) {
            // Only the two theme actions are handled, and an intent without an "extra_id" string
            // is dropped.
            when (intent?.action) {
                "com.dy.theme.action.ACTION_THEME_DOWNLOAD", "com.dy.theme.action.ACTION_THEME_DELETE" -> intent.extras?.getString(
                    "extra_id"
                )
                    ?.let {
                        updateAdapterItem(it)
                    }
            }
        }
    }

    override fun initAdapter(spanCount: Int) {
        // The view model must be set before the adapter, because the adapter's onBind lambda calls
        // markViewMark on it.
        viewModel = ViewModelProvider(this).get(DyThemeVM::class.java)
        recyclerAdapter = DySectionThemesAdapter(
            requireActivity(),
            spanCount,
            onReloadTap = { reload() },
            onBind = { viewModel.markViewMark(it) })

        setTopAdapter(object : BaseSectionListFragment<DyThemeEntity>.TopAdapter() {
            override fun bindItem(holder: TopItemHolder, item: TrendingItem) {
                val url = item.thumb.toThemeUrl()
                Glide.with(requireActivity()).load(url).apply(options).into(holder.image)

                // Only the first entry of colorsList sets the border, and an empty list leaves the
                // border unchanged; Color.parseColor throws IllegalArgumentException on a
                // malformed hex string.
                if (item.colorsList.isNotEmpty()) {
                    holder.image.borderColor = Color.parseColor(item.colorsList[0].hexCode)
                }
                holder.title.text = item.name

                holder.itemView.setOnClickListener {
                    activity?.let {
                        val theme = item.theme
                        // A linked theme opens by its package name; otherwise the numeric item id
                        // is sent as text, so id 42 becomes "42".
                        if (theme!=null){
                            DyThemeDetailActivity.start(
                               it,
                               theme.packageName,
                               "StoryView"
                           )
                        }else {
                            DyThemeDetailActivity.start(
                               it,
                               item.id.toString(),
                               "StoryView"
                           )
                        }
                    }

                }
            }
        })
    }


    fun updateAdapterItem(id: String) {
        lifecycleScope.launch {
            // A broadcast can arrive before initAdapter has run; the update is then skipped rather
            // than touching unset properties.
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
        filter.addAction("com.dy.theme.action.ACTION_THEME_DOWNLOAD")
        filter.addAction("com.dy.theme.action.ACTION_THEME_DELETE")
        // LocalBroadcastManager only delivers broadcasts sent inside this process, and the
        // matching unregister is in onDestroy.
        LocalBroadcastManager.getInstance(requireActivity().applicationContext)
            .registerReceiver(broadcastListener, filter)
    }

    override fun onDestroy() {
        // Unregistering before super.onDestroy stops any further updates from reaching the
        // fragment as it is torn down.
        LocalBroadcastManager.getInstance(requireActivity().applicationContext)
            .unregisterReceiver(broadcastListener)
        super.onDestroy()
    }


    override fun getNameRes(): Int = R.string.dy_nav_theme

    override fun getTagType(): TagType = TagType.Theme

    companion object {
        fun newInstance(): Fragment = AllThemesFragment()
    }
}
