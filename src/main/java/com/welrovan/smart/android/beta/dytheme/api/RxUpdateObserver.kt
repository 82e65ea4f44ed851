package com.welrovan.smart.android.beta.dytheme.api

/** Told by a repository whenever it starts (true) or ends (false) loading. */
open class RxUpdateObserver {
    open fun onUpdate(busy: Boolean) {
    }
}
