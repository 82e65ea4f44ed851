/*
 * Shows one wallpaper from the theme store. The uuid extra starts the view model's load, and its
 * result arrives in initModel, which fills the title, the like state, the list adapter's header
 * and a preview pager. initModel runs again after a download or a delete, so the pager switches
 * between the downloaded file and the server thumbnail, and the menu's delete entry follows the
 * download state. Like, apply, delete and share act on itemModel, and until a model has arrived
 * they do nothing or answer false.
 */
package com.welrovan.smart.android.beta.dytheme

import android.app.Activity
import android.app.WallpaperManager
import android.content.Intent
import android.view.View
import android.view.WindowManager
import android.widget.PopupMenu
import androidx.lifecycle.ViewModelProvider
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.viewpager.widget.ViewPager
import com.welrovan.smart.android.beta.dytheme.adapter.DetailsWallpaperAdapter
import com.welrovan.smart.android.beta.dytheme.db.TagType
import com.welrovan.smart.android.beta.dytheme.db.entity.DyWallpaperEntity
import com.welrovan.smart.android.beta.dytheme.repository.DyLocalPrefRepository
import com.welrovan.smart.android.beta.dytheme.repository.DyWallpaperRepository
import com.welrovan.smart.android.beta.dytheme.utils.ApplyWallpaper
import com.welrovan.smart.android.beta.dytheme.utils.toWallpaperUrl
import com.welrovan.smart.android.beta.dytheme.vm.DyWallpaperDetailVM

/** Detail screen for one wallpaper, looked up by the uuid passed as the "uuid" extra: download, set, like, share, delete. */
class DyWallpaperDetailActivity : BaseDetailActivity<DyWallpaperEntity>() {

    /**
     * Built on first use in setViews and then kept for the life of this screen.
     */
    private val recyclerAdapter by lazy { DetailsWallpaperAdapter(this) }

    override fun initVm() {
        viewModel = ViewModelProvider(this).get(DyWallpaperDetailVM::class.java)
    }

    override fun getLayoutId() = R.layout.activity_dytheme_details

    override fun setViews() {
        recyclerView!!.adapter = recyclerAdapter
        // Without a uuid there is nothing to load, so the screen goes straight to its error state.
        val uuid = intent.getStringExtra("uuid") ?: return error()
        updateProgress(true)
        // The spinner stays up until initModel hides it; if the load fails, its lambda shows the
        // error state instead. The src extra may be null.
        viewModel.init(applicationContext, uuid, intent.getStringExtra("src")) { error() }
    }

    override fun getItemType() = TagType.Wallpaper

    override fun initModel(model: DyWallpaperEntity?) {
        if (model == null) return error()
        itemModel = model
        id = model.id
        updateProgress(false)
        tvName.text = model.name
        recyclerAdapter.setWallpaper(model)
        updateLike(model.isLiked)
        val full = DyLocalPrefRepository.getDownloadedWallpaperFileIO(this, model.uuid)
        // A fresh pager adapter each time. When a downloaded file exists it gets the file's path
        // with local true; otherwise it gets the thumbnail URL with local false. Tapping any page
        // leaves fullscreen.
        findViewById<ViewPager>(R.id.vp_themes_detail).adapter =
            PromoPager(this, mutableListOf(full?.path ?: model.thumb.toWallpaperUrl()), full != null) { toggleFullscreen(false) }
    }

    fun toggleFullscreen(show: Boolean) {
        // INVISIBLE keeps the full view's space in the layout, and the window flag hides the
        // status bar only while the full view shows.
        fullView!!.visibility = if (show) View.VISIBLE else View.INVISIBLE
        if (show) window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        else window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
    }

    /** Sets the downloaded wallpaper; the applied mark follows. */
    fun setWallpaper(v: View) {
        val model = itemModel ?: return
        // The button stays disabled while the wallpaper is applied, so repeated taps start no
        // second apply; the callback re-enables it and refreshes the adapter's applied mark.
        v.isEnabled = false
        ApplyWallpaper.setWallpaper(this, model) {
            v.isEnabled = true
            recyclerAdapter.reloadAppliedWallpaper()
        }
    }

    /**
     * Before the model has loaded, this falls back to the numeric id as text.
     */
    override fun getShareId() = itemModel?.uuid ?: id.toString()

    override suspend fun onLike(): Boolean {
        val model = itemModel ?: return false
        // A null answer from the repository counts as not liked.
        return DyWallpaperRepository.getInstance().likeItem(applicationContext, model) ?: false
    }

    override fun postLike(result: Boolean) {
        itemModel?.let {
            it.isLiked = result
            recyclerAdapter.setWallpaper(it)
        }
    }

    override fun onLikeTap(v: View) {
        // A tap on an item that is already liked is ignored, so this screen never unlikes.
        if (itemModel?.isLiked == true) return
        super.onLikeTap(v)
    }

    override fun downloaded(model: DyWallpaperEntity) {
        // Marking the model downloaded and re-running initModel moves the pager onto the
        // downloaded file.
        model.isDownloaded = true
        initModel(model)
    }

    override fun isApplied() = itemModel?.let {
        // Asks ApplyWallpaper whether the home-screen wallpaper's id belongs to this uuid; answers
        // false while no model is loaded.
        ApplyWallpaper.isCurrentWallpaper(this, it.uuid, WallpaperManager.getInstance(this).getWallpaperId(WallpaperManager.FLAG_SYSTEM))
    } ?: false

    override fun requestDelete() {
        val model = itemModel ?: return
        // The file is deleted first, so the file lookup in initModel runs after the removal and
        // the pager goes back to the thumbnail.
        DyLocalPrefRepository.getDownloadedWallpaperFileIO(this, model.uuid)?.delete()
        model.isDownloaded = false
        initModel(model)
        // Tells other screens of this app which uuid was deleted; setPackage keeps the intent
        // within this package.
        LocalBroadcastManager.getInstance(applicationContext).sendBroadcast(
            Intent("com.dy.theme.action.ACTION_WALLPAPER_DELETE").putExtra("extra_id", model.uuid).setPackage(packageName)
        )
    }

    override fun getItemTitle() = itemModel?.name ?: ""

    override fun exitOnBackPressed() {
        // The first back press closes the fullscreen view; only a second press finishes the
        // screen.
        if (fullView!!.visibility == View.VISIBLE) toggleFullscreen(false) else finish()
    }

    override fun prepareMenu(menu: PopupMenu): Boolean {
        // Delete is offered only for a downloaded wallpaper.
        menu.menu.findItem(R.id.delete).isVisible = itemModel?.isDownloaded ?: false
        return false
    }

    companion object {
        fun start(activity: Activity, uuid: String, source: String) {
            // Uses request code 11, and the extras are the ones setViews reads.
            activity.startActivityForResult(
                Intent(activity, DyWallpaperDetailActivity::class.java).putExtra("uuid", uuid).putExtra("src", source), 11
            )
        }
    }
}
