/*
 * Lists the apps the launcher's app filter currently hides, in a four-column grid, and lets the
 * user launch or unhide each one or open the lock and app-picking screens. query collects the
 * hidden activities of every user profile on an IO thread, sorts them by title and posts them to
 * LeanHideAppsAdapter on the main thread. The button bar stays invisible until that post arrives.
 * The adapter shows one loading cell until its first setApps call, then either one cell per app or
 * a single empty cell. The add button checks the lock mode first and asks about setting a lock
 * when none is set.
 */
package com.welrovan.smart.android.beta.settings.ui

import android.app.Activity
import android.app.ActivityOptions
import android.app.AlertDialog
import android.content.ActivityNotFoundException
import android.content.ComponentName
import android.content.Intent
import android.content.pm.LauncherApps
import android.graphics.Rect
import android.os.Build
import android.os.Bundle
import android.os.Process
import android.os.UserManager
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.PopupMenu
import android.widget.TextView
import android.widget.Toast

import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.android.launcher3.Utilities
import com.android.launcher3.util.ComponentKey
import com.welrovan.smart.android.beta.R
import com.welrovan.smart.android.beta.SharedValues
import com.welrovan.smart.android.beta.ob.LocalAppInfo
import com.welrovan.smart.android.beta.settings.LockSetting
import com.welrovan.smart.android.beta.theme.api.AppExecutors
import com.welrovan.smart.androidx.CMMAppFilter

import java.lang.ref.WeakReference

class HiddenAppsFragment : BaseSettingFragment() {

    /**
     * Created in onCreateView, so it is null before the view exists; every use checks for null
     * first.
     */
    private var adapter: LeanHideAppsAdapter? = null
    /**
     * Kept INVISIBLE while query is loading and made VISIBLE once the results are posted back.
     */
    private var btnBar: View? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without this call onCreateOptionsMenu is never invoked and the lock item never appears.
        setHasOptionsMenu(true)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater.inflate(R.menu.menu_lock, menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Only the lock item is handled here; its result is whether the lock screen transaction
        // committed.
        return if (item.itemId == R.id.lock) {
            openLockSetting()
        } else super.onOptionsItemSelected(item)
    }

    override fun getTitleRes(): Int {
        return com.welrovan.smart.android.beta.snakegame.R.string.setting_title_hidden
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // The fragment may not be attached when the hint changes, so the title is set only when an
        // activity exists.
        if (activity != null) activity!!.setTitle(com.welrovan.smart.android.beta.snakegame.R.string.setting_title_hidden)
    }

    /**
     * Swaps this fragment for LockHiddenFragment in the same container and puts the swap on the
     * back stack, so Back restores this list. It returns true only when commit() did not throw; a
     * commit after the activity saved its state throws and yields false.
     */
    private fun openLockSetting(): Boolean {
        var opened = false
        try {
            requireActivity().supportFragmentManager.beginTransaction()
                .add(com.welrovan.smart.android.beta.widget.R.id.content_settings, LockHiddenFragment(), "tag_hiddenlock")
                .remove(this)
                .addToBackStack("tag_hideapps")
                .commit()
            opened = true
        } catch (e: Exception) {
            // a failed transaction just reports that nothing was opened
        }
        return opened
    }

    /**
     * Adds the app picker on top without removing this fragment, and does nothing while detached.
     */
    private fun openHideApps() {
        if (activity == null) return
        val transaction = activity!!.supportFragmentManager.beginTransaction()
            ?: return
        transaction.add(com.welrovan.smart.android.beta.widget.R.id.content_settings, HideAppsFragment.getInstance(false), "tag_hideapps")
            ?.addToBackStack("tag_hiddenapps")
            ?.commit()
    }

