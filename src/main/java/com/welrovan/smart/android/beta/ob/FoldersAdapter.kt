/*
 * Turns a list of installed apps into grid entries for a RecyclerView, where apps sharing a folder
 * name collapse into one folder tile. setApps builds the item list, which mixes FolderItem and
 * LocalAppInfo objects, and it must be called before anything shows, since the list starts empty.
 * getItemViewType tags folders 0 and single apps 1, and onCreateViewHolder inflates the layout
 * matching that tag. onBindViewHolder casts each item back according to its holder type, so these
 * three methods must keep the same mapping.
 */
package com.welrovan.smart.android.beta.ob

import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.welrovan.smart.android.beta.R

class FoldersAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Holds only FolderItem and LocalAppInfo objects, and each setApps call replaces all of them.
     */
    private val items = mutableListOf<Any>()

    fun setApps(installedApps: List<LocalAppInfo>, maxItems: Int) {

        // The app's own package never appears in the grid.
        val filtered =
            installedApps.filter { it.componentName.packageName != "com.welrovan.smart.android.beta" }

        // groupBy keeps groups in the order their first app appears, and all apps without a folder
        // share the null key.
        val groupedByFolder = filtered.groupBy { it.folder }

        // Example: A and C in folder X, B with no folder and D alone in Y give [folder X of A and
        // C, B, D]. As a result, every FolderItem made here has at least two apps.
        val merged = groupedByFolder.flatMap { (folderName, apps) ->
            if (folderName == null || apps.size <= 1) {
                apps // Add each app separately if no folder or only 1 app in folder
            } else {
                listOf(FolderItem(folderName, apps)) // Otherwise add folder
            }
        }

        // Folders first, then single apps
        val sortedItems = if (merged.size > 1) merged.sortedBy { it is LocalAppInfo } else merged

        // The sort above is stable, with false ordered before true, so folders move ahead while
        // each kind keeps its grouped order.
        items.clear()
        // maxItems caps folders and single apps counted together, and folders are kept first; a
        // negative value makes take throw IllegalArgumentException.
        items.addAll(sortedItems.take(maxItems))

        // The whole list may change, so every bound row is redrawn.
        notifyDataSetChanged()
    }

    override fun getItemViewType(position: Int): Int {
        return when (items[position]) {
            is FolderItem -> 0
            else -> 1
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == 0) {
            FolderViewHolder(
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.ob_folder_item, parent, false)
            )
        } else {
            AppViewHolder(
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.ob_fapp_item, parent, false)
            )
        }
    }

    /**
     * Relies on onCreateViewHolder having given folder rows a FolderViewHolder; a holder of
     * neither type is left as it is.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is FolderViewHolder) {
            holder.bind(items[position] as FolderItem)
        } else if (holder is AppViewHolder) {
            holder.bind(items[position] as LocalAppInfo)
        }
    }

    override fun getItemCount(): Int = items.size

    companion object {
        /**
         * Shows a folder name over up to four icon slots; the casts to FrameLayout.LayoutParams
         * throw if the icons sit in another kind of parent.
         */
        class FolderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            private val appTitleTextView: TextView = itemView.findViewById(R.id.tv_app_name)
            private val app1: ImageView = itemView.findViewById(R.id.iv_appicon1)
            private val app2: ImageView = itemView.findViewById(R.id.iv_appicon2)
            private val app3: ImageView = itemView.findViewById(R.id.iv_appicon3)
            private val app4: ImageView = itemView.findViewById(R.id.iv_appicon4)

            fun bind(folder: FolderItem) {
                appTitleTextView.text = folder.name
                // Every branch sets the gravity and visibility it relies on, because a recycled
                // holder may still carry the layout of a folder of another size, for example app1
                // left at top center after a three-app folder.
                when (folder.apps.size) {
                    2 -> {
                        app1.setImageDrawable(folder.apps[0].icon)
                        app2.setImageDrawable(folder.apps[1].icon)
                        (app1.layoutParams as FrameLayout.LayoutParams).gravity =
                            Gravity.START or Gravity.CENTER_VERTICAL
                        (app2.layoutParams as FrameLayout.LayoutParams).gravity =
                            Gravity.END or Gravity.CENTER_VERTICAL
                        app1.visibility = View.VISIBLE
                        app2.visibility = View.VISIBLE
                        app3.visibility = View.GONE
                        app4.visibility = View.GONE
                    }
                    // Three apps use app1 on top and app3 and app4 for the rest, with app2 hidden.
                    3 -> {
                        app1.setImageDrawable(folder.apps[0].icon)
                        app3.setImageDrawable(folder.apps[1].icon)
                        app4.setImageDrawable(folder.apps[2].icon)
                        (app1.layoutParams as FrameLayout.LayoutParams).gravity =
                            Gravity.TOP or Gravity.CENTER_HORIZONTAL
                        app1.visibility = View.VISIBLE
                        app2.visibility = View.GONE
                        app3.visibility = View.VISIBLE
                        app4.visibility = View.VISIBLE
                    }
                    else -> {
                        // Reached for four or more apps, since setApps builds no folder with fewer
                        // than two, and only the first four icons show.
                        app1.setImageDrawable(folder.apps[0].icon)
                        app2.setImageDrawable(folder.apps[1].icon)
                        app3.setImageDrawable(folder.apps[2].icon)
                        app4.setImageDrawable(folder.apps[3].icon)
                        (app1.layoutParams as FrameLayout.LayoutParams).gravity =
                            Gravity.START or Gravity.TOP
                        (app2.layoutParams as FrameLayout.LayoutParams).gravity =
                            Gravity.END or Gravity.TOP
                        app1.visibility = View.VISIBLE
                        app2.visibility = View.VISIBLE
                        app3.visibility = View.VISIBLE
                        app4.visibility = View.VISIBLE
                    }
                }
            }
        }

        class AppViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            private val appTitleTextView: TextView = itemView.findViewById(R.id.tv_app_name)
            private val appIconImageView: ImageView = itemView.findViewById(R.id.iv_appicon)

            /**
             * A null app leaves the recycled view showing whatever it bound before.
             */
            fun bind(appInfo: LocalAppInfo?) {
                appInfo?.let {
                    appIconImageView.setImageDrawable(it.icon)
                    appTitleTextView.text = it.title
                }
            }
        }
    }
}
