/*
 * Shows a four-column grid of launchable activities from every user profile and lets the user tick
 * which ones are locked. Each checkbox change is written straight away through
 * CMMAppFilter.lockComponent and is also recorded in the companion list locked. query loads and
 * sorts the apps on an IO thread and hands them to the adapter on the main thread. setApps empties
 * locked, so the list only tracks toggles made since the latest load. The hide button turns that
 * list into isLockedChanged before going back, and both values are companion state that outlives
 * any one fragment instance.
 */
package com.welrovan.smart.android.beta.settings.ui

import android.os.Bundle
import android.os.Process
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.CompoundButton.OnCheckedChangeListener
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.android.launcher3.Utilities
import com.android.launcher3.util.ComponentKey
import com.welrovan.smart.android.beta.ob.LocalAppInfo
import com.welrovan.smart.android.beta.snakegame.R
import com.welrovan.smart.android.beta.theme.api.AppExecutors
import com.welrovan.smart.androidx.CMMAppFilter
import java.util.Locale

class LockedAppsFragment : BaseSettingFragment() {
	private lateinit var recyclerView: RecyclerView
	/**
	 * Lazy, so one adapter belongs to this fragment instance, and each query replaces its list
	 * through setApps.
	 */
	private val adapter: LeanHideAppsAdapter by lazy {
		LeanHideAppsAdapter()
	}
	private lateinit var progressBar: View

	override fun getTitleRes(): Int {
		return R.string.setting_title_locked
	}

