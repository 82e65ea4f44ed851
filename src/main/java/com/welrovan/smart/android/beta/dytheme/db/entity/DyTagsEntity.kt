/*
 * Tag record like the category one but without an image path; time has no default and must be
 * given.
 */
package com.welrovan.smart.android.beta.dytheme.db.entity

import com.welrovan.smart.android.beta.dytheme.db.TagType

data class DyTagsEntity(
    val localId: Int = 0,

    val id: Int,

    val name: String,

    val time: Long,

    val createdMs: Long,

    val type: TagType = TagType.Theme,

    var count: Int = 0
)
