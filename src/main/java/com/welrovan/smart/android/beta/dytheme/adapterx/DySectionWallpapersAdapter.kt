/*
 * Shows wallpaper entries in a sectioned grid, keeping only entries whose status is 1, and binds
 * each to a card with a thumbnail, name, downloaded mark and an applied marker. The current system
 * wallpaper id is read once at construction and passed into every bind, where ApplyWallpaper
 * compares it with downloaded entries; updateWallId re-reads it and redraws only when it changed.
 * updateItemUUID swaps a downloaded entity in place and converts its section and item index into
 * an adapter position. Tapping a card opens the detail screen for that entry's uuid.
 */
package com.welrovan.smart.android.beta.dytheme.adapterx

import android.app.Activity
import android.app.WallpaperManager
import android.os.Build
import android.os.Build.VERSION.SDK_INT
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.welrovan.smart.android.beta.common.dip2px
import com.welrovan.smart.android.beta.dytheme.DyWallpaperDetailActivity
import com.welrovan.smart.android.beta.dytheme.R
import com.welrovan.smart.android.beta.dytheme.db.entity.DyWallpaperEntity
import com.welrovan.smart.android.beta.dytheme.model.DySectionItem
import com.welrovan.smart.android.beta.dytheme.repository.DyLocalPrefRepository
import com.welrovan.smart.android.beta.dytheme.utils.ApplyWallpaper
import com.welrovan.smart.android.beta.dytheme.utils.loadScaleCropInto
import com.welrovan.smart.android.beta.dytheme.utils.toWallpaperUrl
import com.welrovan.smart.android.beta.theme.api.AppExecutors

