/*
 * A Glide transformation that blurs an image for backgrounds. transform shrinks the input by
 * sampling and runs one averaging pass along rows and one along columns over the same pixel array.
 * It then copies the result into a bitmap taken from Glide's pool. Glide's cache tells instances
 * apart by updateDiskCacheKey, equals and hashCode, which are all built from radius and sampling.
 */
package com.welrovan.smart.android.beta.theme.image

import android.content.Context
import android.graphics.Bitmap
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import java.security.MessageDigest
import kotlin.math.max

/**
 * Blurs an image for a background: it is scaled down by [sampling] and each pixel averaged with
 * its neighbours up to [radius] pixels away (a box blur across, then down).
 */
class BlurBitmapTransform(context: Context, private val radius: Int = 25, private val sampling: Float = 0.1f) : BitmapTransformation() {

    override fun transform(pool: BitmapPool, toTransform: Bitmap, outWidth: Int, outHeight: Int): Bitmap {
        // At the default 0.1, a 1080x1920 image becomes 108x192; max(1, …) keeps very small images
        // at least one pixel wide and high.
        val width = max(1, (toTransform.width * sampling).toInt())
        val height = max(1, (toTransform.height * sampling).toInt())
        val small = Bitmap.createScaledBitmap(toTransform, width, height, true)
        val pixels = IntArray(width * height)
        small.getPixels(pixels, 0, width, 0, 0, width, height)
        // The first pass takes rows (pixels 1 apart, rows width apart); the second takes columns
        // (pixels width apart, columns 1 apart).
        blur(pixels, width, height, 1, width)
        blur(pixels, height, width, width, 1)
        // The result keeps the reduced size whatever outWidth and outHeight ask for, and is
        // enlarged when drawn.
        val result = pool.get(width, height, Bitmap.Config.ARGB_8888)
        result.setPixels(pixels, 0, width, 0, 0, width, height)
        return result
    }

    /** Averages each line of [length] pixels ([step] apart; lines [lineStep] apart) over the radius. */
    private fun blur(pixels: IntArray, length: Int, lines: Int, step: Int, lineStep: Int) {
        // The line is copied first so each average reads original values, not ones already written
        // in this pass.
        val line = IntArray(length)
        for (l in 0 until lines) {
            for (i in 0 until length) line[i] = pixels[l * lineStep + i * step]
            for (i in 0 until length) {
                var a = 0; var r = 0; var g = 0; var b = 0
                // The window is clipped at the ends, so edge pixels average fewer values: with
                // radius 25, pixel 0 averages pixels 0 to 25, which is 26 values.
                val from = max(0, i - radius)
                val to = minOf(length - 1, i + radius)
                for (j in from..to) {
                    val c = line[j]
                    a += c ushr 24; r += c shr 16 and 0xff; g += c shr 8 and 0xff; b += c and 0xff
                }
                val n = to - from + 1
                // Each channel is averaged on its own and packed back; integer division rounds
                // down.
                pixels[l * lineStep + i * step] = (a / n shl 24) or (r / n shl 16) or (g / n shl 8) or (b / n)
            }
        }
    }

    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        // Radius and sampling are both in the key, so blurs made with different settings are
        // cached apart.
        messageDigest.update("BlurBitmapTransform$radius/$sampling".toByteArray())
    }

    /**
     * The same fields as the cache key, so equal instances share cached results.
     */
    override fun equals(other: Any?) = other is BlurBitmapTransform && other.radius == radius && other.sampling == sampling

    override fun hashCode() = "BlurBitmapTransform$radius/$sampling".hashCode()
}
