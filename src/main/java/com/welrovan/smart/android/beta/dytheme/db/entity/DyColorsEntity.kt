/*
 * A store colour and its hex code; type tells theme colours from wallpaper colours, and count
 * starts at zero.
 */
package com.welrovan.smart.android.beta.dytheme.db.entity

import com.welrovan.smart.android.beta.dytheme.db.TagType

data class DyColorsEntity(
    val localId: Int = 0,

    val id: Int,

    val name: String,

    val hexCode: String,

    val time: Long,

    val type: TagType = TagType.Theme,

    var count: Int = 0
)
