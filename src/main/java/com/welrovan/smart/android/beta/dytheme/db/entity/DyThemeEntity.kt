/*
 * Holds one theme record: the constructor fields are the stored values, and the body adds mutable
 * state that sits outside the data-class contract and aliases two flags under shorter names.
 */
package com.welrovan.smart.android.beta.dytheme.db.entity

data class DyThemeEntity(
    val id: Int,
    val uuid: String,
    val version: Int,
    val name: String,
    val packageName: String,
    val creator: String,
    val thumb: String,
    var downloads: Int = 0,
    var views: Int = 0,
    var likes: Int = 0,
    var status: Int = 1,
    var screens: List<String> = listOf(),
    var tags: List<Int> = listOf(),
    var categories: List<Int> = listOf(),
    var colors: List<Int> = listOf(),
    val locality: List<String> = listOf(),
    var synced: Int,
    val isPro: Int = 0,
    val icon: String,
    val promo: String,
    val filePath: String,
    val rating: Float,
    val time: Long,
    val createdMs: Long,
    var isTop: Int = 0,
    var localCreatedAt: Long = 0L,
    var localUpdatedAt: Long = 0L
) {
    /**
     * Body properties are excluded from the generated equals, hashCode, toString and copy, so
     * entities differing only here compare equal.
     */
    var categoriesList: List<DyCategoryEntity> = listOf()
    var tagsList: List<DyTagsEntity> = listOf()
    var colorsList: List<DyColorsEntity> = listOf()
    var isDownloaded = false
    /**
     * Writes go to isDownloaded; the rename avoids a JVM clash, since both setters would otherwise
     * be setDownloaded.
     */
    @set:JvmName("markDownloaded")
    var downloaded by this::isDownloaded
    var isLiked = false
    /**
     * Same delegation for isLiked, renamed to avoid a duplicate setLiked.
     */
    @set:JvmName("markLiked")
    var liked by this::isLiked
    var isViewed = false
    var fileSizeFormatted: String = ""
}
