package com.welrovan.smart.android.beta.theme.blur

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable

import kotlin.math.max

/** Blurs a bitmap (a repeated box blur, which comes close to a gaussian one) for backgrounds. */
object BlurKit {
    private const val SCALE = 4

    /** A blurred copy of [bitmap] as a drawable, or null if it cannot be made. */
    @JvmStatic
    fun toBlurDrawable(context: Context, bitmap: Bitmap, radius: Int): Drawable? = try {
        BitmapDrawable(context.resources, blur(bitmap, radius))
    } catch (e: Exception) {
        null
    } catch (e: OutOfMemoryError) {
        null
    }

    private fun blur(source: Bitmap, radius: Int): Bitmap {
        // A scaled-down copy is blurred: far cheaper, and drawing it scaled up smooths it further
        val w = max(1, source.width / SCALE)
        val h = max(1, source.height / SCALE)
        val pixels = IntArray(w * h)
        Bitmap.createScaledBitmap(source, w, h, true).getPixels(pixels, 0, w, 0, 0, w, h)
        val r = max(1, radius / SCALE)
        val buffer = IntArray(w * h)
        repeat(3) {
            boxBlur(pixels, buffer, w, h, 1, w, r)
            boxBlur(buffer, pixels, h, w, w, 1, r)
        }
        return Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888)
    }

    /**
     * One pass along lines of [length] pixels ([step] apart; lines [lineStep] apart): each pixel
     * becomes the mean of the 2r+1 pixels around it, edges repeated.
     */
    private fun boxBlur(src: IntArray, dst: IntArray, length: Int, lines: Int, step: Int, lineStep: Int, r: Int) {
        val sums = IntArray(4)
        val size = 2 * r + 1
        for (line in 0 until lines) {
            val start = line * lineStep
            fun at(i: Int) = src[start + i.coerceIn(0, length - 1) * step]
            sums.fill(0)
            for (i in -r..r) add(sums, at(i), 1)
            for (i in 0 until length) {
                dst[start + i * step] = (sums[0] / size shl 24) or (sums[1] / size shl 16) or (sums[2] / size shl 8) or (sums[3] / size)
                add(sums, at(i + r + 1), 1)
                add(sums, at(i - r), -1)
            }
        }
    }

    private fun add(sums: IntArray, color: Int, sign: Int) {
        sums[0] += sign * (color ushr 24)
        sums[1] += sign * (color shr 16 and 0xFF)
        sums[2] += sign * (color shr 8 and 0xFF)
        sums[3] += sign * (color and 0xFF)
    }
}
