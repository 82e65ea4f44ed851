/*
 * Shows the user's downloaded, liked and wishlisted themes and wallpapers as six lists, each with
 * its own header and view-all link. onViewCreated looks up the views, builds the six adapters and
 * then calls reloadList. reloadList reads all three collections of each kind from the theme and
 * wallpaper repositories on the IO dispatcher and passes them to the adapters on the main thread,
 * hiding sections that come back empty. A local broadcast receiver, registered in onCreate and
 * removed in onDestroy, starts partial refreshes when items are downloaded, deleted or updated
 * elsewhere, while the host callbacks onVisible and reload refresh everything. Subclasses can
 * change the layout and title and add user details through loadUser.
 */
package com.welrovan.smart.android.beta.dytheme.fragmentx

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.RecyclerView
import com.welrovan.smart.android.beta.common.Crash
import com.welrovan.smart.android.beta.dytheme.DynamicThemesActivity
import com.welrovan.smart.android.beta.dytheme.R
import com.welrovan.smart.android.beta.dytheme.ViewAllActivity
import com.welrovan.smart.android.beta.dytheme.adapterx.DyDownloadThemeAdapter
import com.welrovan.smart.android.beta.dytheme.adapterx.DyDownloadWallAdapter
import com.welrovan.smart.android.beta.dytheme.db.TagType
import com.welrovan.smart.android.beta.dytheme.db.entity.DyThemeEntity
import com.welrovan.smart.android.beta.dytheme.db.entity.DyWallpaperEntity
import com.welrovan.smart.android.beta.dytheme.fragment.DyDownloadsFragment
import com.welrovan.smart.android.beta.dytheme.fragment.IFragmentCallback
import com.welrovan.smart.android.beta.dytheme.repository.DyThemeRepository
import com.welrovan.smart.android.beta.dytheme.repository.DyWallpaperRepository
import com.welrovan.smart.android.beta.theme.utils.ThemeUtils
import com.welrovan.smart.android.beta.theme.widget.StickySwitch
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Open so that subclasses can override layoutId, nameRes and loadUser. It implements
 * IFragmentCallback so the host can ask for screenName and trigger refreshes through onVisible and
 * reload.
 */
open class DyProfileFragment : Fragment(), IFragmentCallback {

    /**
     * These nullable view references are filled in onViewCreated. Every later use goes through ?.,
     * so if a layout lacks one of these ids, that view is skipped and nothing fails.
     */
    var recyclerThemeDownload: RecyclerView? = null
    var recyclerWallDownload: RecyclerView? = null
    var recyclerThemeLiked: RecyclerView? = null
    var recyclerWallLiked: RecyclerView? = null
    var recyclerThemeWishlist: RecyclerView? = null
    var recyclerWallWishlist: RecyclerView? = null

    /**
     * The container and header of the whole wallpaper block. They start INVISIBLE, and
     * reloadWallpapers sets them to GONE or VISIBLE depending on whether any wallpaper list has
     * items.
     */
    var linWallpapers: View? = null
    var headerWallpapers: View? = null
    /**
     * Each txtViewAll* view opens ViewAllActivity for its own section. Each linHeader* view is a
     * section header that is hidden together with its list when that list is empty.
     */
    var txtViewAllThemeDownload: View? = null
    var txtViewAllThemeLiked: View? = null
    var txtViewAllThemeWishlist: View? = null
    var linHeaderThemeDownload: View? = null
    var linHeaderThemeLiked: View? = null

    var linHeaderThemeWishlist: View? = null
    var linHeaderWallWishlist: View? = null
    var txtViewAllWallWishlist: View? = null


    var txtViewAllWallDownload: View? = null
    var txtViewAllWallLiked: View? = null
    var linHeaderWallDownload: View? = null
    var linHeaderWallLiked: View? = null

    /**
     * Subclasses may return a different layout, but it must still contain header_title and
     * stickySwitch, because onViewCreated uses both without a null check.
     */
    protected open val layoutId: Int
        get() = R.layout.fragment_dy_profile

    /**
     * The string resource behind both the header text and screenName, read through titleName.
     */
    open val nameRes: Int
        get() = R.string.theme_nav_mine

