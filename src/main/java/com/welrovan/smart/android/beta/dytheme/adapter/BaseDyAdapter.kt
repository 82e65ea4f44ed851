/*
 * Base for the store's list adapters. onCreateViewHolder builds the loader and empty rows itself
 * and hands every other view type to the subclass's onCreateItemViewHolder. Those generic holders
 * carry no binding, so the loader and empty rows show only what their layouts hold. A subclass may
 * swap the empty layout through getEmptyLayout.
 */
package com.welrovan.smart.android.beta.dytheme.adapter

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import androidx.recyclerview.widget.RecyclerView
import com.welrovan.smart.android.beta.dytheme.R

/**
 * The store's lists: view types 0 (centred loader), 1 (trailing loader) and 2 (empty row) are made
 * here, the entity rows (type 4) by the subclass.
 */
abstract class BaseDyAdapter<E>(val activity: Activity) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    protected val inflater: LayoutInflater = LayoutInflater.from(activity)

    open fun getEmptyLayout(inf: LayoutInflater, parent: ViewGroup): View =
        inf.inflate(R.layout.adapter_item_dyempty, parent, false)

    abstract fun onCreateItemViewHolder(viewGroup: ViewGroup, viewType: Int): RecyclerView.ViewHolder

    abstract fun setItems(list: List<E>)

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = when (viewType) {
            0 -> inflater.inflate(R.layout.adapter_item_dyloading_center, viewGroup, false)
            1 -> ProgressBar(activity).apply {
                // Full width and only as tall as the spinner, so the loader forms a row of its
                // own.
                layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            }
            2 -> getEmptyLayout(inflater, viewGroup)
            else -> return onCreateItemViewHolder(viewGroup, viewType)
        }
        return object : RecyclerView.ViewHolder(view) {}
    }
}
