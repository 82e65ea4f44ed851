/*
 * Extension accessors that read packageManager, resources and assets while each holds its own
 * shared lock, so calls for the same kind from any thread run one at a time.
 */
package com.welrovan.smart.android.beta

import android.content.Context
import android.content.pm.PackageManager
import android.content.res.AssetManager
import android.content.res.Resources

import androidx.fragment.app.Fragment

fun Context.xPackageManager(): PackageManager = synchronized(lockPm) {
    this.packageManager
}

fun Context.xResources(): Resources = synchronized(lockRs) {
    this.resources
}

fun Fragment.xResources(): Resources = synchronized(lockRs) {
    this.resources
}

fun Context.xAsset(): AssetManager = synchronized(lockAs) {
    this.assets
}

val lockRs = Any()

val lockPm = Any()

val lockAs = Any()
