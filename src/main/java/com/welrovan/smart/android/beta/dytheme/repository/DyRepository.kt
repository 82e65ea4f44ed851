package com.welrovan.smart.android.beta.dytheme.repository

import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.util.Log
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.welrovan.smart.android.beta.dytheme.api.ApiService
import com.welrovan.smart.android.beta.dytheme.api.RxUpdateObserver
import com.welrovan.smart.android.beta.dytheme.db.DyThemesDatabase
import com.welrovan.smart.android.beta.dytheme.db.TagType
import com.welrovan.smart.android.beta.dytheme.db.entity.DyCategoryEntity
import com.welrovan.smart.android.beta.dytheme.db.entity.DyThemeEntity
import com.welrovan.smart.android.beta.dytheme.db.entity.DyWallpaperEntity
import com.welrovan.smart.android.beta.dytheme.model.TrendingItem
import com.welrovan.smart.android.beta.dytheme.utils.isNetworkAvailable
import com.welrovan.smart.android.beta.dytheme.utils.toValidBaseFileUrl
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * What the theme and wallpaper repositories share: the database, paging of the store's lists,
 * the busy observers, likes and downloads. The subclasses name the calls of their kind.
 */
abstract class DyRepository<T>(private val type: TagType) : IDyRepository<T> {
    private var db: DyThemesDatabase? = null
    private var appContext: Context? = null
    private val observers = HashMap<String, RxUpdateObserver>()

    @Volatile
    private var loading = false
    private var nextPage = 1
    private var totalPages = 1
    private val loadedItems = ArrayList<T>()
    private var topItems: List<T> = listOf()

    fun checkInitDb(context: Context) {
        db = DyThemesDatabase.getDatabase(context)
        appContext = context.applicationContext
    }

    protected val dbInstance: DyThemesDatabase
        get() = db!!

    protected abstract suspend fun loadMaster(context: Context): String?
    protected abstract fun pickTop(top: Triple<List<DyThemeEntity>, List<DyWallpaperEntity>, Boolean>): List<T>
    protected abstract suspend fun loadSince(context: Context, onFinish: suspend (List<T>, Int, String?) -> Unit)
    protected abstract suspend fun loadPage(context: Context, page: Int): Pair<List<T>, Int>
    protected abstract suspend fun loadRemote(context: Context, id: String, source: String): T?
    protected abstract suspend fun loadLocal(): List<T>
    protected abstract suspend fun loadLocal(id: String): T?
    protected abstract suspend fun requestLike(context: Context, id: Int): String?
    protected abstract suspend fun requestFile(context: Context, id: Int): String?
    protected abstract fun idOf(item: T): Int
    protected abstract fun uuidOf(item: T): String

    /** Sets the item's downloaded and liked flags from this device's state. */
    protected abstract fun setLocalState(context: Context, item: T): T
    protected abstract fun downloadTarget(context: Context, item: T): File?

    /** Makes the downloaded file usable and gives the item's downloaded file or folder. */
    protected abstract fun finishDownload(context: Context, item: T, file: File, unpack: Boolean): File?

    private fun setLoading(busy: Boolean) {
        loading = busy
        synchronized(observers) { observers.values.toList() }.forEach { it.onUpdate(busy) }
    }

    override fun dispose(all: Boolean) {
        nextPage = 1
        totalPages = 1
        loadedItems.clear()
        if (all) topItems = listOf()
    }

    override suspend fun loadMasters(context: Context, onDone: suspend (Boolean) -> Unit) {
        checkInitDb(context)
        val error = loadMaster(context)
        logItemError(error)
        if (topItems.isEmpty()) topItems = pickTop(ApiService.getTopAll(context, 0))
        onDone(error == null || dbInstance.dyCategoriesDao().getCategoriesCount(type) > 0)
    }

    override suspend fun getTopCategories(): List<DyCategoryEntity> =
        dbInstance.dyCategoriesDao().getCategories(type).filter { it.count >= 0 }.sortedByDescending { it.count }

    override suspend fun getAllTopItems(): List<T> = topItems