    /**
     * attachToRoot is false because the fragment manager adds the returned view to the container
     * itself.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(this.layoutId, container, false)
    }

    /**
     * These adapters are assigned only in onViewCreated. reloadTheme, reloadWallpapers and
     * updateAdapter skip them until then.
     */
    lateinit var recyclerAdapterTheme: DyDownloadThemeAdapter
    lateinit var recyclerAdapterWall: DyDownloadWallAdapter

    lateinit var recyclerAdapterLikedTheme: DyDownloadThemeAdapter
    lateinit var recyclerAdapterLikedWall: DyDownloadWallAdapter

    lateinit var recyclerAdapterWishlistTheme: DyDownloadThemeAdapter
    lateinit var recyclerAdapterWishlistWall: DyDownloadWallAdapter

    /**
     * Wires the screen in a fixed order: view lookups, hiding the wallpaper block, building the
     * six adapters, click and switch listeners, and finally the first reloadList.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // With no activity the method stops here. No adapter is assigned, so later reloads return
        // early through their isInitialized checks.
        val activity = getActivity() ?: return

        recyclerThemeDownload = view.findViewById(R.id.recyclerViewTheme)
        recyclerWallDownload = view.findViewById(R.id.recyclerViewWallpaper)

        recyclerThemeLiked = view.findViewById(R.id.recyclerViewLikedTheme)
        recyclerWallLiked = view.findViewById(R.id.recyclerViewLikedWallpaper)

        recyclerThemeWishlist = view.findViewById(R.id.recyclerViewWishlistTheme)
        recyclerWallWishlist = view.findViewById(R.id.recyclerViewWishlistWallpaper)

        txtViewAllThemeDownload = view.findViewById(R.id.txt_show_theme)
        txtViewAllThemeLiked = view.findViewById(R.id.txt_liked_theme)
        txtViewAllThemeWishlist = view.findViewById(R.id.txt_wishlist_theme)

        txtViewAllWallDownload = view.findViewById(R.id.txt_show_wall)
        txtViewAllWallLiked = view.findViewById(R.id.txt_Liked_wall)
        txtViewAllWallWishlist = view.findViewById(R.id.txt_wishlist_wall)

        linHeaderThemeDownload = view.findViewById(R.id.lin_theme_dl)
        linHeaderThemeLiked = view.findViewById(R.id.lin_theme_liked)
        linHeaderThemeWishlist = view.findViewById(R.id.lin_theme_wishlist)

        linHeaderWallDownload = view.findViewById(R.id.lin_wall_dl)
        linHeaderWallLiked = view.findViewById(R.id.lin_wall_liked)
        linHeaderWallWishlist = view.findViewById(R.id.lin_wall_wishlist)

        linWallpapers = view.findViewById(R.id.lin_wall)
        headerWallpapers = view.findViewById(R.id.header_wall)

        // Kept INVISIBLE rather than GONE, so the block still takes up space until
        // reloadWallpapers sets its final state.
        linWallpapers?.visibility = View.INVISIBLE
        headerWallpapers?.visibility = View.INVISIBLE

        // A non-null lookup: a layout without header_title throws when the text is set.
        val headerTitle = view.findViewById<TextView>(R.id.header_title)
        headerTitle.text = this.titleName

        recyclerAdapterTheme = DyDownloadThemeAdapter(this)
        // Only the two downloads adapters are flagged as downloaded; the liked and wishlist
        // adapters below get false. All theme adapters share one item layout and all wallpaper
        // adapters share another, so they differ only in this flag and their empty-state text.
        recyclerAdapterTheme.setIsDownloaded(true)
        recyclerAdapterTheme.setLayoutId(R.layout.adapter_item_dytheme_dl_mine)
        recyclerAdapterTheme.setEmptyPlaceHolderText(activity.getString(R.string.empty_theme))
        recyclerThemeDownload?.adapter = recyclerAdapterTheme

        recyclerAdapterWall = DyDownloadWallAdapter(this)
        recyclerAdapterWall.setIsDownloaded(true)
        recyclerAdapterWall.setLayoutId(R.layout.adapter_item_dywallpaper_dl_mine)
        recyclerAdapterWall.setEmptyPlaceHolderText(activity.getString(R.string.empty_wall))
        recyclerWallDownload?.adapter = recyclerAdapterWall

        // Called after the downloads adapters exist but before the liked and wishlist ones. An
        // override can therefore use recyclerAdapterTheme and recyclerAdapterWall, but touching
        // the other four lateinit adapters at this point would throw.
        loadUser(view)

        recyclerAdapterWishlistTheme = DyDownloadThemeAdapter(this)
        recyclerAdapterWishlistTheme.setLayoutId(R.layout.adapter_item_dytheme_dl_mine)
        recyclerAdapterWishlistTheme.setIsDownloaded(false)
        recyclerAdapterWishlistTheme.setEmptyPlaceHolderText(activity.getString(R.string.empty_wishlist_theme))

        recyclerAdapterLikedTheme = DyDownloadThemeAdapter(this)
        recyclerAdapterLikedTheme.setLayoutId(R.layout.adapter_item_dytheme_dl_mine)
        recyclerAdapterLikedTheme.setIsDownloaded(false)
        recyclerAdapterLikedTheme.setEmptyPlaceHolderText(activity.getString(R.string.empty_liked_theme))

        recyclerAdapterLikedWall = DyDownloadWallAdapter(this)
        recyclerAdapterLikedWall.setLayoutId(R.layout.adapter_item_dywallpaper_dl_mine)
        recyclerAdapterLikedWall.setIsDownloaded(false)
        recyclerAdapterLikedWall.setEmptyPlaceHolderText(activity.getString(R.string.empty_liked_wall))

        recyclerAdapterWishlistWall = DyDownloadWallAdapter(this)
        recyclerAdapterWishlistWall.setLayoutId(R.layout.adapter_item_dywallpaper_dl_mine)
        recyclerAdapterWishlistWall.setIsDownloaded(false)
        recyclerAdapterWishlistWall.setEmptyPlaceHolderText(activity.getString(R.string.empty_wishlist_wall))

        recyclerThemeLiked?.adapter = recyclerAdapterLikedTheme
        recyclerWallLiked?.adapter = recyclerAdapterLikedWall
        recyclerThemeWishlist?.adapter = recyclerAdapterWishlistTheme
        recyclerWallWishlist?.adapter = recyclerAdapterWishlistWall

        // The activity is looked up when the click happens, so a click after the fragment has lost
        // its activity does nothing.
        txtViewAllThemeDownload?.setOnClickListener {
            this@DyProfileFragment.getActivity()?.let {
                ViewAllActivity.openViewAll(it, TagType.Theme)
            }
        }
        txtViewAllWallDownload?.setOnClickListener {
            this@DyProfileFragment.getActivity()?.let {
                ViewAllActivity.openViewAll(it, TagType.Wallpaper)
            }
        }

        // Filter 2 shows liked items, filter 1 shows wishlisted items
        txtViewAllThemeLiked?.setOnClickListener {
            this@DyProfileFragment.getActivity()?.let {
                ViewAllActivity.openViewAll(it, TagType.Theme, 2)
            }
        }
        txtViewAllWallLiked?.setOnClickListener {
            this@DyProfileFragment.getActivity()?.let {
                ViewAllActivity.openViewAll(it, TagType.Wallpaper, 2)
            }
        }
        txtViewAllThemeWishlist?.setOnClickListener {
            this@DyProfileFragment.getActivity()?.let {
                ViewAllActivity.openViewAll(it, TagType.Theme, 1)
            }
        }
        txtViewAllWallWishlist?.setOnClickListener {
            this@DyProfileFragment.getActivity()?.let {
                ViewAllActivity.openViewAll(it, TagType.Wallpaper, 1)
            }
        }

        // The switch starts on RIGHT when ThemeUtils.isDark is true, so RIGHT means dark and LEFT
        // means light, both for the log call and for switchTheme below.
        val stickySwitch: StickySwitch = view.findViewById(R.id.stickySwitch)
        stickySwitch.setDirection(if (ThemeUtils.isDark) StickySwitch.Direction.RIGHT else StickySwitch.Direction.LEFT)
        stickySwitch.setOnSelectedChangeListener(object : StickySwitch.OnSelectedChangeListener {
            override fun onSelectedChange(direction: StickySwitch.Direction, text: String) {
                // Logs the chosen mode as a screen view under the DyDownloads label and the
                // DyDownloadsFragment class, not this class.
                Crash.logScreenView(if (direction == StickySwitch.Direction.RIGHT) Crash.Screens.ThemeModeDark else Crash.Screens.ThemeModeLight, "DyDownloads", DyDownloadsFragment::class.java)
                // Safe cast: under any other host activity, only the log runs and the mode is not
                // switched.
                val host = this@DyProfileFragment.getActivity() as? DynamicThemesActivity
                host?.switchTheme(direction == StickySwitch.Direction.RIGHT)
            }
        })

        // The first load has to come after all six adapters are assigned, because the main-thread
        // part of each reload checks only one adapter of its kind.
        reloadList()

    }


    /**
     * Starts the theme load and the wallpaper load as two separate coroutines, which can finish in
     * either order.
     */
    private fun reloadList() {
        reloadTheme()
        reloadWallpapers()
    }


