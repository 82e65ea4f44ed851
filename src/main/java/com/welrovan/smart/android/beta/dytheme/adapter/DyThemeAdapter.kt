/*
 * Binds theme cells for a grid. Each cell learns whether it is the applied theme, whether to show
 * its downloaded state, and whether it sits at the grid's left or right edge. The applied theme is
 * read from the local preferences when the adapter is made. Subclasses may change the cell layout,
 * the downloads flag and the applied value through the protected fields. The column count comes
 * from the hosting activity when that activity is a LocalizationFragmentActivity.
 */
package com.welrovan.smart.android.beta.dytheme.adapter

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.akexorcist.localizationactivity.ui.LocalizationFragmentActivity
import com.welrovan.smart.android.beta.common.isTablet
import com.welrovan.smart.android.beta.dytheme.R
import com.welrovan.smart.android.beta.dytheme.adapterx.DySectionThemesAdapter
import com.welrovan.smart.android.beta.dytheme.db.entity.DyThemeEntity
import com.welrovan.smart.android.beta.dytheme.repository.DyLocalPrefRepository

/** A grid of themes (search results, "view all" lists), the applied one marked. */
open class DyThemeAdapter(activity: Activity, onErrorTap: () -> Unit) : DyListAdapter<DyThemeEntity>(activity, onErrorTap) {
    protected var itemLayoutId = R.layout.adapter_item_dytheme
    protected var downloads = false
    /**
     * Read once at construction; later changes show only after the value is read again.
     */
    protected var applied: String? = loadAppliedTheme()

    protected fun loadAppliedTheme(): String? =
        if (DyLocalPrefRepository.getIconPackType(activity) == "dy_theme") DyLocalPrefRepository.getIconPack(activity) else null

    override fun areContentItemsTheSame(old: DyThemeEntity, new: DyThemeEntity) =
        old.id == new.id && old.isDownloaded == new.isDownloaded

    override fun onCreateItemViewHolder(viewGroup: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        ThemeItemViewHolder(inflater.inflate(itemLayoutId, viewGroup, false))

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)
        val item = getItemAt(position)
        if (holder is ThemeItemViewHolder && item != null) {
            // Uses -1 when the host cannot give a count, which lets onBind choose by device size.
            val columns = (activity as? LocalizationFragmentActivity)?.getNumColumns() ?: -1
            holder.onBind(item, applied, activity.isTablet(), columns, downloads)
        }
    }

    companion object {
        /** The store's theme cell, placed by its column in a grid of [numColumns] (-1: 3 on tablets, else 2). */
        class ThemeItemViewHolder(itemView: View) : DySectionThemesAdapter.Companion.ThemeItemViewHolder(itemView) {
            fun onBind(model: DyThemeEntity, applied: String?, isTablet: Boolean, numColumns: Int, downloads: Boolean) {
                // For example, a phone with no column count gets 2 columns, and position 5 gives 5
                // % 2 = 1, the right edge.
                val columns = if (numColumns > 0) numColumns else if (isTablet) 3 else 2
                val column = bindingAdapterPosition % columns
                onBind(model, applied, column == 0, column == columns - 1, downloads)
            }
        }
    }
}
