/*
 * Holds one wallpaper record: metadata, mutable download, view and like counters, id lists for
 * tags, categories and colors, a sync flag and timestamps, with extra UI state declared in the
 * body.
 */
package com.welrovan.smart.android.beta.dytheme.db.entity

data class DyWallpaperEntity(
    val id: Int,
    val uuid: String,
    val version: Int = 1,
    val name: String,
    val creator: String,
    val thumb: String,
    var downloads: Int = 0,
    var views: Int = 0,
    var likes: Int = 0,
    val status: Int = 1,
    val tags: List<Int> = emptyList(),
    val categories: List<Int> = emptyList(),
    val colors: List<Int> = emptyList(),
    val locality: List<String> = emptyList(),
    val isPro: Int = 0,
    val filePath: String,
    var synced: Int,
    var time: Long = 0L,
    val createdMs: Long,
    var isTop: Int = 0,
    var localCreatedAt: Long = 0L,
    var localUpdatedAt: Long = 0L,
) {
    // Extra state kept outside equals, hashCode, toString and copy
    var isDownloaded: Boolean = false
    /**
     * Reads and writes go through isDownloaded; the setter is renamed because on the JVM both
     * properties would otherwise compile to setDownloaded(boolean) and clash.
     */
    @set:JvmName("markDownloaded")
    var downloaded by this::isDownloaded
    var isLiked: Boolean = false
    /**
     * The same delegation applies to isLiked, and the rename avoids a second setLiked clash.
     */
    @set:JvmName("markLiked")
    var liked by this::isLiked
    var isViwed: Boolean = false
    var categoriesList: List<DyCategoryEntity> = emptyList()
    var colorsList: List<DyColorsEntity> = emptyList()
    var tagsList: List<DyTagsEntity> = emptyList()
    var fileSizeFormatted: String = ""
}