    /**
     * Reads the downloaded, liked and wishlisted themes one after another on the IO dispatcher,
     * then switches to the main thread for every adapter and view change. It uses the fragment's
     * lifecycleScope, so the work is cancelled when the fragment is destroyed, not when its view
     * is.
     */
    private fun reloadTheme() {
        lifecycleScope.launch(Dispatchers.IO) {
            // If the fragment no longer has an activity, nothing is loaded.
            val activity = getActivity() ?: return@launch
            val downloads: List<DyThemeEntity> = DyThemeRepository.getInstance().loadDownloads(activity.applicationContext)
            val liked: List<DyThemeEntity> = DyThemeRepository.getInstance().loadLikedItems(activity.applicationContext)
            val wishListed: List<DyThemeEntity> = DyThemeRepository.getInstance().loadWishlistItems(activity.applicationContext)
            // This nested launch moves to the main thread with the three lists exactly as they
            // were read.
            lifecycleScope.launch(Dispatchers.Main) {
                // Before onViewCreated there are no adapters; its own first load follows.
                if (!::recyclerAdapterTheme.isInitialized) return@launch
                // Checking only recyclerAdapterTheme is enough, because onViewCreated assigns all
                // six adapters in one main-thread pass. The liked and wishlist theme adapters
                // therefore exist whenever this one does.
                this@DyProfileFragment.recyclerAdapterTheme.setItems(downloads)
                this@DyProfileFragment.recyclerAdapterLikedTheme.setItems(liked)
                this@DyProfileFragment.recyclerAdapterWishlistTheme.setItems(wishListed)

                this@DyProfileFragment.recyclerAdapterTheme.reloadAppliedTheme()
                this@DyProfileFragment.recyclerAdapterLikedTheme.reloadAppliedTheme()
                this@DyProfileFragment.recyclerAdapterWishlistTheme.reloadAppliedTheme()


                // All three sections follow the same rule. An empty list hides the list, its
                // header and its view-all link with GONE. Otherwise the list and header show, and
                // the link is VISIBLE only with more than two themes; with fewer it is INVISIBLE,
                // which keeps its space. Example: 2 downloads leave the link INVISIBLE, 3 make it
                // VISIBLE.
                if (downloads.isEmpty()) {
                    this@DyProfileFragment.txtViewAllThemeDownload?.visibility = View.GONE
                    this@DyProfileFragment.recyclerThemeDownload?.visibility = View.GONE
                    this@DyProfileFragment.linHeaderThemeDownload?.visibility = View.GONE
                } else {
                    this@DyProfileFragment.txtViewAllThemeDownload?.visibility = if (downloads.size > 2) View.VISIBLE else View.INVISIBLE
                    this@DyProfileFragment.recyclerThemeDownload?.visibility = View.VISIBLE
                    this@DyProfileFragment.linHeaderThemeDownload?.visibility = View.VISIBLE
                }
                if (liked.isEmpty()) {
                    this@DyProfileFragment.txtViewAllThemeLiked?.visibility = View.GONE
                    this@DyProfileFragment.recyclerThemeLiked?.visibility = View.GONE
                    this@DyProfileFragment.linHeaderThemeLiked?.visibility = View.GONE
                } else {
                    this@DyProfileFragment.txtViewAllThemeLiked?.visibility = if (liked.size > 2) View.VISIBLE else View.INVISIBLE
                    this@DyProfileFragment.recyclerThemeLiked?.visibility = View.VISIBLE
                    this@DyProfileFragment.linHeaderThemeLiked?.visibility = View.VISIBLE
                }
                if (wishListed.isEmpty()) {
                    this@DyProfileFragment.txtViewAllThemeWishlist?.visibility = View.GONE
                    this@DyProfileFragment.recyclerThemeWishlist?.visibility = View.GONE
                    this@DyProfileFragment.linHeaderThemeWishlist?.visibility = View.GONE
                } else {
                    this@DyProfileFragment.txtViewAllThemeWishlist?.visibility = if (wishListed.size > 2) View.VISIBLE else View.INVISIBLE
                    this@DyProfileFragment.recyclerThemeWishlist?.visibility = View.VISIBLE
                    this@DyProfileFragment.linHeaderThemeWishlist?.visibility = View.VISIBLE
                }
            }
        }

    }

