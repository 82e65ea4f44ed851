/*
 * Shows a list of installed apps in a RecyclerView and lets the user pick up to max of them, each
 * picked app holding a slot index from 0 upward. Tapping a row toggles its selection, renumbers
 * the indices of the selected apps, then reports the tapped app and a "selected/max" count through
 * onChanged. The entry whose package equals the activity's own package gets special handling that
 * aims to keep it at slot max/2. setApps must run before the rows are used, since it sets max and
 * the list.
 */
package com.welrovan.smart.android.beta.ob

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.RecyclerView

import com.welrovan.smart.android.beta.R
import com.welrovan.smart.android.beta.snakegame.R as SR
import com.welrovan.smart.android.beta.widget.R as LR

import org.json.JSONObject

class SelectAppsAdapter(val activity: Activity,val onChanged:(LocalAppInfo,Boolean?,String) -> Unit):
    RecyclerView.Adapter<SelectAppsAdapter.Companion.AppsViewHolder>() {
    /**
     * Holds the caller's LocalAppInfo objects, whose selected and index fields are changed in
     * place. An unselected app carries index -1.
     */
    private val apps = mutableListOf<LocalAppInfo>()
    /**
     * The selection limit, replaced by numHotseat in setApps.
     */
    var max = 3

    fun setApps(apps: List<LocalAppInfo>,numHotseat:Int) {
        this.max = numHotseat
        this.apps.clear()
        this.apps.addAll(apps)
        notifyDataSetChanged()
    }

    fun resetApps(defaultApps:List<LocalAppInfo>) {
        this.apps.forEach {
            // With max 5, the own-package entry gets index 2 and is selected. Every other app gets
            // -1 and is unselected until a matching default below overrides it.
            it.index = if (it.componentName.packageName == activity.packageName) max/2 else -1
            it.selected = it.index != -1
        }

        for (app in this.apps) {
            for (defaultApp in defaultApps) {
                // Defaults are matched by component name, and the first match wins.
                if (defaultApp.componentName == app.componentName) {
                    app.selected = defaultApp.selected
                    app.index = defaultApp.index
                    break
                }
            }
        }
        notifyDataSetChanged()
    }

    /**
     * Selected apps are sorted by slot, and any app from the literal package is dropped. Each
     * remaining app becomes a JSON string holding its index and its flattened component name.
     */
    fun getSelectedApp() = this.apps.filter { it.selected }.sortedBy { it.index }.filter { it.componentName.packageName != "com.welrovan.smart.android.beta" }.map { app ->
        JSONObject().apply {
            put("index",app.index)
            put("cmp",app.componentName.flattenToString())
        }.toString()
    }.toList()

    override fun getItemCount() = apps.size

    override fun onCreateViewHolder(
        viewGroup: ViewGroup,
        viewType: Int
    ): AppsViewHolder {
        val view = LayoutInflater.from(viewGroup.context)
            .inflate(R.layout.ob_app_item, viewGroup, false)
        return AppsViewHolder(view)
    }

    override fun onBindViewHolder(
        holder: AppsViewHolder,
        position: Int
    ) {
        val info = apps[position]
        holder.setAppInfo(info)

        holder.itemView.setOnClickListener {
            // Tapping an unselected app when max apps are already selected shows the limit toast
            // and changes nothing. Deselecting is always allowed.
            if (apps.filter { it.selected }.size == max && !info.selected) {
                println("Can not add more")
                Toast.makeText(activity,
                    activity.getString(SR.string.ob_toast_limit, max),Toast.LENGTH_SHORT).show()
            } else {
                val isAllAppsButton = info.componentName.packageName == activity.packageName
                info.selected = !info.selected
                if (info.selected) {
                    if (isAllAppsButton) {
                        // Selected apps are then renumbered 0, 1, 2… in index order. So with max 5
                        // and one other app at 0, the own-package entry goes from 2 to 1.
                        info.index = max / 2
                        var idx = 0
                        apps
                            .filter { it.selected }
                            .sortedBy { it.index }
                            .forEach {
                                it.index = idx++
                            }
                    } else {
                        // This list already includes the tapped app, which still has its old
                        // index, -1 for an unselected app.
                        val selectedApps = apps.filter { it.selected }
                        val maxPosition = max / 2
                        var found = false

                        // The launcher's own app is selected but not in the middle slot
                        selectedApps.forEach  app@{
                            if (it.componentName.packageName == activity.packageName && it.index != maxPosition) {
                                found = true
                                // return@app only ends this element's lambda, so the loop still
                                // visits every selected app.
                                return@app
                            }
                        }

                        if (found) {
                            // With max 5, take the tapped app (-1), A (0) and the own-package
                            // entry (1). Sorting gives the tapped app 0 and A 1, and the
                            // own-package entry goes to 2.
                            if (selectedApps.size > maxPosition) {
                                // Keep the middle slot for the launcher's own app
                                var idx = 0
                                selectedApps.sortedBy { it.index }.forEach {
                                    if (it.componentName.packageName == activity.packageName) {
                                        it.index = maxPosition
                                    } else {
                                        if (idx == maxPosition) idx++
                                        it.index = idx++
                                    }
                                }
                            } else {
                                var idx = 0
                                selectedApps.sortedBy { it.index }.forEach {
                                    it.index = idx++
                                }
                            }
                        } else {
                            // Takes the first free slot: with 2 already selected, it gets index 2, or
                            // index 1 when they are at 0 and 2 (the launcher's own app in the middle).
                            var idx = 0
                            // The tapped app's own old index is ignored, so it can take any slot
                            // not held by another selected app.
                            while (apps.any { it.selected && it != info && it.index == idx }) idx++
                            info.index = idx
                        }
                    }
                } else {
                    // Clearing the index first sorts the removed app first, but the filter drops
                    // it. The rest are renumbered from 0 with no gaps.
                    info.index = -1
                    var idx = 0
                    apps
                        .filter { it.selected }
                        .sortedBy { it.index }
                        .forEach {
                            it.index = idx++
                        }
                }

                apps.filter { !it.selected }.forEach {
                    it.index = -1
                }
                // The second argument is the new state only for the own-package entry, and null
                // for other apps. The count reads like "2/5".
                onChanged(info,if (isAllAppsButton) info.selected else null,"${apps.filter { it.selected }.size}/${max}")

                // Every row is rebound, because one tap can change many indices.
                notifyDataSetChanged()
            }
        }
    }

    companion object {
        class AppsViewHolder(convertView: View) : RecyclerView.ViewHolder(convertView) {
            private val apkIcon: ImageView = convertView.findViewById(R.id.iv_appicon)
            private val apkName: TextView = convertView.findViewById(R.id.tv_app_name)
            private val cbAppSelect: ImageView = convertView.findViewById(R.id.cb_app_select)
            private val tvIndex:TextView = convertView.findViewById(R.id.tv_index_no)

            fun setAppInfo(appInfo: LocalAppInfo) {
                appInfo.icon?.let {
                    apkIcon.setImageDrawable(it)
                } ?: apkIcon.setImageResource(LR.drawable.all_apps_button_icon)
                apkName.text = appInfo.title
                // Slots are shown counting from 1. For unselected apps the label is INVISIBLE
                // rather than GONE, which keeps the row layout the same.
                tvIndex.text = "#${appInfo.index+1}"
                tvIndex.visibility = if (appInfo.selected) View.VISIBLE else View.INVISIBLE
                cbAppSelect.setImageResource(if (appInfo.selected) R.drawable.check_tick_ob else R.drawable.uncheck_ob)
            }
        }
    }

}
