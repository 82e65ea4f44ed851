/*
 * Shows one wallpaper's details as a header row above a list of other wallpapers, and lets the
 * user download or apply it from that header. The adapter keeps the current system wallpaper id in
 * wallId and passes it to every content row and to the header; reloadAppliedWallpaper refreshes
 * that id and resubmits the list. The header view holder wires its buttons, images and tags only
 * when hosted by DyWallpaperDetailActivity, and hands liking, sharing, fullscreen, applying and
 * post-download bookkeeping to that activity. Downloads go through DyWallpaperRepository, whose
 * progress and completion callbacks update the header's button and progress bar.
 */
package com.welrovan.smart.android.beta.dytheme.adapter

import android.app.Activity
import android.app.AlertDialog
import android.app.WallpaperManager
import android.graphics.PorterDuff
import android.os.Build
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.google.gson.Gson
import com.welrovan.smart.android.beta.common.isNetworkAvailable
import com.welrovan.smart.android.beta.common.isTablet
import com.welrovan.smart.android.beta.dytheme.DySearchThemeActivity
import com.welrovan.smart.android.beta.dytheme.DyWallpaperDetailActivity
import com.welrovan.smart.android.beta.dytheme.R
import com.welrovan.smart.android.beta.dytheme.db.QueryType
import com.welrovan.smart.android.beta.dytheme.db.TagType
import com.welrovan.smart.android.beta.dytheme.db.entity.DyWallpaperEntity
import com.welrovan.smart.android.beta.dytheme.repository.DyLocalPrefRepository
import com.welrovan.smart.android.beta.dytheme.repository.DyWallpaperRepository
import com.welrovan.smart.android.beta.dytheme.utils.ApplyWallpaper
import com.welrovan.smart.android.beta.dytheme.utils.toFormatPlus
import com.welrovan.smart.android.beta.dytheme.utils.toWallpaperUrl
import com.welrovan.smart.android.beta.theme.image.BlurBitmapTransform
import com.welrovan.smart.android.beta.theme.utils.ThemeUtils
import com.welrovan.smart.android.beta.theme.view.FloatingActionButton
import com.welrovan.smart.android.beta.theme.widget.FlowLayout

class DetailsWallpaperAdapter(activity: Activity) : BaseDetailsDyAdapter<DyWallpaperEntity>(activity) {

    /**
     * System wallpaper id read when the adapter is built; it stays 0 below Android N, where
     * getWallpaperId is not available.
     */
    private var wallId = loadAppliedWallpaper()

    /**
     * Re-reads the applied wallpaper id, then resubmits the current items together with the header
     * so bound rows can use the new id.
     */
    fun reloadAppliedWallpaper() {
        val lastId = loadAppliedWallpaper()
        if(wallId != lastId) {
            wallId = lastId
        }

        submitList(getNewItems(), header)
    }

