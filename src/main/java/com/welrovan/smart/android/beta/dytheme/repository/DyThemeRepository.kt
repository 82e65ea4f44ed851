/*
 * Supplies the theme-specific steps of DyRepository: the ApiService calls for masters, pages,
 * single themes, likes and download links, the reads from the dyThemes DAO, and where a theme's
 * zip is stored and unpacked. A theme is keyed by packageName on disk and for the downloaded flag,
 * and by numeric id for likes. The private constructor leaves getInstance's lazy object as the
 * only instance, and that object uses the base's dbInstance.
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
import java.util.zip.ZipInputStream

/** The store's themes: server calls through ApiService, cached in the dyThemes table. */
class DyThemeRepository private constructor() : DyRepository<DyThemeEntity>(TagType.Theme) {
    val database: DyThemesDatabase
        get() = dbInstance

    override suspend fun loadMaster(context: Context): String? = ApiService.loadThemeMaster(context, 0)

    /**
     * Of the three top lists, only the theme list is used here; the wallpaper list and the flag
     * are ignored.
     */
    override fun pickTop(top: Triple<List<DyThemeEntity>, List<DyWallpaperEntity>, Boolean>) = top.first

    override suspend fun loadSince(context: Context, onFinish: suspend (List<DyThemeEntity>, Int, String?) -> Unit) =
        ApiService.getThemes(context, 1, database.dyThemesDao().getLatestThemeTime() ?: 0L, onFinish)

    override suspend fun loadPage(context: Context, page: Int) = ApiService.getLatestThemes(context, page)

    override suspend fun loadRemote(context: Context, id: String, source: String) =
        ApiService.loadTheme(context, id, source, { logItemError(it) })

    override suspend fun loadLocal(): List<DyThemeEntity> = database.dyThemesDao().getAllThemes()

    override suspend fun loadLocal(id: String): DyThemeEntity? = database.dyThemesDao().run {
        // Tries getTheme first, then the text as a uuid, then the text as a numeric id. For "42"
        // the last step looks up id 42. For "abc", toIntOrNull gives null, so the result is null.
        getTheme(id) ?: getThemeByUUID(id) ?: id.toIntOrNull()?.let { getThemeByID(it) }
    }

    override suspend fun requestLike(context: Context, id: Int) = ApiService.likeTheme(context, id, { logLikeError(it) })

    override suspend fun requestFile(context: Context, id: Int) =
        ApiService.downloadTheme(context, id, { logDownloadUrlError(it) })

    override fun idOf(item: DyThemeEntity) = item.id

    override fun uuidOf(item: DyThemeEntity) = item.uuid

    override fun setLocalState(context: Context, item: DyThemeEntity) = item.apply {
        isDownloaded = DyLocalPrefRepository.isDownloadedTheme(context, packageName)
        isLiked = DyLocalPrefRepository.isLiked(context, TagType.Theme, id)
    }

    override fun downloadTarget(context: Context, item: DyThemeEntity) =
        getAppDir(context, "theme")?.let { File(it, "${item.packageName}.zip") }

    /** A theme file is a zip: it is unpacked into the theme folder <packageName>/ and its version noted. */
    override fun finishDownload(context: Context, item: DyThemeEntity, file: File, unpack: Boolean): File? {
        if (!unpack) return file
        val dir = File(file.parentFile, item.packageName)
        // Removes the previously unpacked copy, so no file from an older version outlives the new
        // one.
        dir.deleteRecursively()
        ZipInputStream(file.inputStream()).use { zip ->
            generateSequence { zip.nextEntry }.forEach { entry ->
                val out = File(dir, entry.name)
                if (entry.isDirectory) {
                    out.mkdirs()
                } else {
                    out.parentFile?.mkdirs()
                    out.outputStream().use { zip.copyTo(it) }
                }
            }
        }
        // The zip is deleted once it is unpacked, leaving only the folder.
        file.delete()
        DyLocalPrefRepository.saveThemeVersion(context, item.packageName, item.version)
        // Null when the preferences don't report the theme's main part as present, even though the
        // files were written.
        return dir.takeIf { DyLocalPrefRepository.isDownloadedThemeMain(context, item.packageName) }
    }

    override fun finishedFile(context: Context, item: DyThemeEntity) =
        File(getAppDir(context, "theme"), item.packageName).takeIf { DyLocalPrefRepository.isDownloadedThemeMain(context, item.packageName) }

    companion object {
        private val repository by lazy { DyThemeRepository() }

        fun getInstance(): DyThemeRepository = repository
    }
}
