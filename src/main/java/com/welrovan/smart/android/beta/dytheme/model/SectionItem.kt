package com.welrovan.smart.android.beta.dytheme.model

/** A titled group of items that can show a part of its items or all of them. */
interface SectionItem<T> {
    val header: String
    val items: List<T>

    fun isVisible(): Boolean

    fun showAll(all: Boolean)

    fun isAllVisible(): Boolean
}
