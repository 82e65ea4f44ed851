/*
 * Shows theme entities in a sectioned grid and keeps each cell's thumbnail, badges and applied
 * marker up to date. The adapter drops items whose status is not 1 and reads the applied theme
 * package once. Each item goes to ThemeItemViewHolder, which sets padding, name, download tick,
 * pro badge and applied marker, then loads the thumbnail by one of four paths chosen by an empty
 * thumb, an id of 0 or the downloads flag. updateItemUUID swaps a downloaded entity into its
 * section and refreshes its position, counting one header row before each section's items.
 */
package com.welrovan.smart.android.beta.dytheme.adapterx

import android.app.Activity
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.welrovan.smart.android.beta.common.dip2px
import com.welrovan.smart.android.beta.dytheme.DyThemeDetailActivity
import com.welrovan.smart.android.beta.dytheme.DynamicThemesActivity
import com.welrovan.smart.android.beta.dytheme.R
import com.welrovan.smart.android.beta.dytheme.db.entity.DyThemeEntity
import com.welrovan.smart.android.beta.dytheme.repository.DyLocalPrefRepository
import com.welrovan.smart.android.beta.dytheme.utils.loadScaleCropInto
import com.welrovan.smart.android.beta.dytheme.utils.toThemeUrl
import com.welrovan.smart.android.beta.theme.api.AppExecutors
import com.welrovan.smart.android.beta.theme.utils.ThemeUtils
import com.welrovan.smart.android.beta.theme.R as ThemeR

/**
 * The onBind callback receives each item's id just before the holder binds it, so the caller sees
 * every bind, including rebinds of recycled rows.
 */
