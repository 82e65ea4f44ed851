/*
 * Supplies the wallpaper-specific steps of DyRepository in the same shape as the theme repository,
 * but keys downloads by uuid and unpacks nothing. The file downloaded into the wallpaper folder
 * under the uuid is the finished file as it is. The private constructor leaves getInstance's lazy
 * object as the only instance.
 */
package com.welrovan.smart.android.beta.dytheme.repository

import android.content.Context
import com.welrovan.smart.android.beta.dytheme.api.ApiService
import com.welrovan.smart.android.beta.dytheme.db.DyThemesDatabase
import com.welrovan.smart.android.beta.dytheme.db.TagType
import com.welrovan.smart.android.beta.dytheme.db.entity.DyThemeEntity
import com.welrovan.smart.android.beta.dytheme.db.entity.DyWallpaperEntity
import com.welrovan.smart.android.beta.dytheme.utils.getAppDir
import java.io.File

/** The store's wallpapers: server calls through ApiService, cached in the dy_wallpapers table. */
class DyWallpaperRepository private constructor() : DyRepository<DyWallpaperEntity>(TagType.Wallpaper) {
    fun getDatabase(): DyThemesDatabase = dbInstance

    override suspend fun loadMaster(context: Context): String? = ApiService.loadWallpaperMaster(context, 0)

    /**
     * Of the three top lists, only the wallpaper list is used.
     */
    override fun pickTop(top: Triple<List<DyThemeEntity>, List<DyWallpaperEntity>, Boolean>) = top.second

    override suspend fun loadSince(context: Context, onFinish: suspend (List<DyWallpaperEntity>, Int, String?) -> Unit) =
        ApiService.getWallpapers(context, 1, getDatabase().dyWallpapersDao().getLatestWallpaperTime(), onFinish, 0)

    override suspend fun loadPage(context: Context, page: Int) = ApiService.getLatestWallpapers(context, page)

    override suspend fun loadRemote(context: Context, id: String, source: String) =
        ApiService.loadWallpaper(context, id, source, { logItemError(it) }, 0)

    override suspend fun loadLocal(): List<DyWallpaperEntity> =
        getDatabase().dyWallpapersDao().getAllWallpapers().filter { it.status == 1 }

    override suspend fun loadLocal(id: String): DyWallpaperEntity? = getDatabase().dyWallpapersDao().run {
        // Tries the text as a uuid, then as a numeric id. Text that isn't a number and matches no
        // uuid gives null.
        getWallpaperByUUID(id) ?: id.toIntOrNull()?.let { getWallpaperByID(it) }
    }

    override suspend fun requestLike(context: Context, id: Int) = ApiService.likeWallpaper(context, id, { logLikeError(it) })

    override suspend fun requestFile(context: Context, id: Int) =
        ApiService.downloadWallpaper(context, id, { logDownloadUrlError(it) })

    override fun idOf(item: DyWallpaperEntity) = item.id

    override fun uuidOf(item: DyWallpaperEntity) = item.uuid

    override fun setLocalState(context: Context, item: DyWallpaperEntity) = item.apply {
        // The downloaded flag is looked up by uuid, while the like is looked up by numeric id.
        isDownloaded = DyLocalPrefRepository.isDownloadedWallpaper(context, uuid)
        isLiked = DyLocalPrefRepository.isLiked(context, TagType.Wallpaper, id)
    }

    override fun downloadTarget(context: Context, item: DyWallpaperEntity) =
        getAppDir(context, "wallpaper")?.let { File(it, item.uuid) }

    /**
     * Returns the downloaded file unchanged, whatever unpack asks for.
     */
    override fun finishDownload(context: Context, item: DyWallpaperEntity, file: File, unpack: Boolean): File? = file

    override fun finishedFile(context: Context, item: DyWallpaperEntity) =
        DyLocalPrefRepository.getDownloadedWallpaperFileIO(context, item.uuid)

    companion object {
        private val repository by lazy { DyWallpaperRepository() }

        fun getInstance(): DyWallpaperRepository = repository
    }
}