    /**
     * Public way to run query again so the list can be refreshed from outside.
     */
    fun reload() {
        query()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_hidden_apps, container, false)
        btnBar = view.findViewById(R.id.button_bar)
        val rv: RecyclerView = view.findViewById(R.id.app_grid)
        val layoutManager = GridLayoutManager(activity, 4)
        adapter = LeanHideAppsAdapter(requireActivity())
        // App cells (type 1) take one of the four spans, while the loading cell (type 3) and the
        // empty cell (type 2) take all four and fill the row. For example, position 0 while
        // loading is type 3 and gets span 4.
        layoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                if (adapter != null) {
                    val type = adapter!!.getItemViewType(position)
                    if (type == 1) return 1
                }
                return 4
            }
        }
        rv.layoutManager = layoutManager
        rv.adapter = adapter
        if (activity != null) activity!!.setTitle(com.welrovan.smart.android.beta.snakegame.R.string.setting_title_hidden)
        view.findViewById<View>(R.id.btn_cancel).setOnClickListener { if (activity != null) activity!!.onBackPressed() }
        val btnHide = view.findViewById<Button>(R.id.btn_hide)
        btnHide.setText(com.welrovan.smart.android.beta.snakegame.R.string.btn_add_apps)
        btnHide.setOnClickListener {
            if (activity == null) return@setOnClickListener
            val lock = LockSetting.get()
            // A lock mode above zero counts as a lock being set, so the picker opens directly.
            if (lock.getLockMode(true) > 0) {
                openHideApps()
            } else {
                // Read at click time, so the dialog text and the "no" action follow the list as it
                // is then. With no apps, "no" only closes the dialog.
                val hasApps = adapter != null && adapter!!.isAppsNotEmpty
                AlertDialog.Builder(activity!!)
                    .setTitle(com.welrovan.smart.android.beta.snakegame.R.string.alert_title_lock_hide)
                    .setMessage(if (hasApps) com.welrovan.smart.android.beta.snakegame.R.string.alert_msg_lock_hide else com.welrovan.smart.android.beta.snakegame.R.string.alert_msg_lock_hide_man)
                    .setPositiveButton(com.welrovan.smart.android.beta.snakegame.R.string.reset_btn_yes) { _, _ -> openLockSetting() }
                    .setNegativeButton(com.welrovan.smart.android.beta.snakegame.R.string.reset_btn_no) { _, _ -> if (hasApps) openHideApps() }
                    .create()
                    .show()
            }
        }
        // Runs on every view creation, so a rebuilt view reloads the list from scratch.
        query()
        return view
    }

    private fun query() {
        // Loading is skipped when the fragment is detached or its activity is going away.
        val activity: FragmentActivity = this.activity ?: return
        if (activity.isFinishing || activity.isDestroyed) return
        activity.setTitle(getTitleRes())
        if (btnBar != null) (btnBar as View).visibility = View.INVISIBLE
        AppExecutors.executeOnIoThread {
            // The screen density selects the icon resolution that LauncherApps returns.
            val density: Int = activity.resources.configuration.densityDpi
            val apps: MutableList<LocalAppInfo> = ArrayList()
            val launcherApps: LauncherApps = Utilities.getLauncherApps(activity)
            val userManager: UserManager = Utilities.getUserManager(activity)
            // getActivityList with a null package returns every launchable activity of that
            // profile, so each profile's apps are checked.
            for (user in userManager.userProfiles) {
                for (info in launcherApps.getActivityList(null, user)) {
                    // Checked on each entry so a long scan stops once the activity finishes.
                    // Nothing is posted then, and the adapter stays in its loading state.
                    if (activity.isFinishing || activity.isDestroyed) return@executeOnIoThread
                    val component: ComponentName = info.getComponentName()
                    if (CMMAppFilter.isHiddenApp(activity, ComponentKey(component, user))) {
                        val localAppInfo = LocalAppInfo(component, user)
                        localAppInfo.title = info.label.toString()
                        // Apps from profiles other than the current user get the badged icon so
                        // they can be told apart.
                        if (user != Process.myUserHandle()) {
                            localAppInfo.icon = info.getBadgedIcon(density)
                        } else localAppInfo.icon = info.getIcon(density)
                        apps.add(localAppInfo)
                    }
                }
            }
            // Sorts by title, ignoring case and leading or trailing spaces and control characters.
            // For example, "  zoo" and "Apple" compare as "zoo" and "apple", so Apple comes first.
            // Lists of zero or one entry are left as they are.
            if (apps.size > 1) apps.sortWith(Comparator { p1: LocalAppInfo, p2: LocalAppInfo ->
                val t1 = p1.title.toString().trim { it <= ' ' }.lowercase()
                val t2 = p2.title.toString().trim { it <= ' ' }.lowercase()
                t1.compareTo(t2)
            })
            // Views and the adapter must be touched on the main thread. The activity is checked
            // again because it can finish while the scan runs.
            AppExecutors.executeOnMainThread {
                if (activity.isFinishing || activity.isDestroyed) return@executeOnMainThread
                if (btnBar != null) (btnBar as View).visibility = View.VISIBLE
                if (adapter != null) adapter!!.setApps(apps)
            }
        }
    }

    /**
     * Holds the activity only through a WeakReference, so clicks that arrive after the activity
     * has been collected do nothing.
     */
    class LeanHideAppsAdapter(activity: FragmentActivity) : RecyclerView.Adapter<LeanHideAppsAdapter.ViewHolder>() {
        private val activityWeakReference: WeakReference<FragmentActivity>
        private val apps: MutableList<LocalAppInfo> = ArrayList()
        /**
         * True until the first setApps call; meanwhile the adapter reports exactly one item, of
         * type 3.
         */
        private var loading = true

        val isAppsNotEmpty: Boolean
            get() = apps.isNotEmpty()

        init {
            activityWeakReference = WeakReference(activity)
        }

        /**
         * Type 1 gets an app cell with icon and title, type 3 the loading cell, and every other
         * type (in practice 2) the empty cell.
         */
        override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ViewHolder {
            val holder: ViewHolder
            when (viewType) {
                1 -> {
                    val view = LayoutInflater.from(viewGroup.context)
                        .inflate(com.welrovan.smart.android.beta.widget.R.layout.hide_appitem2, viewGroup, false)
                    holder = HideAppsViewHolder(view)
                }
                3 -> {
                    val view = LayoutInflater.from(viewGroup.context)
                        .inflate(com.welrovan.smart.android.beta.widget.R.layout.hide_appitem_loading, viewGroup, false)
                    holder = ViewHolder(view)
                }
                else -> {
                    val view = LayoutInflater.from(viewGroup.context)
                        .inflate(com.welrovan.smart.android.beta.widget.R.layout.hide_appitem_empty, viewGroup, false)
                    holder = ViewHolder(view)
                }
            }
            return holder
        }

        /**
         * Only app cells index into apps. The empty cell opens the app picker, as openHideApps
         * does, and the loading cell gets no listeners.
         */
        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            if (holder is HideAppsViewHolder) {
                val info = apps[position]
                holder.setAppInfo(info)
                holder.itemView.setOnClickListener {
                    val activity = activityWeakReference.get()
                    if (activity != null) startActivitySafely(it, activity, info)
                }
                holder.itemView.setOnLongClickListener {
                    showMenu(it, info)
                    true
                }
            } else if (holder.itemViewType == 2) {
                val activity = activityWeakReference.get() ?: return
                holder.itemView.setOnClickListener {
                    activity.supportFragmentManager.beginTransaction()
                        .add(com.welrovan.smart.android.beta.widget.R.id.content_settings, HideAppsFragment.getInstance(false), "tag_hideapps")
                        .addToBackStack("tag_hiddenapps")
                        .commit()
                }
            }
        }

        /**
         * Long-press menu whose unhide item clears the hidden flag through CMMAppFilter and drops
         * the app from the list. SharedValues.mShouldRestart is set in finally, so it is raised
         * even when unhiding throws. If the app is not found in the list, a full refresh is used
         * instead of a single-item removal. After the last app is removed, the final
         * notifyDataSetChanged lets the count fall back to 1 with type 2, so the empty cell
         * appears.
         */
        private fun showMenu(anchor: View, info: LocalAppInfo) {
            val activity = activityWeakReference.get() ?: return
            val context = activity.applicationContext
            val menu = PopupMenu(activity, anchor)
            menu.menuInflater.inflate(R.menu.app_hide_menu, menu.menu)
            menu.setOnMenuItemClickListener { item: MenuItem ->
                if (item.itemId == R.id.menu_unhide) {
                    try {
                        CMMAppFilter.hideComponent(context, ComponentKey(info.componentName, info.user), false)
                        val index = apps.indexOf(info)
                        if (index >= 0) {
                            apps.removeAt(index)
                            notifyItemRemoved(index)
                        } else {
                            apps.remove(info)
                            notifyDataSetChanged()
                        }
                    } catch (e: Exception) {
                        notifyDataSetChanged()
                    } finally {
                        SharedValues.mShouldRestart = true
                    }
                    notifyDataSetChanged()
                    return@setOnMenuItemClickListener true
                }
                false
            }
            menu.show()
        }

        override fun getItemViewType(position: Int): Int {
            // Loading wins over everything else; after that, type 1 when any app exists and type 2
            // otherwise.
            return if (loading) 3 else if (apps.isNotEmpty()) 1 else 2
        }

        override fun getItemCount(): Int {
            // Reports one item for the loading or empty cell. For example, while loading with
            // three apps it returns 1, and after loading with three apps it returns 3.
            return if (apps.isEmpty() || loading) 1 else apps.size
        }

        /**
         * Copies the entries into the adapter's own list, so later changes to the caller's list do
         * not affect the grid. It also ends the loading state.
         */
        fun setApps(apps: List<LocalAppInfo>) {
            this.apps.clear()
            this.apps.addAll(apps)
            loading = false
            notifyDataSetChanged()
        }

        open class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

        class HideAppsViewHolder(convertView: View) : ViewHolder(convertView) {
            private val apkName: TextView = convertView.findViewById(com.welrovan.smart.android.beta.widget.R.id.TVappName)
            private val apkIcon: ImageView = convertView.findViewById(com.welrovan.smart.android.beta.widget.R.id.IVappIcon)

            init {
                // The layout's selection checkbox is hidden, since this grid has no selection.
                convertView.findViewById<View>(com.welrovan.smart.android.beta.widget.R.id.CBappSelect).visibility = View.INVISIBLE
            }

            fun setAppInfo(appInfo: LocalAppInfo) {
                apkIcon.setImageDrawable(appInfo.icon)
                apkName.text = appInfo.title
            }
        }
    }

    companion object {
        @JvmStatic
        fun getInstance(): HiddenAppsFragment {
            return HiddenAppsFragment()
        }

        /**
         * Converts the view to screen coordinates. For example, a 50×60 view at screen position
         * (100, 200) gives Rect(100, 200, 150, 260).
         */
        private fun getViewBounds(v: View): Rect {
            val loc = IntArray(2)
            v.getLocationOnScreen(loc)
            return Rect(loc[0], loc[1], loc[0] + v.width, loc[1] + v.height)
        }

        /**
         * Returns true only when the launch call did not throw. On M and later it opens with a
         * custom animation, and earlier versions pass an empty options bundle. The source bounds
         * are set only when a view is given. Apps of another user profile go through
         * LauncherApps.startMainActivity with the intent's component, and all others use
         * startActivity. A missing activity shows a toast, and any other failure simply returns
         * false.
         */
        fun startActivitySafely(v: View?, activity: Activity, item: LocalAppInfo): Boolean {
            var isLaunched = false
            try {
                val intent = item.intent
                val optsBundle: Bundle = if (Utilities.ATLEAST_M) {
                    ActivityOptions.makeCustomAnimation(activity, com.welrovan.smart.android.beta.R.anim.task_open_enter, com.welrovan.smart.android.beta.R.anim.no_anim).toBundle()
                } else Bundle()
                val user = item.user

                // Prepare intent
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                // The tapped view's screen rectangle is passed to the launched app as its source
                // bounds.
                v?.let { intent.setSourceBounds(getViewBounds(it)) }

                // apps of another user profile are launched through LauncherApps
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && user != null && user != Process.myUserHandle()) {
                    // launch the work profile app
                    activity.getSystemService(LauncherApps::class.java).startMainActivity(intent.component, user, intent.sourceBounds, optsBundle)
                } else {
                    activity.startActivity(intent, optsBundle)
                }
                isLaunched = true
            } catch (e: ActivityNotFoundException) {
                Toast.makeText(activity, com.welrovan.smart.android.beta.snakegame.R.string.activity_not_found, Toast.LENGTH_SHORT).show()
            } catch (e: Exception) {
                // any other launch failure just reports false
            }
            return isLaunched
        }
    }
}