    /**
     * Returns the home screen (FLAG_SYSTEM) wallpaper id from WallpaperManager, or 0 before API
     * 24. It also writes that value into wallId as a side effect, so the field is already updated
     * when the caller gets the return value.
     */
    private fun loadAppliedWallpaper(): Int {
        wallId = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            WallpaperManager.getInstance(activity).getWallpaperId(WallpaperManager.FLAG_SYSTEM)
        } else {
            0
        }
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            WallpaperManager.getInstance(activity).getWallpaperId(WallpaperManager.FLAG_SYSTEM)
        } else {
            0
        }
    }

    override fun onCreateItemViewHolder(viewGroup: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val v = inflater.inflate(R.layout.adapter_item_dywallpaper, viewGroup, false)
        // Content rows reuse the wallpaper list's view holder, inflated with this adapter's item
        // layout.
        return DyWallpaperAdapter.WallpaperViewHolder(v)
    }

    override fun areContentItemsTheSame(
        old: DyWallpaperEntity,
        new: DyWallpaperEntity
    ): Boolean {
        // Rows count as unchanged only if both id and download state match, so a wallpaper whose
        // isDownloaded flips from false to true is reported as different.
        return old.id == new.id && old.isDownloaded == new.isDownloaded
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // header view type
        if (viewType == 3) {
            val v = inflater.inflate(R.layout.adapter_dywall_detailx, viewGroup, false)
            return WallHeaderViewHolder(v)
        }
        // Every view type except the header is created by the base adapter.
        return super.onCreateViewHolder(viewGroup, viewType)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Only content rows and the header are bound here; loading and empty rows get no binding
        // in this override.
        when {
            holder is DyWallpaperAdapter.WallpaperViewHolder -> {
                val item = getItemAt(position)
                if (item != null) {
                    // wallId is the same system wallpaper id that the header passes to
                    // ApplyWallpaper for its applied marker.
                    holder.onBind(item, wallId, activity.isTablet(), true)
                }
            }
            // The header is bound from the adapter's header entity, not from the item list, and
            // only at position 0.
            position == 0 && holder is WallHeaderViewHolder -> {
                val item = header
                if (item != null) {
                    holder.onBind(this, item)
                }
            }
        }
    }

    fun setWallpaper(model: DyWallpaperEntity) {
        // Shows another wallpaper in the header by handing it to the base adapter's updateHeader.
        updateHeader(model)
    }

    /**
     * Header row that shows the wallpaper's stats, author, tags and preview images, plus the
     * button that downloads or applies it.
     */
    class WallHeaderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private val tvName: TextView = itemView.findViewById(R.id.tv_theme_name)
        private val tvDownload: TextView = itemView.findViewById(R.id.item_theme_downloads)
        private val tvLikes: TextView = itemView.findViewById(R.id.item_theme_likes)
        private val tvViews: TextView = itemView.findViewById(R.id.item_theme_views)
        private val tvAuthor: TextView = itemView.findViewById(R.id.tv_author)
        private val imageLogo: ImageView = itemView.findViewById(R.id.promo)
        private val tvSize: TextView = itemView.findViewById(R.id.tv_size)
        private val btnLike: FloatingActionButton = itemView.findViewById(R.id.item_btn_like)
        private val tagLayout: FlowLayout = itemView.findViewById(R.id.flow_tag_layout)
        private val downloadProgress: ProgressBar = itemView.findViewById(R.id.item_download_progress)
        private val imgWall: ImageView = itemView.findViewById(R.id.img_wall)

        init {
            val btnShare: FloatingActionButton = itemView.findViewById(R.id.item_btn_share)
            // Like and share taps work only inside DyWallpaperDetailActivity, which also keeps a
            // reference to the like button.
            if (itemView.context is DyWallpaperDetailActivity) {
                val activity = itemView.context as DyWallpaperDetailActivity
                activity.btnLike = btnLike
                btnLike.setOnClickListener { v ->
                    activity.onLikeTap(v)
                }
                btnShare.setOnClickListener {
                    activity.onShareTap()
                }
            }
        }

        fun onBind(adapter: DetailsWallpaperAdapter, wallpaper: DyWallpaperEntity) {
            tvName.text = wallpaper.name
            tvDownload.text = wallpaper.downloads.toFormatPlus()
            tvLikes.text = wallpaper.likes.toFormatPlus()
            tvViews.text = wallpaper.views.toFormatPlus()
            tvAuthor.text =
                itemView.resources.getString(R.string.txt_created_, "@" + wallpaper.creator)
            tvSize.text = wallpaper.fileSizeFormatted
            // A liked wallpaper gets the filled like icon tinted themeDark; otherwise the outlined
            // icon is tinted for the current dark or light theme. The icon is set inside the
            // branch that picks the color id, so icon and color always change together.
            val likeColor: Int = itemView.resources.getColor(if (wallpaper.isLiked) {
                btnLike.setImageResource(R.drawable.like)
                com.welrovan.smart.android.beta.theme.R.color.themeDark
            } else {
                btnLike.setImageResource(R.drawable.like_stroke)
                if (ThemeUtils.isDark) {
                    com.welrovan.smart.android.beta.theme.R.color.darkTextIconTint
                } else {
                    com.welrovan.smart.android.beta.theme.R.color.lightTextIconTint
                }
            })
            // SRC_ATOP paints likeColor over the icon's opaque pixels only.
            btnLike.setColorFilter(likeColor, PorterDuff.Mode.SRC_ATOP)


            val oldAppliedImg = itemView.findViewById<ImageView>(R.id.im_applied)
            // The applied marker is visible only for a downloaded wallpaper that ApplyWallpaper
            // matches, by uuid, against the adapter's wallId. A wallpaper that is not downloaded
            // hides the marker without that check.
            oldAppliedImg.visibility = when {
                !wallpaper.isDownloaded -> {
                    View.INVISIBLE
                }
                ApplyWallpaper.isCurrentWallpaper(itemView.context, wallpaper.uuid, adapter.wallId) -> {
                    View.VISIBLE
                }
                else -> {
                    View.INVISIBLE
                }
            }

            // Outside DyWallpaperDetailActivity the header stops here: the texts, like button and
            // applied marker are set, but the images, tags and button actions are not.
            if (itemView.context !is DyWallpaperDetailActivity) {
                return
            }
            val activity = itemView.context as DyWallpaperDetailActivity

            // search by author
            tvAuthor.setOnClickListener { view: View? ->
                DySearchThemeActivity.openSearch(activity, TagType.Wallpaper, QueryType.AUTHOR, wallpaper.creator)
            }

            // A blurred copy of the thumbnail fills the background image view.
            Glide.with(itemView.context)
                .load(wallpaper.thumb.toWallpaperUrl())
                .transform(
                    BlurBitmapTransform(
                        itemView.context,
                        24, 0.2f
                    )
                )
                .into(imageLogo)

            // The main image uses a 0.4-scale request of the same URL as its thumbnail, which is
            // shown until the full-size load is ready.
            Glide.with(itemView.context).load(wallpaper.thumb.toWallpaperUrl())
                .thumbnail(Glide.with(itemView.context).asDrawable().load(wallpaper.thumb.toWallpaperUrl()).sizeMultiplier(0.4f))
                .into(imgWall)

            // tags

            tagLayout.removeAllViews()
            // Old tag views were removed just above because holders are reused. Each tag opens a
            // search with the tag serialized to JSON by Gson, and the layout is limited to two
            // lines. With no tags the layout is GONE, so it takes no space.
            tagLayout.visibility =
                if (wallpaper.tagsList.isNotEmpty()) {
                    for (tag in wallpaper.tagsList) {
                        DetailsThemesAdapter.getTagView(tag.name, tagLayout).setOnClickListener {
                            DySearchThemeActivity.openSearch(
                                activity, TagType.Wallpaper, QueryType.TAG, Gson().toJson(tag)
                            )
                        }
                    }
                    tagLayout.specifyLines(2)
                    tagLayout.relayoutToCompressAndAlign()
                    View.VISIBLE
                } else {
                    View.GONE
                }

            val btnSet = itemView.findViewById<Button>(R.id.item_btn)
            // The label follows the entity's isDownloaded flag, while the click handler below
            // checks DyLocalPrefRepository instead.
            btnSet.setText(if (wallpaper.isDownloaded) { com.welrovan.smart.android.beta.snakegame.R.string.btn_set_wallpaper } else {  com.welrovan.smart.android.beta.snakegame.R.string.btn_download_now })

            imgWall.setOnClickListener {
                activity.toggleFullscreen(true)
            }
            // If the local prefs mark the wallpaper as downloaded, the activity applies it.
            // Otherwise a download starts when the network is up, and a no-internet dialog appears
            // when it is not.
            btnSet.setOnClickListener { v ->
                if (DyLocalPrefRepository.isDownloadedWallpaperMain(activity, wallpaper.uuid)) {
                    activity.setWallpaper(v)
                } else {
                    if (activity.isNetworkAvailable()) {
                        downloadProgress.visibility = View.VISIBLE
                        downloadProgress.progress = 0
                        btnSet.setText(R.string.dy_btn_downloading)
                        // The button stays disabled until the completion callback runs, so further
                        // taps do nothing while the download is in progress.
                        btnSet.isEnabled = false
                        // Progress arrives through the percent lambda and the result through the
                        // trailing lambda. Either may run after the screen is gone, so both touch
                        // views only while the activity is neither destroyed nor finishing.
                        DyWallpaperRepository.getInstance()
                            .download(activity,
                                wallpaper,
                                false,
                                { percent -> showDownloadProgress(activity, btnSet, this, percent) }
                            ) { isSuccessful, filePath ->
                                if (!activity.isDestroyed && !activity.isFinishing) {
                                    downloadProgress.visibility = View.INVISIBLE
                                    btnSet.isEnabled = true
                                    btnSet.setText(
                                        if(isSuccessful) {
                                            // On success the activity is told first and the label
                                            // switches to set wallpaper; on failure it returns to
                                            // download now so the user can try again.
                                            activity.downloaded(wallpaper)
                                            com.welrovan.smart.android.beta.snakegame.R.string.btn_set_wallpaper
                                        }else {
                                            com.welrovan.smart.android.beta.snakegame.R.string.btn_download_now
                                        }
                                    )
                                }
                            }
                    } else {
                        // The dialog is not cancelable, so only OK closes it; the OK handler is
                        // empty and just dismisses it.
                        val alert: AlertDialog = AlertDialog.Builder(activity)
                            .setMessage(com.welrovan.smart.android.beta.snakegame.R.string.no_internet)
                            .setCancelable(false)
                            .setPositiveButton(
                                android.R.string.ok
                            ) { dialog, which -> }
                            .create()
                        alert.show()
                    }
                }
            }
        }

        /**
         * The percent is shown as text, e.g. 45 becomes "45%", and also drives the progress bar.
         */
        private fun showDownloadProgress(
            activity: DyWallpaperDetailActivity,
            btnSet: Button,
            holder: WallHeaderViewHolder,
            percent: Int
        ) {
            // Same lifetime guard as the completion callback. The holder argument is this header
            // itself, and its bar takes the percent directly, e.g. 45.
            if (!activity.isDestroyed && !activity.isFinishing) {
                btnSet.setText(
                    itemView.resources
                        .getString(R.string.dy_btn_downloading_, "$percent%")
                )
                holder.downloadProgress.progress = percent
            }
        }
    }

}
