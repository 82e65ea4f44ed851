/*
 * Contract covering a reload, an optional header reload, a screen name and a visibility notice.
 */
package com.welrovan.smart.android.beta.dytheme.fragment

interface IFragmentCallback {
    fun reload()
    fun reloadHeader():  Boolean {
        return false
    }
    val screenName: String

    fun onVisible()
}