class DySectionThemesAdapter(
    val activity: Activity, spanCount: Int,
    onReloadTap: () -> Unit,
    private var onBind: (id: Int) -> Unit
) : DySectionedAdapter<DyThemeEntity>(activity, spanCount, onReloadTap) {

    companion object {
        /**
         * Views are looked up once per holder, and onBind resets every view it touches, so a
         * recycled row does not keep the previous item's state.
         */
        open class ThemeItemViewHolder(itemView: View) :
            ItemViewHolder<DyThemeEntity>(itemView) {
            private val imImage: ImageView = itemView.findViewById(R.id.im_theme_thumb)
            private val imApplied: View = itemView.findViewById(R.id.im_theme_dl)
            private val tvName: TextView = itemView.findViewById(R.id.tv_theme_name)
            private val imPro: ImageView = itemView.findViewById(R.id.im_theme_pro)
            /**
             * initPadding is both the base cell padding and the corner radius; padding is three
             * times it, so an initPadding of 8 gives a padding of 24.
             */
            private val initPadding = itemView.context.dip2px(4F)
            private val padding = initPadding * 3
            /**
             * Center crop runs before rounding, so the corners are cut from the cropped image; all
             * three thumbnail loading paths share these options.
             */
            private val options = RequestOptions().transform(
                CenterCrop(), RoundedCorners(initPadding)
            )

            fun onBind(
                model: DyThemeEntity,
                applied: String?,
                isLeft: Boolean,
                isRight: Boolean,
                downloads: Boolean = false
            ) {
                // Outer-column cells get the wider inset on their outer side only; a cell that is
                // both left and right gets it on both sides.
                itemView.setPadding(
                    if (isLeft) padding else initPadding, initPadding,
                    if (isRight) padding else initPadding, initPadding
                )
                tvName.text = model.name
                // The tick goes at the end of the text when the item is downloaded; passing 0
                // clears it on a recycled row.
                tvName.setCompoundDrawablesWithIntrinsicBounds(
                    0, 0,
                    if (model.isDownloaded) R.drawable.done else 0, 0
                )
                // The animated pro badge shows only for pro items hosted in DynamicThemesActivity;
                // otherwise its image is cleared and INVISIBLE keeps its space in the layout.
                imPro.visibility = if (model.isPro == 1 && itemView.context is DynamicThemesActivity) {
                    Glide.with(imPro).apply {
                        asGif().load(ThemeR.drawable.ic_pro_anim).into(imPro)
                    }
                    View.VISIBLE
                } else {
                    imPro.setImageResource(0)
                    View.INVISIBLE
                }
                // When no dy_theme icon pack is applied, applied is null and the marker stays
                // hidden unless packageName is also null.
                imApplied.visibility = if (applied == model.packageName) {
                    View.VISIBLE
                } else {
                    View.INVISIBLE
                }
                itemView.setOnClickListener {
                    DyThemeDetailActivity.start(itemView.context as Activity, model)
                }
                // With no thumb, a placeholder matching the current dark or light theme is shown
                // instead, once a load still pending for the row's previous item is cleared.
                if (model.thumb.isEmpty()) {
                    Glide.with(imImage).clear(imImage)
                    imImage.setImageResource(
                        if (ThemeUtils.isDark) ThemeR.drawable.placeholder_dark
                        else ThemeR.drawable.placeholder_light
                    )
                } else
                    if (model.id == 0)
                        // Items with id 0 load thumb as given, without toThemeUrl, as a bitmap
                        // through the application context, with a 0.4-size version of the same
                        // source shown first.
                        Glide.with(itemView.context.applicationContext)
                            .asBitmap()
                            .load(model.thumb)
                            .thumbnail(
                                Glide.with(itemView.context).asBitmap()
                                    .load(model.thumb).sizeMultiplier(0.4f)
                            )
                            .apply(options)
                            .loadScaleCropInto(imImage)
                    else
                        if (downloads) {
                            // The preview cover is read off the main thread; Glide is only started
                            // after switching back to the main thread.
                            AppExecutors.executeOnIoThread {
                                val dlCover = DyLocalPrefRepository.getThemePreviewDlCover(
                                    itemView.context.applicationContext,
                                    model.packageName
                                )
                                AppExecutors.executeOnMainThread {
                                    val context = (itemView.context as Activity?) ?: return@executeOnMainThread
                                    // Glide.with rejects a destroyed activity, so the load is
                                    // skipped once the activity is finishing or gone.
                                    if (context.isFinishing || context.isDestroyed) {
                                        return@executeOnMainThread
                                    }
                                    context.let {
                                        // A locally stored preview cover wins; without one, the
                                        // thumb is resolved through toThemeUrl, for the full
                                        // request and for the 0.4-size thumbnail alike.
                                        Glide.with(it).load(
                                            dlCover ?: model.thumb.toThemeUrl()
                                        )
                                            .thumbnail(
                                                Glide.with(it).asDrawable()
                                                    .load(
                                                        dlCover
                                                            ?: model.thumb.toThemeUrl()
                                                    ).sizeMultiplier(0.4f)
                                            )
                                            .apply(options)
                                            .loadScaleCropInto(imImage)
                                    }
                                }
                            }
                        } else {
                            // This is the usual path for items with a thumb: it loads the resolved
                            // theme URL with the application context and shows a 0.4-size
                            // thumbnail first.
                            Glide.with(itemView.context.applicationContext)
                                .load(
                                    model.thumb.toThemeUrl()
                                )
                                .thumbnail(
                                    Glide.with(itemView.context).asDrawable()
                                        .load(model.thumb.toThemeUrl()).sizeMultiplier(0.4f)
                                )
                                .apply(options)
                                .loadScaleCropInto(imImage)
                        }
            }
        }
    }

    /**
     * This is read once when the adapter is built and is not refreshed afterwards, so applying
     * another theme does not move the marker here.
     */
    private var applied: String? = loadAppliedTheme()
    override fun onBindItem(
        holder: ItemViewHolder<DyThemeEntity>, item: DyThemeEntity,
        isLeft: Boolean, isRight: Boolean
    ) {
        // Holders of any other type are left unbound, and the callback is not called for them.
        if (holder is ThemeItemViewHolder) {
            onBind(item.id)
            holder.onBind(item, applied, isLeft, isRight)
        }
    }

    /**
     * Every section is scanned, and all items sharing the uuid are replaced. Any exception is
     * printed and swallowed, so a failure partway through leaves earlier replacements in place.
     */
    override fun updateItemUUID(uuid: String, downloaded: DyThemeEntity) {
        try {
            for (i in sections.indices) {
                val sectionItem = sections[i]
                sectionItem.items.forEachIndexed { itemIndex, item ->
                    if (item.uuid == uuid) {
                        // Replace the item in the list and update the section
                        val mutableList = sections[i].items.toMutableList()
                        // The item is matched by uuid and replaced in place, so its position in
                        // the grid stays the same; earlier matches in the section stay replaced.
                        mutableList[itemIndex] = downloaded
                        sections[i] = sections[i].copy(items = mutableList)
                        // Only the changed cell is refreshed, not the whole section.
                        notifyItemChanged(positionForItemInSection(i, itemIndex))
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * This assumes one header row per section and nothing else between sections. With section
     * sizes 3 and 5, item 2 of section 1 maps to (3 + 1) + 2 + 1 = 7.
     */
    private fun positionForItemInSection(sectionIndex: Int, itemIndex: Int): Int {
        var position = 0

        // Add items from previous sections
        for (i in 0 until sectionIndex) {
            position += sections[i].items.size + 1 // +1 for header
        }

        // Add the item index within the current section
        position += itemIndex + 1 // +1 for header of current section

        return position
    }

    public override fun appendItems(items: List<DyThemeEntity>) {
        // Only entities with status 1 reach the base adapter; if none match, the base receives an
        // empty list.
        super.appendItems(items.filter { it.status == 1 })
    }

    /**
     * The stored icon pack name counts as applied only when the pack type is "dy_theme"; otherwise
     * null is returned and no cell shows the marker.
     */
    private fun loadAppliedTheme(): String? {
        return if (DyLocalPrefRepository.getIconPackType(activity.applicationContext)
            == "dy_theme"
        ) DyLocalPrefRepository.getIconPack(activity.applicationContext)
        else null
    }

    /**
     * Every item row gets a ThemeItemViewHolder, so the type check in onBindItem passes for rows
     * created here.
     */
    override fun onCreateItem(view: View): ItemViewHolder<DyThemeEntity> {
        return ThemeItemViewHolder(view)
    }

    /**
     * This layout must contain all four view ids that ThemeItemViewHolder looks up.
     */
    override fun getItemLayoutId(): Int = R.layout.adapter_item_dytheme
}
