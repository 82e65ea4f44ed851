/*
 * Shows the apps that can be launched from every user profile, skipping installed theme packages,
 * in a four-column grid with one checkbox per app. Each toggle is written straight to
 * CMMAppFilter, as a hidden app or as an app excluded from search, depending on the "exclude"
 * argument. The app list is built on an IO thread, sorted by trimmed lowercase title, and passed
 * to the adapter on the main thread. Toggled apps are tracked in the companion list hidden, which
 * the hide button turns into isHiddenChanged before going back. The companion fields are shared by
 * all instances, so exclude must be set in onCreateView before any row binds.
 */
package com.welrovan.smart.android.beta.settings.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.android.launcher3.Utilities
import com.android.launcher3.util.ComponentKey
import com.welrovan.smart.android.beta.R
import com.welrovan.smart.android.beta.SharedValues
import com.welrovan.smart.android.beta.ob.LocalAppInfo
import com.welrovan.smart.android.beta.theme.api.AppExecutors
import com.welrovan.smart.android.beta.theme.utils.ThemeUtils
import com.welrovan.smart.androidx.CMMAppFilter
import java.util.ArrayList

class HideAppsFragment : BaseSettingFragment() {
    /**
     * Reads the shared companion flag, which is only assigned in onCreateView, so a call before
     * that sees the value left by the last instance.
     */
    override fun getTitleRes(): Int =
        if (exclude) com.welrovan.smart.android.beta.snakegame.R.string.search_title_excludeapps
        else com.welrovan.smart.android.beta.snakegame.R.string.setting_title_hideapps

    private lateinit var recyclerView: RecyclerView
    private lateinit var progressBar: View

    /**
     * Lazy per fragment instance, so if the view is recreated, the new RecyclerView reuses the
     * same adapter and its list.
     */
    private val adapter: LeanHideAppsAdapter by lazy {

        LeanHideAppsAdapter()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without this flag, the fragment's onCreateOptionsMenu and onOptionsItemSelected are not
        // called.
        setHasOptionsMenu(true)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        // Clearing first drops any items already in the menu, so only the lock item shows, and
        // only in hide mode.
        menu.clear()
        if (!exclude) {
            inflater.inflate(R.menu.menu_lock, menu)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.lock) {
            // Swaps this fragment for LockHiddenFragment in content_settings; the back stack entry
            // lets back restore this screen.
            requireActivity().supportFragmentManager.beginTransaction()
                    .add(com.welrovan.smart.android.beta.widget.R.id.content_settings, LockHiddenFragment(), "tag_hiddenlock").remove(this)
                    .addToBackStack("tag_hideapps").commit()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_hide_apps, container, false)
        progressBar = view.findViewById(R.id.progress_circular)
        recyclerView = view.findViewById(R.id.app_grid)
        recyclerView.layoutManager = GridLayoutManager(activity, 4)
        recyclerView.adapter = adapter
        // Set before the menu, title and query, so all of them and every later row bind use the
        // same mode; a missing argument means hide mode.
        exclude = arguments?.getBoolean("exclude") ?: false
        activity?.invalidateOptionsMenu()
        activity?.setTitle(if (exclude) com.welrovan.smart.android.beta.snakegame.R.string.search_title_excludeapps
                else com.welrovan.smart.android.beta.snakegame.R.string.setting_title_hideapps)
        view.findViewById<View>(R.id.btn_cancel).setOnClickListener { activity?.onBackPressed() }
        view.findViewById<View>(R.id.btn_hide).setOnClickListener {
            // Nothing is applied here, since each toggle was already saved; cancel leaves those
            // saves in place too. This only records whether any net change remains.
            isHiddenChanged = hidden.size > 0
            activity?.onBackPressed()
        }
        query()
        return view
    }

    private fun query() {
        // The spinner is shown before the early returns, so a gone activity leaves the loading
        // state visible.
        progressBar.visibility = View.VISIBLE
        recyclerView.visibility = View.INVISIBLE
        val activity = activity ?: return
        if (activity.isFinishing || activity.isDestroyed) {
            return
        }
        AppExecutors.executeOnIoThread {
            val list: MutableList<LocalAppInfo> = ArrayList()
            // Read once so every icon in the list is loaded at the same density.
            val densityDpi = activity.resources.configuration.densityDpi
            val launcherApps = Utilities.getLauncherApps(activity)
            for (user in Utilities.getUserManager(activity).userProfiles) {
                for (info in launcherApps.getActivityList(null, user)) {
                    // Installed theme packages are not offered in the list
                    if (ThemeUtils.get().isInstalledTheme(info.componentName.packageName)) continue
                    val local = LocalAppInfo(info.componentName, user)
                    local.title = info.label.toString()
                    // Apps from profiles other than the current user get the badged icon, so they
                    // stand apart from the same app in the main profile.
                    if (user != android.os.Process.myUserHandle()) {
                        local.icon = info.getBadgedIcon(densityDpi)
                    } else {
                        local.icon = info.getIcon(densityDpi)
                    }
                    list.add(local)
                }
            }
            // Ignores case and leading or trailing characters up to a space: " camera" and
            // "Browser" compare as "camera" and "browser", so Browser comes first.
            if (list.size > 1) {
                list.sortWith { app1, app2 -> app1.title.toString().trim { it <= ' ' }.lowercase().compareTo(app2.title.toString().trim { it <= ' ' }.lowercase()) }
            }
            AppExecutors.executeOnMainThread {
                // The activity may have finished during the IO work, so the views are not touched
                // then.
                if (activity.isFinishing || activity.isDestroyed) return@executeOnMainThread
                adapter.setApps(list)
                progressBar.visibility = View.GONE
                recyclerView.visibility = View.VISIBLE
            }
        }
    }