    override suspend fun loadItems(context: Context, onLoaded: (List<T>, Boolean) -> Unit) {
        if (loading) return
        checkInitDb(context)
        setLoading(true)
        try {
            if (nextPage == 1) {
                loadSince(context) { items, _, error ->
                    logItemError(error)
                    if (items.isNotEmpty()) onLoaded(items, false)
                }
            }
            val (items, total) = loadPage(context, nextPage)
            if (items.isNotEmpty()) {
                loadedItems.addAll(items)
                totalPages = total
                nextPage++
            } else if (nextPage == 1 && !isNetworkAvailable(context)) {
                // Offline: what the database holds
                loadedItems.addAll(loadLocal())
            }
            onLoaded(loadedItems.toList(), true)
        } finally {
            setLoading(false)
        }
    }

    override suspend fun loadTrending(context: Context): List<TrendingItem> = ApiService.getTrending(context, type)

    override fun attachObserver(tag: String, observer: RxUpdateObserver) {
        synchronized(observers) { observers[tag] = observer }
    }

    override fun deAttachObserver(tag: String) {
        synchronized(observers) { observers.remove(tag) }
    }

    override suspend fun getUpdatedLocalItem(uuid: String): T? =
        loadLocal(uuid)?.let { setLocalState(appContext!!, it) }

    override fun canLoadMoreItem(): Boolean = nextPage <= totalPages

    override fun isLoading(): Boolean = loading

    /** The item from the server (stored on the way), else from the database; [id] is its id, uuid or package. */
    suspend fun getItem(context: Context, id: String, source: String): T? {
        checkInitDb(context)
        return loadRemote(context, id, source) ?: loadLocal(id)?.let { setLocalState(context, it) }
    }

    /** Likes the item on the server; true once the like is counted there and remembered here. */
    suspend fun likeItem(context: Context, item: T): Boolean? {
        if (requestLike(context, idOf(item)) != "success") return false
        DyLocalPrefRepository.setLiked(context, type, idOf(item))
        setLocalState(context, item)
        return true
    }

    suspend fun loadDownloads(context: Context): List<T> = loadLocalState(context).filter { isDownloaded(context, it) }

    suspend fun loadLikedItems(context: Context): List<T> =
        loadLocalState(context).filter { DyLocalPrefRepository.isLiked(context, type, idOf(it)) }

    /** Liked items that are not downloaded yet. */
    suspend fun loadWishlistItems(context: Context): List<T> =
        loadLikedItems(context).filter { !isDownloaded(context, it) }

    private suspend fun loadLocalState(context: Context): List<T> {
        checkInitDb(context)
        return loadLocal().map { setLocalState(context, it) }
    }

    private fun isDownloaded(context: Context, item: T) = finishedFile(context, item) != null

    protected abstract fun finishedFile(context: Context, item: T): File?

    /**
     * Downloads the item's file into the app's folder ([unpack]: a theme's zip is unpacked there).
     * [progress] gets percents and [done] the result and the file's path, both on the main thread.
     */
    fun download(context: Context, item: T, unpack: Boolean, progress: (Int) -> Unit, done: (Boolean, String?) -> Unit) {
        val main = Handler(Looper.getMainLooper())
        GlobalScope.launch(Dispatchers.IO) {
            var result: File? = null
            val path = requestFile(context, idOf(item))
            val target = downloadTarget(context, item)
            if (!path.isNullOrEmpty() && target != null) {
                val storage = context.getSharedPreferences("dyThemeApp", Context.MODE_PRIVATE)
                    .getString("storage_url_${type.name}", "") ?: ""
                val url = if (path.startsWith("http")) path else storage.toValidBaseFileUrl() + path.trimStart('/')
                var lastPercent = -1
                var success = false
                ApiService.downloadFile(url, target, { downloaded, total ->
                    val percent = if (total > 0) (downloaded * 100 / total).toInt() else 0
                    if (percent != lastPercent) {
                        lastPercent = percent
                        main.post { progress(percent) }
                    }
                }) { success = it }
                result = if (success) finishDownload(context, item, target, unpack) else null
            }
            if (result != null) {
                setLocalState(context, item)
                val action = if (type == TagType.Theme) "ACTION_THEME_DOWNLOAD" else "ACTION_WALLPAPER_DOWNLOAD"
                LocalBroadcastManager.getInstance(context).sendBroadcast(
                    Intent("com.dy.theme.action.$action").putExtra("extra_id", uuidOf(item)).setPackage(context.packageName)
                )
            }
            withContext(Dispatchers.Main) { done(result != null, result?.absolutePath) }
        }
    }

    companion object {
        fun logMessage(message: String) {
            Log.d("DyRepository", message)
        }
    }
}
