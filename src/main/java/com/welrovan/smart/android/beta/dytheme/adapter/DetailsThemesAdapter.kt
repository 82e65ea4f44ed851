/*
 * Backs the theme detail screen's list. Position 0 is a header (view type 3) that shows the
 * selected theme's details, counters, tags, preview pager and a download/apply button, and the
 * other rows reuse the theme grid item holder. The applied theme's package name is read from local
 * preferences; it is passed into each row bind and decides the header's applied badge, and
 * resetToDefaultTheme clears it. The header's preview pager scrolls itself through a handler and
 * runnable held in the companion object, so all instances share them. Binding the header starts
 * the scrolling, and reset, disable and recycling remove it.
 */
package com.welrovan.smart.android.beta.dytheme.adapter

import android.app.Activity
import android.app.AlertDialog
import android.graphics.Color
import android.graphics.PorterDuff
import android.os.Handler
import android.os.Looper
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager

import com.akexorcist.localizationactivity.ui.LocalizationFragmentActivity
import com.bumptech.glide.Glide
import com.google.gson.Gson
import com.welrovan.smart.android.beta.common.dip2px
import com.welrovan.smart.android.beta.common.isNetworkAvailable
import com.welrovan.smart.android.beta.common.isTablet
import com.welrovan.smart.android.beta.dytheme.DySearchThemeActivity
import com.welrovan.smart.android.beta.dytheme.DyThemeDetailActivity
import com.welrovan.smart.android.beta.dytheme.R
import com.welrovan.smart.android.beta.dytheme.db.QueryType
import com.welrovan.smart.android.beta.dytheme.db.TagType
import com.welrovan.smart.android.beta.dytheme.db.entity.DyThemeEntity
import com.welrovan.smart.android.beta.dytheme.repository.DyLocalPrefRepository
import com.welrovan.smart.android.beta.dytheme.repository.DyThemeRepository
import com.welrovan.smart.android.beta.dytheme.utils.loadScaleInto
import com.welrovan.smart.android.beta.dytheme.utils.toFormatPlus
import com.welrovan.smart.android.beta.dytheme.utils.toThemeUrl
import com.welrovan.smart.android.beta.theme.utils.ThemeUtils
import com.welrovan.smart.android.beta.theme.view.FloatingActionButton
import com.welrovan.smart.android.beta.theme.widget.FlowLayout

import java.lang.ref.WeakReference

import me.crosswall.lib.coverflow.core.PagerContainer

class DetailsThemesAdapter(activity: Activity) : BaseDetailsDyAdapter<DyThemeEntity>(activity) {

    /**
     * Package name of the applied theme, or null when the active icon pack is not of the
     * "dy_theme" type; it is read once at construction and afterwards only cleared by
     * resetToDefaultTheme.
     */
    private var applied: String? = loadAppliedTheme()
    /**
     * True only while a header is set and its package name equals the applied one; always false
     * when applied is null.
     */
    val isApplied: Boolean
        get() = applied != null && header?.packageName == applied

    private fun loadAppliedTheme(): String? {
        return if (DyLocalPrefRepository.getIconPackType(activity.applicationContext) == "dy_theme") DyLocalPrefRepository.getIconPack(
            activity.applicationContext
        ) else null
    }

    /**
     * Tells the diff whether a row can keep its content: the package name and the downloaded flag
     * must match, and comparing applied with each name must give the same result (both null when
     * nothing is applied).
     */
    override fun areContentItemsTheSame(old: DyThemeEntity, new: DyThemeEntity): Boolean {
        return old.packageName == new.packageName
                && old.isDownloaded == new.isDownloaded
                && applied?.compareTo(old.packageName) == applied?.compareTo(new.packageName)
    }

