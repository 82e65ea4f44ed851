package com.welrovan.smart.android.beta.dytheme.adapter.helper

/** A row of an entity list: the detail header, an entity, a loading row (centred or trailing) or the empty row. */
sealed class EntityListItem<out E> {
    object HeaderItem : EntityListItem<Nothing>()

    data class ContentItem<E>(val item: E) : EntityListItem<E>()

    object LoadingItem : EntityListItem<Nothing>() {
        fun create() = this
    }

    object CenterLoadingItem : EntityListItem<Nothing>() {
        fun create() = this
    }

    object EmptyItem : EntityListItem<Nothing>() {
        fun create() = this
    }
}