class DySectionWallpapersAdapter(
    val activity: Activity,
    spanCount: Int,
    onReloadTap: () -> Unit,
    private var onBind: ((Int) -> Unit)
):
    DySectionedAdapter<DyWallpaperEntity>(activity, spanCount, onReloadTap){

    /**
     * getWallpaperId exists only from API 24, so older devices use 0, which is still passed to
     * ApplyWallpaper on each bind.
     */
    private var wallId = if(SDK_INT >= Build.VERSION_CODES.N)
        WallpaperManager.getInstance(activity.applicationContext).getWallpaperId(WallpaperManager.FLAG_SYSTEM) else 0
    override fun appendItems(items: List<DyWallpaperEntity>) {
        // Entries with any other status never reach the base class, so an all-inactive batch
        // appends an empty list.
        val activeItems = items.filter {
            it.status == 1
        }
        super.appendItems(activeItems)
    }

    override fun onCreateItem(view: View): ItemViewHolder<DyWallpaperEntity> {
        return WallpaperItemViewHolder(view)
    }

    override fun getItemLayoutId(): Int {
        return R.layout.adapter_item_dywallpaper
    }

    override fun onBindItem(
        holder: ItemViewHolder<DyWallpaperEntity>,
        item: DyWallpaperEntity,
        isLeft: Boolean,
        isRight: Boolean
    ) {
        when (holder) {
            is WallpaperItemViewHolder -> {
                // The callback fires on every bind, including rebinds caused by notifyItemChanged
                // or notifyDataSetChanged, so it may see the same id many times.
                onBind.invoke(item.id)
                holder.onBind(item, wallId, isLeft, isRight)
            }
        }
    }

    /**
     * Example: sections of 3 and 2 items, sectionIndex 1, itemIndex 0 gives (3 + 1) + 1 + 0 = 5.
     */
    private fun positionForItemInSection(sectionIndex: Int, itemIndex: Int): Int {
        var position = 0
        for (i in 0 until sectionIndex) {
            // Each preceding section takes its items plus its header
            position += sections[i].items.size + 1
        }
        // Add one more for this section's header
        position += 1
        // We now know where the header goes, but the item we want is plus however many items
        // into the list we care about.
        return position + itemIndex
    }


    /**
     * Every entry with a matching uuid is replaced, each with its own change notification. The
     * catch only prints the exception, so replacements made before a failure stay in place.
     */
    override fun updateItemUUID(uuid: String, downloaded: DyWallpaperEntity) {
        try {
            for (sectionIndex in sections.indices) {
                val section = sections[sectionIndex]
                val sectionItems = section.items
                for (index in sectionItems.indices) {
                    if (sectionItems[index].uuid == uuid) {
                        // From the section as already updated, so earlier matches stay replaced.
                        val newItems = sections[sectionIndex].items.toMutableList()
                        newItems[index] = downloaded

                        // The section is swapped for a copy holding the new list; the old list
                        // object is left unchanged.
                        sections[sectionIndex] = sections[sectionIndex].copy(items = newItems)
                        System.out.println("Updated = at $sectionIndex -  $index")
                        val position = positionForItemInSection(sectionIndex, index)
                        notifyItemChanged(position)
                    }
                }
            }
        }catch (e:Exception){
            e.printStackTrace()
        }
    }

    fun updateWallId() {
        val wallPaperId =  if(SDK_INT >= Build.VERSION_CODES.N)
            WallpaperManager.getInstance(activity.applicationContext).getWallpaperId(WallpaperManager.FLAG_SYSTEM) else 0
        if(wallId != wallPaperId){
            wallId = wallPaperId
            // A full redraw is needed because the applied marker on any card may have moved.
            notifyDataSetChanged()
        }
    }

    companion object{
        open class WallpaperItemViewHolder(itemView: View) : DySectionedAdapter.ItemViewHolder<DyWallpaperEntity>(itemView) {
            private val imImage = itemView.findViewById<ImageView>(R.id.im_theme_thumb)
            private val imApplied = itemView.findViewById<View>(R.id.im_theme_dl)
            private val tvName = itemView.findViewById<TextView>(R.id.tv_theme_name)

            /**
             * The 4dp base gives 12dp outer padding and an 8dp corner radius.
             */
            private val initPadding = itemView.context.dip2px(4f)
            private val padding = initPadding * 3
            private val options =
                RequestOptions().transform(CenterCrop(),  RoundedCorners(initPadding*2))

            fun onBind(model: DyWallpaperEntity, wallId: Int,  isLeft:Boolean, isRight:Boolean, downloads:Boolean = false) {
                // Cards in the left or right column get 12dp on their outer side and 4dp
                // elsewhere, so edge gaps are wider than the gaps between cards.
                itemView.setPadding(if (isLeft) padding else initPadding, initPadding, if (isRight) padding else initPadding, initPadding)
                // Entries that are not downloaded are never checked and never show the applied
                // marker.
                val isSet = if (model.isDownloaded) {
                    ApplyWallpaper.isCurrentWallpaper(itemView.context, model.uuid, wallId)
                } else false


                imApplied.visibility =
                    if (isSet) View.VISIBLE else View.INVISIBLE
                tvName.text = model.name
                tvName.setCompoundDrawablesWithIntrinsicBounds(
                    0, 0, if (model.isDownloaded) R.drawable.done  else 0, 0
                )


                itemView.setOnClickListener {
                    // The cast assumes the item view was inflated with an Activity context.
                    DyWallpaperDetailActivity.start(itemView.context as Activity, model.uuid, "")
                }

                if(downloads){
                    // The local file lookup runs off the main thread; if it returns null, the
                    // remote thumbnail URL is loaded instead.
                    AppExecutors.executeOnIoThread {
                       val downloadedWall =  DyLocalPrefRepository.getDownloadedWallpaperFileIO(itemView.context, model.uuid )
                        AppExecutors.executeOnMainThread {
                            val context = itemView.context
                            if (context != null) {
                                val activity = context as Activity?
                                if (activity != null && !activity.isFinishing && !activity.isDestroyed) {
                                    Glide.with(activity)
                                        .load(if(downloadedWall == null) model.thumb.toWallpaperUrl() else downloadedWall)
                                        .thumbnail(Glide.with(activity).asDrawable()
                                            .load(if(downloadedWall == null) model.thumb.toWallpaperUrl() else downloadedWall).sizeMultiplier(0.4f))
                                        .apply(options).loadScaleCropInto(imImage)
                                }
                            }
                        }
                    }
                }else{
                    // This path loads the remote thumbnail straight away, with a request tied to
                    // the application context.
                    Glide.with(itemView.context.applicationContext)
                        .load(model.thumb.toWallpaperUrl())
                        .thumbnail(Glide.with(itemView.context).asDrawable()
                            .load(model.thumb.toWallpaperUrl()).sizeMultiplier(0.4f))
                        .apply(options).loadScaleCropInto(imImage)
                }
            }
        }
    }

}