    /**
     * Follows the same flow as reloadTheme but for wallpapers, with two differences. updateWallId
     * runs on each adapter before its items are replaced, and the whole wallpaper block is hidden
     * when all three lists are empty.
     */
    private fun reloadWallpapers() {
        lifecycleScope.launch(Dispatchers.IO) {
            val activity = getActivity() ?: return@launch
            val downloads: List<DyWallpaperEntity> = DyWallpaperRepository.getInstance().loadDownloads(activity.applicationContext)
            val liked: List<DyWallpaperEntity> = DyWallpaperRepository.getInstance().loadLikedItems(activity.applicationContext)
            val wishlisted: List<DyWallpaperEntity> = DyWallpaperRepository.getInstance().loadWishlistItems(activity.applicationContext)
            lifecycleScope.launch(Dispatchers.Main) {
                // As with themes, this one check covers all three wallpaper adapters, which
                // onViewCreated assigns together.
                if (!::recyclerAdapterWall.isInitialized) return@launch
                this@DyProfileFragment.recyclerAdapterWall.updateWallId()
                this@DyProfileFragment.recyclerAdapterLikedWall.updateWallId()
                this@DyProfileFragment.recyclerAdapterWishlistWall.updateWallId()
                this@DyProfileFragment.recyclerAdapterWall.setItems(downloads)
                this@DyProfileFragment.recyclerAdapterLikedWall.setItems(liked)
                this@DyProfileFragment.recyclerAdapterWishlistWall.setItems(wishlisted)

                // The block is GONE only when all three lists are empty. For example, 0 downloads,
                // 1 liked and 0 wishlisted still shows the block, with only the liked section
                // visible.
                if (downloads.isEmpty() && liked.isEmpty() && wishlisted.isEmpty()) {
                    this@DyProfileFragment.linWallpapers?.visibility = View.GONE
                    this@DyProfileFragment.headerWallpapers?.visibility = View.GONE
                } else {
                    this@DyProfileFragment.linWallpapers?.visibility = View.VISIBLE
                    this@DyProfileFragment.headerWallpapers?.visibility = View.VISIBLE
                }

                if (downloads.isEmpty()) {
                    this@DyProfileFragment.txtViewAllWallDownload?.visibility = View.GONE
                    this@DyProfileFragment.recyclerWallDownload?.visibility = View.GONE
                    this@DyProfileFragment.linHeaderWallDownload?.visibility = View.GONE
                } else {
                    // Wallpapers use a lower threshold than themes: the link shows from two items
                    // on. For example, 1 download leaves it INVISIBLE and 2 make it VISIBLE.
                    this@DyProfileFragment.txtViewAllWallDownload?.visibility = if (downloads.size > 1) View.VISIBLE else View.INVISIBLE
                    this@DyProfileFragment.recyclerWallDownload?.visibility = View.VISIBLE
                    this@DyProfileFragment.linHeaderWallDownload?.visibility = View.VISIBLE
                }

                if (liked.isEmpty()) {
                    this@DyProfileFragment.txtViewAllWallLiked?.visibility = View.GONE
                    this@DyProfileFragment.recyclerWallLiked?.visibility = View.GONE
                    this@DyProfileFragment.linHeaderWallLiked?.visibility = View.GONE
                } else {
                    this@DyProfileFragment.txtViewAllWallLiked?.visibility = if (liked.size > 1) View.VISIBLE else View.INVISIBLE
                    this@DyProfileFragment.recyclerWallLiked?.visibility = View.VISIBLE
                    this@DyProfileFragment.linHeaderWallLiked?.visibility = View.VISIBLE
                }

                if (wishlisted.isEmpty()) {
                    this@DyProfileFragment.txtViewAllWallWishlist?.visibility = View.GONE
                    this@DyProfileFragment.recyclerWallWishlist?.visibility = View.GONE
                    this@DyProfileFragment.linHeaderWallWishlist?.visibility = View.GONE
                } else {
                    this@DyProfileFragment.txtViewAllWallWishlist?.visibility = if (wishlisted.size > 1) View.VISIBLE else View.INVISIBLE
                    this@DyProfileFragment.recyclerWallWishlist?.visibility = View.VISIBLE
                    this@DyProfileFragment.linHeaderWallWishlist?.visibility = View.VISIBLE
                }
            }
        }
    }