    class LeanHideAppsAdapter : RecyclerView.Adapter<LeanHideAppsAdapter.HideAppsViewHolder>() {
        private var apps: List<LocalAppInfo> = ArrayList()
        fun setApps(apps: List<LocalAppInfo>) {
            this.apps = apps
            // Loading a new list empties hidden, so the hide button reports a change only for
            // apps toggled after this.
            hidden.clear()
            notifyDataSetChanged()
        }

        override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): HideAppsViewHolder {
            val convertView = LayoutInflater.from(viewGroup.context)
                    .inflate(com.welrovan.smart.android.beta.widget.R.layout.hide_appitem2, viewGroup, false)
            return HideAppsViewHolder(convertView)
        }

        override fun onBindViewHolder(hideAppsViewHolder: HideAppsViewHolder, position: Int) {
            hideAppsViewHolder.setAppInfo(apps[position])
        }

        override fun getItemCount(): Int {
            return apps.size
        }

        class HideAppsViewHolder(convertView: View) : RecyclerView.ViewHolder(convertView), CompoundButton.OnCheckedChangeListener {
            private val apkIcon: ImageView = convertView.findViewById(com.welrovan.smart.android.beta.widget.R.id.IVappIcon)
            private val apkName: TextView = convertView.findViewById(com.welrovan.smart.android.beta.widget.R.id.TVappName)
            private val checker: CheckBox = convertView.findViewById(com.welrovan.smart.android.beta.widget.R.id.CBappSelect)
            private var appInfo: LocalAppInfo? = null
            override fun onCheckedChanged(compoundButton: CompoundButton, isChecked: Boolean) {
                // Skips toggles that arrive before the first setAppInfo, when no app is bound yet.
                if (appInfo == null) return
                if (exclude) {
                    CMMAppFilter.hideComponentSearch(itemView.context, ComponentKey(appInfo!!.componentName, appInfo!!.user), isChecked)
                } else {
                    CMMAppFilter.hideComponent(itemView.context, ComponentKey(appInfo!!.componentName, appInfo!!.user), isChecked)
                }
                SharedValues.mShouldRestart = true
                // hidden holds the apps toggled since the list loaded; a second toggle undoes the first
                if (!hidden.remove(appInfo!!)) hidden.add(appInfo!!)
            }

            fun setAppInfo(appInfo: LocalAppInfo) {
                this.appInfo = appInfo
                apkIcon.setImageDrawable(appInfo.icon)
                apkName.text = appInfo.title
                // Detach the listener so restoring the checked state does not write it back
                checker.setOnCheckedChangeListener(null)
                // The checkbox reflects the stored filter state for the current mode, not the
                // hidden list.
                checker.isChecked = if (exclude) CMMAppFilter.isExcludedSearchApp(itemView.context,
                        ComponentKey(appInfo.componentName, appInfo.user)) else CMMAppFilter.isHiddenApp(
                        itemView.context, ComponentKey(appInfo.componentName, appInfo.user))
                checker.setOnCheckedChangeListener(this)
            }

            init {
                checker.setOnCheckedChangeListener(this)
                // Tapping anywhere in the cell toggles the box, which fires onCheckedChanged like
                // a direct tap on the checkbox.
                convertView.setOnClickListener { checker.toggle() }
            }
        }

    }

    companion object {
        @JvmStatic
        fun getInstance(exclude: Boolean): HideAppsFragment {
            val fragment = HideAppsFragment()
            val bundle = Bundle()
            bundle.putBoolean("exclude", exclude)
            fragment.arguments = bundle
            return fragment
        }

        // True when the list edits apps excluded from search instead of hidden apps
        private var exclude = false
        /**
         * Set only by the hide button; nothing here resets it.
         */
        var isHiddenChanged = false
        /**
         * A single list shared by every adapter; it is emptied on each setApps call and is keyed
         * by LocalAppInfo equality.
         */
        val hidden = mutableListOf<LocalAppInfo>()
    }
}
