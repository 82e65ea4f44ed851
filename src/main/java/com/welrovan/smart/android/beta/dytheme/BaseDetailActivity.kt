/*
 * Subclasses supply the layout, the view model and the item-specific steps, and this class calls
 * them in a fixed order. onCreate sets the light or dark style before super.onCreate and
 * inflation, binds the shared views and calls initVm. It then observes viewModel.item into
 * initModel, and only after that calls setViews. Likes go through onLikeTap, where the suspending
 * onLike decides the new state for postLike and the button. Back, from the key or the title bar,
 * always ends in exitOnBackPressed.
 */
package com.welrovan.smart.android.beta.dytheme

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.PopupMenu
import android.widget.TextView
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.akexorcist.localizationactivity.ui.LocalizationFragmentActivity
import com.welrovan.smart.android.beta.dytheme.db.TagType
import com.welrovan.smart.android.beta.dytheme.vm.DyDetailVM
import com.welrovan.smart.android.beta.snakegame.R as SnakeR
import com.welrovan.smart.android.beta.theme.R as ThemeR
import com.welrovan.smart.android.beta.theme.utils.ThemeUtils
import com.welrovan.smart.android.beta.theme.view.FloatingActionButton
import kotlinx.coroutines.launch

/**
 * A store item's detail screen: title bar with back and a menu (delete), the item's list, like
 * and share. The subclass loads the item through its view model; each item loaded comes to
 * initModel.
 */
abstract class BaseDetailActivity<T> : LocalizationFragmentActivity() {
    /**
     * Must be assigned in initVm. onCreate observes it right afterwards, and an unassigned
     * lateinit throws there.
     */
    lateinit var viewModel: DyDetailVM<T>
    var recyclerView: RecyclerView? = null
    var itemModel: T? = null
    var id = 0
    lateinit var tvName: TextView
    var imageBlur: ImageView? = null
    var fullView: View? = null
    /**
     * Not set by this class; until a subclass sets it, updateLike changes nothing.
     */
    var btnLike: FloatingActionButton? = null
    private var progress: View? = null

    abstract fun initVm()
    abstract fun getLayoutId(): Int
    abstract fun setViews()
    abstract fun getItemType(): TagType
    abstract fun initModel(model: T?)
    abstract fun getShareId(): String
    abstract suspend fun onLike(): Boolean
    abstract fun postLike(result: Boolean)
    abstract fun downloaded(model: T)
    abstract fun isApplied(): Boolean
    abstract fun requestDelete()
    abstract fun getItemTitle(): String
    abstract fun exitOnBackPressed()

    /** Sets up the menu before it shows; true keeps it from showing. */
    abstract fun prepareMenu(menu: PopupMenu): Boolean

    override fun onCreate(savedInstanceState: Bundle?) {
        setTheme(if (ThemeUtils.isDark) ThemeR.style.ThemeCenter_DarkMain else ThemeR.style.ThemeCenter_LightMain)
        updateThemeMode(ThemeUtils.isDark)
        super.onCreate(savedInstanceState)
        setContentView(getLayoutId())
        // The layout from getLayoutId must contain every id looked up here. tvName is non-null, so
        // a missing tv_name fails at once.
        recyclerView = findViewById<RecyclerView>(R.id.recyclerView).also { it.layoutManager = LinearLayoutManager(this) }
        tvName = findViewById(R.id.tv_name)
        imageBlur = findViewById(R.id.image_blur)
        fullView = findViewById(R.id.full_view)
        progress = findViewById(R.id.progress_detail)
        findViewById<View>(R.id.btn_back).setOnClickListener { exitOnBackPressed() }
        findViewById<View>(R.id.btn_menu).setOnClickListener { showMenu(it) }
        initVm()
        // Tied to this activity's lifecycle: initModel gets each value, null included, while the
        // screen is started.
        viewModel.item.observe(this) { initModel(it) }
        setViews()
    }

    private fun showMenu(anchor: View) {
        val menu = PopupMenu(this, anchor)
        menu.menuInflater.inflate(R.menu.menu_dy_detail, menu.menu)
        menu.setOnMenuItemClickListener {
            // Delete is the only item handled; returning true consumes every click.
            if (it.itemId == R.id.delete) requestDelete()
            true
        }
        if (!prepareMenu(menu)) menu.show()
    }

    /** The item can't be shown: says so and closes. */
    fun error() {
        updateProgress(false)
        Toast.makeText(this, SnakeR.string.msg_theme_load_error, Toast.LENGTH_SHORT).show()
        finish()
    }

    fun updateProgress(show: Boolean) {
        progress?.visibility = if (show) View.VISIBLE else View.GONE
    }

    fun updateLike(liked: Boolean) {
        btnLike?.setImageResource(if (liked) R.drawable.like else R.drawable.like_stroke)
    }

    open fun onLikeTap(v: View) {
        // Runs on the main thread and is cancelled when the activity is destroyed, which skips
        // postLike and updateLike.
        lifecycleScope.launch {
            val liked = onLike()
            postLike(liked)
            updateLike(liked)
        }
    }

    /** Shares the store's link to this item: the app's store page, the item named in its referrer. */
    fun onShareTap() {
        // Every type other than Theme is shared as a wallpaper.
        val term = if (getItemType() == TagType.Theme) "theme" else "wallpaper"
        // %3D and %26 are an encoded = and &, so the whole campaign stays one referrer value. For
        // a theme with share id 42 it decodes to
        // utm_source=share&utm_term=theme&utm_content=42&utm_campaign=share.
        val link = "https://play.google.com/store/apps/details?id=$packageName&referrer=" +
                "utm_source%3Dshare%26utm_term%3D$term%26utm_content%3D${getShareId()}%26utm_campaign%3Dshare"
        val text = getString(R.string.dy_share_text, getItemTitle(), link)
        startActivity(Intent.createChooser(Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text), null))
    }

    override fun onBackPressed() {
        // super is not called, so the subclass alone decides whether and when to finish.
        exitOnBackPressed()
    }
}