    // Hook for subclasses that show user details
    open fun loadUser(view: View) {

    }

    /**
     * Used for the wallpaper-update broadcast. It calls updateWallId on the downloads wallpaper
     * adapter only, without reloading any list, and leaves the liked and wishlist adapters
     * unchanged. The call is posted to the main thread and skipped before onViewCreated.
     */
    private fun updateAdapter() {
        lifecycleScope.launch(Dispatchers.Main) {
            if (::recyclerAdapterWall.isInitialized) recyclerAdapterWall.updateWallId()
        }
    }

    /**
     * Maps each local broadcast to the narrowest refresh. Theme actions reload themes, wallpaper
     * download or delete reload wallpapers, and wallpaper update only calls updateAdapter. Icon
     * actions are ignored, and any other action reloads both kinds. The receiver can fire while no
     * view exists, and the isInitialized guards cover that case.
     */
    private val broadCastListener: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            when (intent?.action) {
                "com.dy.theme.action.ACTION_THEME_DELETE" -> reloadTheme()
                "com.dy.theme.action.ACTION_THEME_DOWNLOAD" -> reloadTheme()
                "com.dy.theme.action.ACTION_WALLPAPER_DELETE",
                "com.dy.theme.action.ACTION_WALLPAPER_DOWNLOAD" ->
                    reloadWallpapers()

                "com.dy.theme.action.ACTION_WALLPAPER_UPDATE" -> {
                    updateAdapter()
                }

                "com.dy.theme.action.ACTION_ICON_DELETE",
                "com.dy.theme.action.ACTION_ICON_DOWNLOAD" -> {
                }

                else -> reloadList()
            }
        }
    }

    /**
     * Registers the receiver on the application context's LocalBroadcastManager for the lifetime
     * of the fragment, not of its view. The wallpaper-update action is added only on API 24 (N)
     * and above, so on older devices that broadcast never reaches this fragment.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val localBroadcastFilter = IntentFilter()
        localBroadcastFilter.addAction("com.dy.theme.action.ACTION_THEME_DOWNLOAD")
        localBroadcastFilter.addAction("com.dy.theme.action.ACTION_THEME_DELETE")
        localBroadcastFilter.addAction("com.dy.theme.action.ACTION_WALLPAPER_DOWNLOAD")
        localBroadcastFilter.addAction("com.dy.theme.action.ACTION_WALLPAPER_DELETE")
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            localBroadcastFilter.addAction("com.dy.theme.action.ACTION_WALLPAPER_UPDATE")
        }
        LocalBroadcastManager.getInstance(requireActivity().applicationContext).registerReceiver(this.broadCastListener, localBroadcastFilter)
    }

    /**
     * Unregisters before super.onDestroy, undoing the registration made in onCreate on the same
     * manager instance.
     */
    override fun onDestroy() {
        LocalBroadcastManager.getInstance(requireActivity().applicationContext).unregisterReceiver(this.broadCastListener)
        super.onDestroy()
    }

    /**
     * The name reported to the host for this screen, the same text shown in the header.
     */
    override val screenName: String
        get() = this.titleName

    /**
     * Both host callbacks, onVisible and reload, run a full reload of themes and wallpapers.
     */
    override fun onVisible() {
        reloadList()
    }

    override fun reload() {
        reloadList()
    }

    /**
     * Resolved from nameRes on every access. getResources needs the fragment to be attached to a
     * context.
     */
    val titleName: String
        get() = this.getResources().getString(nameRes)

    companion object {
        // Creates a fragment with no arguments; everything it shows comes from the layout and the
        // repositories.
        fun newInstance(): DyProfileFragment {
            return DyProfileFragment()
        }
    }
}
