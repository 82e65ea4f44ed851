/*
 * Backs a row of dock icons made of a chosen list of apps and, while includeAllApps is on, one
 * all-apps button. The button sits at position centerX or right after the last app, whichever
 * comes first. setApps, resetApps and addApp change the list and keep it sorted by index, while
 * updateAllApps toggles the button. onBindViewHolder and getSelectedApps apply the same shift, so
 * each app's saved index matches the slot where it was shown.
 */
package com.welrovan.smart.android.beta.ob

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.welrovan.smart.android.beta.R

import org.json.JSONObject

class HotseatAppsAdapter : RecyclerView.Adapter<HotseatAppsAdapter.Companion.HotseatViewHolder>() {

    private var apps = mutableListOf<LocalAppInfo>()
    /**
     * Slot of the all-apps button among the shown items; resetApps leaves it unchanged.
     */
    private var centerX = 2
    private var includeAllApps = true

    fun setApps(apps: List<LocalAppInfo>, centerX: Int) {
        this.centerX = centerX
        this.apps.clear()
        this.apps.addAll(apps.filter { it.componentName.packageName != "com.welrovan.smart.android.beta" })
        if (this.apps.size > 1) {
            this.apps.sortBy { it.index }
        }
        notifyDataSetChanged()
    }

    /**
     * Unlike setApps, keeps the app's own package and leaves centerX unchanged, but turns the
     * button back on.
     */
    fun resetApps(apps: List<LocalAppInfo>) {
        this.apps.clear()
        this.apps.addAll(apps)
        if (this.apps.size > 1) {
            this.apps.sortBy { it.index }
        }
        includeAllApps = true
        notifyDataSetChanged()
    }

    /**
     * True only when the list exactly fills size slots, counting the button as one slot while it
     * shows; for example, size 5 with the button needs exactly 4 apps.
     */
    fun canAdd(size: Int): Boolean {
        return if (includeAllApps) apps.size == (size - 1) else apps.size == size
    }

    fun isAllAppsRemoved(): Boolean {
        return !includeAllApps
    }

    fun getSelectedApps(): List<String> {
        return apps.mapIndexed { position, it -> JSONObject().apply {
            // Slots as onBindViewHolder shows them: apps at or past the button shift by one. With centerX 2, the
            // third app is saved at 3.
            put("index", if (position >= centerX && includeAllApps) position + 1 else position)
            // flattenToString yields the package/class form of the component.
            put("cmp", it.componentName.flattenToString())
        }.toString() }.toList()
    }

    /**
     * Returns the adapter's own mutable list rather than a copy, so later changes show through it.
     */
    fun getSelectedAppsItem(): List<LocalAppInfo> {
        return apps
    }

    fun updateAllApps(enable: Boolean) {
        includeAllApps = enable
        notifyDataSetChanged()
    }

    fun addApp(app: LocalAppInfo) {
        // Toggles membership; data class equality compares only componentName and user, so a copy
        // with another index or icon still matches.
        if (apps.contains(app)) {
            apps.remove(app)
        } else {
            apps.add(app)
        }
        if (apps.size > 1) {
            apps.sortBy { it.index }
        }
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        // One extra item for the button.
        return if (includeAllApps) apps.size + 1 else apps.size
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): HotseatViewHolder {
        val convertView: View = LayoutInflater.from(viewGroup.context).inflate(
            R.layout.ob_happ_item,
            viewGroup,
            false
        )
        return HotseatViewHolder(convertView)
    }

    override fun onBindViewHolder(holder: HotseatViewHolder, position: Int) {
        // Without the button, positions map straight onto apps.
        if (!includeAllApps && position < apps.size) {
            holder.setAppInfo(apps[position])
        } else if (position <= apps.size) {
            // With the button at b = min(centerX, apps.size), earlier positions show apps as they
            // are, b shows the button and later positions step back by one. Example: centerX 2 and
            // apps A, B, C give A, B, button, C; with only A it is A, button.
            if (position < minOf(centerX, apps.size)) {
                holder.setAppInfo(apps[position])
            } else if (position == minOf(centerX, apps.size)) {
                holder.reset()
            } else {
                holder.setAppInfo(apps[position - 1])
            }
        } else {
            holder.reset()
        }
    }

    companion object {
        /**
         * Holds one icon view that shows either an app icon or the all-apps button icon.
         */
        class HotseatViewHolder(convertView: View) : RecyclerView.ViewHolder(convertView) {
            private val apkIcon: ImageView = convertView.findViewById(R.id.iv_appicon)

            fun setAppInfo(appInfo: LocalAppInfo) {
                apkIcon.setImageDrawable(appInfo.icon)
            }

            fun reset() {
                apkIcon.setImageResource(com.welrovan.smart.android.beta.widget.R.drawable.all_apps_button_icon)
            }
        }
    }
}
