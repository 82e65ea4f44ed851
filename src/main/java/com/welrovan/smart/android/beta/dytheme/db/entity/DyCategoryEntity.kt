/*
 * Category record; count, the only var, is part of equals and hashCode, so changing it changes
 * equality.
 */
package com.welrovan.smart.android.beta.dytheme.db.entity

import com.welrovan.smart.android.beta.dytheme.db.TagType

data class DyCategoryEntity(
    val localId: Int = 0,

    val id: Int,

    val name: String,

    val imagePath: String,

    val time: Long = 0L,

    val createdMs: Long,

    val type: TagType = TagType.Theme,

    var count: Int = 0
)
