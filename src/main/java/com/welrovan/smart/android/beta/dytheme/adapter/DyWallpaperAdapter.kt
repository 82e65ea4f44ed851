/*
 * Binds wallpaper cells for a grid. Each cell gets the id of the current system wallpaper so it
 * can mark it, plus the downloads flag and whether it sits at the grid's left or right edge. The
 * id is read when the adapter is made and again by updateWallId, which redraws every row only when
 * the id has changed. Subclasses may change the cell layout and the downloads flag through the
 * protected fields.
 */
package com.welrovan.smart.android.beta.dytheme.adapter

import android.app.Activity
import android.app.WallpaperManager
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.welrovan.smart.android.beta.common.isTablet
import com.welrovan.smart.android.beta.dytheme.R
import com.welrovan.smart.android.beta.dytheme.adapterx.DySectionWallpapersAdapter
import com.welrovan.smart.android.beta.dytheme.db.entity.DyWallpaperEntity

/** A grid of wallpapers (search results, "view all" lists), the one set as wallpaper marked. */
open class DyWallpaperAdapter(activity: Activity, onErrorTap: () -> Unit) : DyListAdapter<DyWallpaperEntity>(activity, onErrorTap) {
    protected var itemLayoutId = R.layout.adapter_item_dywallpaper
    protected var downloads = false
    private var wallId = loadWallId()

    /**
     * FLAG_SYSTEM reads the id of the home-screen wallpaper, not the lock screen's.
     */
    private fun loadWallId() = WallpaperManager.getInstance(activity).getWallpaperId(WallpaperManager.FLAG_SYSTEM)

    /** Re-reads the system wallpaper's id; the rows are redrawn when it changed. */
    fun updateWallId() {
        val id = loadWallId()
        if (id != wallId) {
            wallId = id
            // The mark may move between any two rows, so every row is redrawn.
            notifyDataSetChanged()
        }
    }

    override fun areContentItemsTheSame(old: DyWallpaperEntity, new: DyWallpaperEntity) =
        old.id == new.id && old.isDownloaded == new.isDownloaded

    override fun onCreateItemViewHolder(viewGroup: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        WallpaperViewHolder(inflater.inflate(itemLayoutId, viewGroup, false))

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)
        val item = getItemAt(position)
        if (holder is WallpaperViewHolder && item != null) holder.onBind(item, wallId, activity.isTablet(), downloads)
    }

    /** The store's wallpaper cell, placed by its column in a grid of 3 on tablets, else 2. */
    class WallpaperViewHolder(itemView: View) : DySectionWallpapersAdapter.Companion.WallpaperItemViewHolder(itemView) {
        fun onBind(model: DyWallpaperEntity, wallId: Int, isTablet: Boolean, downloads: Boolean) {
            val columns = if (isTablet) 3 else 2
            // For example, on a tablet position 4 gives 4 % 3 = 1, which is neither edge; position
            // 5 gives column 2, the right edge.
            val column = bindingAdapterPosition % columns
            onBind(model, wallId, column == 0, column == columns - 1, downloads)
        }
    }
}