    override fun onCreateItemViewHolder(
        viewGroup: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        val view: View =
            inflater.inflate(R.layout.adapter_item_dytheme, viewGroup, false)
        return DyThemeAdapter.Companion.ThemeItemViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is DyThemeAdapter.Companion.ThemeItemViewHolder) {
            val item: DyThemeEntity? = getItemAt(position)
            if (item != null) {
                // The column count comes from the activity when it is a
                // LocalizationFragmentActivity that reports something other than -1; otherwise it
                // is 3 on tablets and 2 elsewhere, so a phone reporting -1 gets 2.
                val numColumn = if (activity is LocalizationFragmentActivity) {
                    if (activity.getNumColumns() != -1) {
                        activity.getNumColumns()
                    } else {
                        if (activity.isTablet()) 3 else 2
                    }
                } else {
                    if (activity.isTablet()) 3 else 2
                }
                holder.onBind(item, applied, activity.isTablet(), numColumn, true)
            }
        }
        // This is checked apart from the item branch, so a header holder at position 0 binds the
        // header entity, and with no header it only stops the auto-scroll.
        if (position == 0 && holder is ThemeHeaderViewHolder) {
            val header: DyThemeEntity? = header
            if (header != null) {
                holder.onBind(header)
            } else {
                holder.reset()
            }
        }
    }

    /**
     * Replaces the header entity through updateHeader.
     */
    fun setTheme(model: DyThemeEntity) {
        updateHeader(model)
    }

    /**
     * Clears the applied mark unless it already holds the base app package; returns true when the
     * list was resubmitted and redrawn, and false when nothing changed.
     */
    fun resetToDefaultTheme(): Boolean {
        if ("com.welrovan.smart.android.beta" != applied) {
            applied = null
            submitList(getNewItems(), header)
            // The diff sees no change in the applied mark, so every row is redrawn here.
            notifyItemRangeChanged(0, itemCount)
            return true
        }
        return false
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // view type 3 is the detail header
        return if (viewType == 3) {
            val view: View =
                inflater.inflate(R.layout.adapter_dytheme_detailx, viewGroup, false)
            ThemeHeaderViewHolder(view)
        } else super.onCreateViewHolder(viewGroup, viewType)
    }

    /**
     * Holds the detail header views; as an inner class it reads the adapter's activity, applied
     * value and itemPos directly.
     */
    inner class ThemeHeaderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private val tvName: TextView = itemView.findViewById(R.id.tv_theme_name)
        private val tvDownload: TextView = itemView.findViewById(R.id.item_theme_downloads)
        private val tvLikes: TextView = itemView.findViewById(R.id.item_theme_likes)
        private val tvViews: TextView = itemView.findViewById(R.id.item_theme_views)
        private val tvAuthor: TextView = itemView.findViewById(R.id.tv_author)
        private val imagePromo: ImageView = itemView.findViewById(R.id.promo)
        private val imageIcon: ImageView = itemView.findViewById(R.id.icon)
        private val tvSize: TextView = itemView.findViewById(R.id.tv_size)
        private val tagLayout: FlowLayout = itemView.findViewById(R.id.flow_tag_layout)
        private val btnLike: FloatingActionButton = itemView.findViewById(R.id.item_btn_like)
        private val downloadProgress: ProgressBar =
            itemView.findViewById(R.id.item_download_progress)
        private val container: PagerContainer = itemView.findViewById(R.id.pc_themes_detail)
        /**
         * Pager inside the coverflow container; the shared AutoRunnable scrolls it.
         */
        val mViewPagerTop = container.viewPager

        /**
         * Stops the shared auto-scroll runnable; it stays stopped until the next onBind posts it
         * again.
         */
        fun reset() {
            mRunnable?.let {
                mHandler.removeCallbacks(it)
            }
        }

        init {
            // Page width is 160 dp on tablets and 120 dp otherwise, and the container height is
            // that width times 2.0833, truncated: a 360 px page gives a height of 749 px.
            val pageWidth = itemView.context.dip2px(if (itemView.context.isTablet()) 160f else 120f)
            container.layoutParams.height = (pageWidth * 2.0833).toInt()
            mViewPagerTop.layoutParams.width = pageWidth
            // mRunnable lives in the companion, so each new header holder replaces the runnable
            // that every instance shares with one aimed at its own pager.
            mRunnable = AutoRunnable(WeakReference(mViewPagerTop))
            val btnShare = itemView.findViewById<FloatingActionButton>(R.id.item_btn_share)
            // Like and share get listeners only when the holder's context is the detail activity,
            // which also keeps a reference to the like button.
            if (itemView.context is DyThemeDetailActivity) {
                val detailActivity = itemView.context as DyThemeDetailActivity
                detailActivity.btnLike = btnLike

                btnLike.setOnClickListener {
                    detailActivity.onLikeTap(it)
                }

                btnShare.setOnClickListener {
                    detailActivity.onShareTap()
                }
            }
        }

        /**
         * Fills every header view from the entity, rebuilds the tags and the pager, wires the
         * download/apply button and restarts the auto-scroll at itemPos.
         */
        fun onBind(theme: DyThemeEntity) {
            tvName.text = theme.name
            tvDownload.text = theme.downloads.toFormatPlus()
            tvLikes.text = theme.likes.toFormatPlus()
            tvViews.text = theme.views.toFormatPlus()
            tvAuthor.text = itemView.resources.getString(
                R.string.txt_created_,
                "@${theme.creator}"
            )
            tvSize.text = theme.fileSizeFormatted
            // Tapping the author opens a theme search by author, with the creator's name as the
            // query.
            tvAuthor.setOnClickListener {
                DySearchThemeActivity.openSearch(
                    activity,
                    TagType.Theme,
                    QueryType.AUTHOR,
                    theme.creator
                )
            }
            itemView.resources.apply {
                var color: Int
                // A liked theme shows the filled icon tinted themeDark; otherwise the stroke icon
                // takes the dark or light text tint, chosen by ThemeUtils.isDark.
                if (theme.isLiked) {
                    btnLike.setImageResource(R.drawable.like)
                    color = getColor(com.welrovan.smart.android.beta.theme.R.color.themeDark)
                } else {
                    btnLike.setImageResource(R.drawable.like_stroke)
                    color = if (ThemeUtils.isDark) getColor(com.welrovan.smart.android.beta.theme.R.color.darkTextIconTint) else getColor(
                        com.welrovan.smart.android.beta.theme.R.color.lightTextIconTint
                    )
                }
                btnLike.setColorFilter(color, PorterDuff.Mode.SRC_ATOP)
            }

            val imageView = itemView.findViewById<ImageView>(R.id.im_applied)
            // The applied badge needs both a download and a package match; INVISIBLE, rather than
            // GONE, keeps the badge's space in the layout.
            val visibility =
                if (theme.isDownloaded && theme.packageName == applied) View.VISIBLE else View.INVISIBLE
            imageView.visibility = visibility

            // The icon is decoded at 72 dp square; a thumbnail of the same URL at 0.4 size shows
            // first, and the empty-state image serves as placeholder and on error.
            Glide.with(itemView.context).load(theme.icon.toThemeUrl())
                .thumbnail(
                    Glide.with(itemView.context).asDrawable().load(theme.icon.toThemeUrl())
                        .sizeMultiplier(0.4f)
                )
                .override(itemView.context.dip2px(72f), itemView.context.dip2px(72f))
                .placeholder(com.welrovan.smart.android.beta.theme.R.drawable.empty_state_small)
                .error(com.welrovan.smart.android.beta.theme.R.drawable.empty_state_small)
                .into(imageIcon)

            val options = Glide.with(itemView.context)
                .load(theme.promo.toThemeUrl())
                .thumbnail(
                    Glide.with(itemView.context)
                        .asDrawable()
                        .load(theme.promo.toThemeUrl())
                        .sizeMultiplier(0.4f)
                )
                .dontAnimate()

            // The promo image is loaded without animation through loadScaleInto with center crop.
            options.loadScaleInto(imagePromo, ImageView.ScaleType.CENTER_CROP)
            // Tags are cleared first because the holder is rebound; getTagView adds each view to
            // tagLayout itself, so only the click listener is set here.
            tagLayout.removeAllViews()
            if (theme.tagsList.isNotEmpty()) {
                for (entity in theme.tagsList) {
                    getTagView(entity.name, tagLayout).also {
                        it.setOnClickListener {
                            // The tag search receives the whole tag entity serialised to JSON by
                            // Gson, not just its name.
                            DySearchThemeActivity.openSearch(
                                activity,
                                TagType.Theme,
                                QueryType.TAG,
                                Gson().toJson(entity)
                            )
                        }
                    }
                }
                // Limits the flow layout to two lines before compressing and aligning it.
                tagLayout.specifyLines(2)
                tagLayout.relayoutToCompressAndAlign()
            }

            if (activity is DyThemeDetailActivity) {
                // The detail activity supplies the pager adapter, and a selected page is reported
                // back to it through onItemSelected.
                mViewPagerTop.adapter = activity.getPagerAdapter(theme) {
                    activity.onItemSelected(it)
                }

                // The offscreen limit equals the page count, so every preview page stays created.
                mViewPagerTop.adapter?.let { mViewPagerTop.offscreenPageLimit = it.count }
            }
            mViewPagerTop.clipChildren = true
            mViewPagerTop.adapter?.let { mViewPagerTop.offscreenPageLimit = it.count }
            mViewPagerTop.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                override fun onPageScrolled(
                    position: Int,
                    positionOffset: Float,
                    positionOffsetPixels: Int
                ) {
                }

                override fun onPageSelected(position: Int) {
                }

                override fun onPageScrollStateChanged(state: Int) {
                }
            })

            var needUpdate = false
            val btnDownload = itemView.findViewById<Button>(R.id.item_btn)
            // For a downloaded theme, a stored version lower than theme.version shows the update
            // text and anything else shows apply; for example, stored 3 with theme version 4 gives
            // update. A theme that is not downloaded shows the download text.
            val text = if (theme.isDownloaded) {
                needUpdate =
                    DyLocalPrefRepository.loadThemeVersion(activity, theme.packageName, theme.version) < theme.version
                if (needUpdate) com.welrovan.smart.android.beta.snakegame.R.string.btn_update_theme else com.welrovan.smart.android.beta.snakegame.R.string.btn_apply_theme
            } else {
                com.welrovan.smart.android.beta.snakegame.R.string.btn_download_now
            }
            btnDownload.setText(text)
            btnDownload.setOnClickListener {
                val online = activity.isNetworkAvailable()
                // Applies at once when the preferences report the theme as downloaded and either
                // no update is needed or there is no network, so an outdated version can still be
                // applied offline; otherwise it downloads.
                if (DyLocalPrefRepository.isDownloadedThemeMain(
                        itemView.context,
                        theme.packageName
                    ) && (!needUpdate || !online)
                ) {
                    // Stops the auto-scroll before leaving; nothing is applied if the activity is
                    // already finishing or destroyed.
                    reset()
                    if (activity.isFinishing || activity.isDestroyed) return@setOnClickListener
                    ThemeUtils.applyDIYTheme(activity, theme.packageName)
                    // finishAffinity closes this activity and those below it in the task with the
                    // same affinity; on any exception only this activity is finished.
                    try {
                        activity.finishAffinity()
                    } catch (e: Exception) {
                        activity.finish()
                    }
                } else {
                    // Without a network the user only sees a dialog, and the button state is left
                    // as it was.
                    if (!online) {
                        AlertDialog.Builder(activity)
                            .setMessage(com.welrovan.smart.android.beta.snakegame.R.string.no_internet)
                            .setPositiveButton(android.R.string.ok) { _, _ -> }
                            .create().show()
                        return@setOnClickListener
                    }
                    // Shows progress from 0 and disables the button, so this button cannot start a
                    // second download while one runs.
                    downloadProgress.visibility = View.VISIBLE
                    downloadProgress.progress = 0
                    (it as Button).setText(R.string.dy_btn_downloading)
                    it.isEnabled = false
                    DyThemeRepository.getInstance().download(
                        itemView.context,
                        theme,
                        true,
                        {
                            // Progress callback: here it is the percent value, shown in the button
                            // text and on the progress bar; it is ignored once the activity is
                            // finishing or destroyed.
                            if (activity.isFinishing || activity.isDestroyed) return@download
                            btnDownload.text =
                                itemView.resources.getString(
                                    R.string.dy_btn_downloading_,
                                    "$it%"
                                )
                            downloadProgress.progress = it
                        }
                    ) { success, _ ->
                        if (activity.isFinishing || activity.isDestroyed) return@download
                        // Completion: here it is the clicked button again, because this lambda
                        // names its own parameters; the button is re-enabled whether or not the
                        // download succeeded.
                        downloadProgress.visibility = View.INVISIBLE
                        it.isEnabled = true
                        if (success) {
                            // Marked on the entity so the next bind shows the apply text instead
                            // of download; the next tap applies the updated theme.
                            theme.isDownloaded = true
                            needUpdate = false
                            // The detail activity is told about the download before the button
                            // switches to the apply text.
                            if (activity is DyThemeDetailActivity) activity.downloaded(
                                theme
                            )
                            btnDownload.setText(com.welrovan.smart.android.beta.snakegame.R.string.btn_apply_theme)
                        } else {
                            // On failure the button goes back to the download text, so a further
                            // tap retries.
                            btnDownload.setText(com.welrovan.smart.android.beta.snakegame.R.string.btn_download_now)
                        }
                    }
                }
            }

            // A scrollStep of 1 re-arms the runnable; removing it before posting leaves a single
            // pending run, due two seconds after the bind.
            scrollStep = 1
            mRunnable?.let {
                mHandler.removeCallbacks(it)
                mHandler.postDelayed(it, 2000L)
            }

            // Moves the pager, without animation, to the page chosen through setPosition.
            mViewPagerTop.setCurrentItem(itemPos, false)
        }
    }

    /**
     * Page the header pager shows after its next bind; it stays 0 until setPosition is called.
     */
    private var itemPos = 0
    /**
     * Stores the page and rebinds position 0, so onBind moves the pager there.
     */
    fun setPosition(currentItem: Int) {
        itemPos = currentItem
        notifyItemChanged(0)
    }

    /**
     * Stops the shared auto-scroll without touching scrollStep, so the next header bind starts it
     * again.
     */
    fun disable() {
        mRunnable?.let {
            mHandler.removeCallbacks(it)
        }
    }

    /**
     * A recycled header stops the auto-scroll, so the runnable does not keep scrolling a pager
     * that is off screen.
     */
    override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
        super.onViewRecycled(holder)
        if (holder is ThemeHeaderViewHolder) {
            holder.reset()
        }
    }

    fun dispose() {
    }

    companion object {
        /**
         * Handler on the main looper, shared by all instances; it runs the auto-scroll and takes
         * its reposts.
         */
        private val mHandler = Handler(Looper.getMainLooper())
        private var mRunnable: AutoRunnable? = null
        /**
         * Auto-scroll direction: 1 moves forward, -1 moves backward, and 0 makes the runnable stop
         * without reposting.
         */
        var scrollStep = 0

        // Scrolls the preview pager back and forth every two seconds
        class AutoRunnable(val container: WeakReference<ViewPager>) : Runnable {

            /**
             * Holds the pager only weakly and stops for good, without reposting, when the pager is
             * gone, scrollStep is 0 or the adapter has no pages. The direction flips at the ends,
             * so with 3 pages the sequence is 0, 1, 2, 1, 0, 1, and with one page it stays on 0.
             */
            override fun run() {
                val pager = container.get() ?: return
                if (scrollStep == 0) return
                val count = pager.adapter?.count ?: 0
                if (count == 0) return
                var pos = pager.currentItem
                if (pos >= count - 1) {
                    scrollStep = -1
                } else if (pos == 0) {
                    scrollStep = 1
                }
                pos = (pos + scrollStep) % count
                pager.setCurrentItem(pos, true)
                mHandler.postDelayed(this, 2000L)
            }
        }

        /**
         * Builds a single-line "#tag" label 24 dp tall with 5 dp side margins and 15 dp padding,
         * adds it to group, and returns it so the caller can attach a click listener.
         */
        fun getTagView(tag: String, group: ViewGroup): View {
            val h = group.context.dip2px(24f)
            val lp = ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, h)
            lp.setMargins(group.context.dip2px(10f / 2), 0, group.context.dip2px(10f / 2), 0)
            val p = group.context.dip2px(15f)

            val view: View = TextView(group.context).apply {
                setPadding(p, 0, p, 0)
                setTextColor(Color.parseColor("#FF3030"))
                setTextSize(TypedValue.COMPLEX_UNIT_SP, 13f)
                this.text = "#$tag"
                gravity = Gravity.CENTER_VERTICAL
                setLines(1)
                // The background follows ThemeUtils.isDark as it stands when the view is created.
                setBackgroundResource(if (ThemeUtils.isDark) R.drawable.bg_tagview_dark else R.drawable.bg_tagview)
            }
            group.addView(view, lp)
            return view
        }
    }

}