	override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
		val view = inflater.inflate(com.welrovan.smart.android.beta.R.layout.fragment_hide_apps, container, false)
		progressBar = view.findViewById(com.welrovan.smart.android.beta.R.id.progress_circular)
		recyclerView = view.findViewById(com.welrovan.smart.android.beta.R.id.app_grid)
		recyclerView.layoutManager = GridLayoutManager(activity, 4)
		recyclerView.adapter = adapter
		activity?.invalidateOptionsMenu()
		activity?.setTitle(R.string.setting_title_locked)
		// Cancel only navigates back, and locks already toggled stay applied because lockComponent
		// runs on every checkbox change.
		view.findViewById<View>(com.welrovan.smart.android.beta.R.id.btn_cancel).setOnClickListener {
			activity?.onBackPressed()
		}
		view.findViewById<View>(com.welrovan.smart.android.beta.R.id.btn_hide).setOnClickListener {
			// setApps clears locked on every load, so this reflects only apps toggled after the
			// list was shown.
			isLockedChanged = locked.size > 0
			activity?.onBackPressed()
		}
		query()
		return view
	}

	private fun query() {
		// These run before the guards below, so an early return leaves the spinner visible and the
		// grid invisible.
		progressBar.visibility = View.VISIBLE
		recyclerView.visibility = View.INVISIBLE
		// This captured activity is the Context used on the IO thread and is checked again before
		// touching views on the main thread.
		val activity = this.activity ?: return
		if (activity.isFinishing || activity.isDestroyed) return
		AppExecutors.executeOnIoThread {
			val localAppInfos = ArrayList<LocalAppInfo>()
			val densityDpi = activity.resources.configuration.densityDpi
			val launcherApps =
				Utilities.getLauncherApps(activity)
			// getActivityList(null, user) returns every launcher activity in that profile, so
			// work-profile apps appear alongside personal ones.
			for (user in Utilities.getUserManager(activity).userProfiles) {
				for (info in launcherApps.getActivityList(null, user)) {
					// Entries from this package are left out of the grid.
					if (info.componentName.packageName == "com.welrovan.smart.android.beta") continue
					val localAppInfo =
						LocalAppInfo(info.componentName, user)
					localAppInfo.title = info.label.toString()
					// Apps from another profile get the profile badge drawn on the icon, so two
					// copies of the same app in different profiles look different.
					if (user != Process.myUserHandle()) {
						localAppInfo.icon = info.getBadgedIcon(densityDpi)
					} else {
						localAppInfo.icon = info.getIcon(densityDpi)
					}
					localAppInfos.add(localAppInfo)
				}
			}
			// Titles are trimmed of leading and trailing characters up to space and lowercased
			// with Locale.ROOT; for example "Zoo" and "apple" would order as "Zoo" first by raw
			// comparison ('Z' is 90, 'a' is 97), but lowercased "apple" comes first.
			if (localAppInfos.size > 1) {
				localAppInfos.sortWith { o1: LocalAppInfo, o2: LocalAppInfo ->
					compareValues(
						o1.title.toString().trim { it <= ' ' }.lowercase(Locale.ROOT),
						o2.title.toString().trim { it <= ' ' }.lowercase(Locale.ROOT)
					)
				}
			}
			AppExecutors.executeOnMainThread {
				// If the activity finished during the load, the result is dropped and the views
				// are left as they are.
				if (activity.isFinishing || activity.isDestroyed) return@executeOnMainThread
				adapter.setApps(localAppInfos)
				progressBar.visibility = View.GONE
				recyclerView.visibility = View.VISIBLE
			}
		}
	}

	class LeanHideAppsAdapter : RecyclerView.Adapter<LeanHideAppsAdapter.HideAppsViewHolder>() {

		/**
		 * setApps replaces this list as a whole and never changes it in place.
		 */
		private var apps: List<LocalAppInfo> = ArrayList()

		override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): HideAppsViewHolder {
			val inflater = LayoutInflater.from(viewGroup.context)
			val convertView: View = inflater.inflate(com.welrovan.smart.android.beta.widget.R.layout.hide_appitem2, viewGroup, false)
			return HideAppsViewHolder(convertView)
		}

		override fun onBindViewHolder(hideAppsViewHolder: HideAppsViewHolder, position: Int) {
			hideAppsViewHolder.setAppInfo(apps[position])
		}

		override fun getItemCount(): Int {
			return apps.size
		}

		/**
		 * Starting a fresh list also starts a fresh record in locked, and notifyDataSetChanged is
		 * used because every row may differ.
		 */
		fun setApps(apps: List<LocalAppInfo>) {
			this.apps = apps
			locked.clear()
			notifyDataSetChanged()
		}

		/**
		 * The holder is its own checkbox listener, so a tap on the cell and a tap on the box both
		 * end in onCheckedChanged.
		 */
		class HideAppsViewHolder(convertView: View) : RecyclerView.ViewHolder(convertView), OnCheckedChangeListener {

			private val apkIcon: ImageView
			private val apkName: TextView
			private val checker: CheckBox

			/**
			 * Null until the first bind, and onCheckedChanged ignores changes before then.
			 */
			private var appInfo: LocalAppInfo? = null

			init {
				apkIcon = convertView.findViewById(com.welrovan.smart.android.beta.widget.R.id.IVappIcon)
				apkName = convertView.findViewById(com.welrovan.smart.android.beta.widget.R.id.TVappName)
				checker = convertView.findViewById(com.welrovan.smart.android.beta.widget.R.id.CBappSelect)
				checker.setOnCheckedChangeListener(this)
				convertView.setOnClickListener { checker.toggle() }
			}

			fun setAppInfo(appInfo: LocalAppInfo) {
				this.appInfo = appInfo
				apkIcon.setImageDrawable(appInfo.icon)
				apkName.text = appInfo.title
				// The listener is detached while the stored lock state is applied; otherwise
				// binding a recycled holder would fire onCheckedChanged and call lockComponent and
				// change locked as if the user had toggled it.
				checker.setOnCheckedChangeListener(null)
				checker.isChecked = CMMAppFilter.isLockedApp(itemView.context, ComponentKey(appInfo.componentName, appInfo.user))
				checker.setOnCheckedChangeListener(this)
			}

			override fun onCheckedChanged(compoundButton: CompoundButton, isChecked: Boolean) {
				val info = appInfo ?: return
				// The key pairs component and user, so the same app in two profiles is locked
				// separately.
				CMMAppFilter.lockComponent(itemView.context, ComponentKey(info.componentName, info.user), isChecked)
				// locked holds the apps toggled since the list loaded; a second toggle undoes the first
				if (!locked.remove(info)) locked.add(info)
			}
		}
	}

	companion object {
		/**
		 * Shared by every instance, and holds the apps toggled since the last setApps.
		 */
		val locked: MutableList<LocalAppInfo> = ArrayList()
		/**
		 * In this file it is only written by the hide button.
		 */
		var isLockedChanged = false

		@JvmStatic
		fun getInstance(): LockedAppsFragment {
			val fragment = LockedAppsFragment()
			fragment.arguments = Bundle()
			return fragment
		}
	}
}
