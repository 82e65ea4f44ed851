package com.welrovan.smart.android.beta.dytheme.utils

import android.widget.ImageView
import com.bumptech.glide.RequestBuilder

/** Shows the image in [imageView] scaled as [scaleType]. */
fun <T> RequestBuilder<T>.loadScaleInto(imageView: ImageView, scaleType: ImageView.ScaleType) {
    imageView.scaleType = scaleType
    into(imageView)
}

/** Shows the image in [imageView], cropped to fill it. */
fun <T> RequestBuilder<T>.loadScaleCropInto(imageView: ImageView) = loadScaleInto(imageView, ImageView.ScaleType.CENTER_CROP)
