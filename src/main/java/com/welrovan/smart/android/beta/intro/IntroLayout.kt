/*
 * A FrameLayout that offers two wallpaper thumbnails: the bundled single_wallpaper image and the
 * device's current wallpaper. Done either applies the bundled image or keeps the current one.
 * loadfromXML inflates the layout, and initWallpaperLayout must run after that so its findViewById
 * lookups find the two image views and the buttons. The selected flags of the two views are the
 * only state shared between the click listeners. The Done listener reads them to pick which path
 * runs before IntroCallback.onDone.
 */
package com.welrovan.smart.android.beta.intro

import android.Manifest
import android.app.Activity
import android.app.WallpaperManager
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Point
import android.media.ThumbnailUtils
import android.os.Build
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.core.app.ActivityCompat
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory

import com.welrovan.smart.android.beta.snakegame.R
import com.welrovan.smart.android.beta.theme.api.AppExecutors
import com.welrovan.smart.android.beta.theme.blur.BlurImageTask
import com.welrovan.smart.android.beta.theme.blur.ImageUtils
import com.welrovan.smart.android.beta.utils.Tool
import com.welrovan.smart.android.beta.wallpaperpicker.WallpaperPickerActivity
import com.welrovan.smart.androidx.themepack.CustomIconUtils

import java.io.IOException

class IntroLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs) {

    interface IntroCallback {
        fun onDone()
    }

    fun initWallpaperLayout(activity: Activity, callback: IntroCallback) {

        val wallpaper = R.drawable.single_wallpaper
        val point = WallpaperPickerActivity.getDefaultWallpaperSize(activity.windowManager)

        // 16dp in pixels. At density 2.0 this gives 32 px, which is used for both the margins and
        // the corner radius.
        val padding = (16 * resources.displayMetrics.density).toInt()
        val ratio = point.y * 1.0f / point.x
        // Each thumbnail takes half the default wallpaper width minus 2.5 paddings. For 1080x1920
        // at 32 px padding: width 540 - 80 = 460, and height 1.7778 * 460 = 817.
        val thumbnailWidth = ((point.x / 2.0f - padding * 2.5f)).toInt()
        val thumbnailHeight = (ratio * thumbnailWidth).toInt()

        val wallpaper1 = findViewById<ImageView>(com.welrovan.smart.android.beta.R.id.wallpaper_1)
        val wallpaper2 = findViewById<ImageView>(com.welrovan.smart.android.beta.R.id.wallpaper_2)

        try {
            val bitmap = BitmapFactory
                .decodeResource(resources, wallpaper)
            val wThumb = ThumbnailUtils
                .extractThumbnail(bitmap, thumbnailWidth, thumbnailHeight)
            val round = RoundedBitmapDrawableFactory.create(resources, wThumb);
            round.cornerRadius = (padding / 2.0f);
            wallpaper1.setImageDrawable(round);
            val params1 = wallpaper1.getLayoutParams() as LinearLayout.LayoutParams;
            // Both views get the same weight, so they split the row equally. The explicit height
            // keeps the wallpaper aspect ratio.
            params1.weight = thumbnailWidth.toFloat();
            params1.height = thumbnailHeight
            wallpaper1.setLayoutParams(params1);

            val wallpaperManager = WallpaperManager.getInstance(context)
            var wallpaperBitmap: Bitmap? = null
            try {
                // Below API 23 the wallpaper is read directly. API 23 to 32 read it only when
                // READ_EXTERNAL_STORAGE is granted. Above 32, or without the permission,
                // wallpaperBitmap stays null and the placeholder branch below runs.
                if (Build.VERSION.SDK_INT < 23) wallpaperBitmap =
                    Tool.drawableToBitmap(wallpaperManager.drawable) as Bitmap else if (Build.VERSION.SDK_INT <= 32 && ActivityCompat.checkSelfPermission(
                        context, Manifest.permission.READ_EXTERNAL_STORAGE
                    ) == PackageManager.PERMISSION_GRANTED
                ) wallpaperBitmap =
                    Tool.drawableToBitmap(wallpaperManager.drawable) as Bitmap
            } catch (exp: java.lang.Exception) {
                // Any failure reading the current wallpaper, including a null cast to Bitmap,
                // falls back to the system's built-in wallpaper.
                wallpaperBitmap =
                    Tool.drawableToBitmap(WallpaperManager.getInstance(activity).builtInDrawable)
            }

            if (wallpaperBitmap != null && !wallpaperBitmap.isRecycled) {
                val thumbnail = ThumbnailUtils.extractThumbnail(
                    wallpaperBitmap,
                    thumbnailWidth,
                    thumbnailHeight
                )
                val roundedDrawable =
                    RoundedBitmapDrawableFactory.create(resources, thumbnail)
                //Updating the corner radius
                roundedDrawable.cornerRadius = (padding / 2.0f);
                wallpaper2.setImageDrawable(roundedDrawable);
            } else {
                // With no readable wallpaper, the second slot reuses the bundled thumbnail at half
                // opacity.
                wallpaper2.setAlpha(0.5f)
                wallpaper2.setImageDrawable(round)
            }
            val params2 = wallpaper2.getLayoutParams() as LinearLayout.LayoutParams;
            params2.weight = thumbnailWidth.toFloat();
            params2.height = thumbnailHeight
            wallpaper2.setLayoutParams(params2);
        } catch (e: java.lang.Exception) {
            // A decode failure leaves the thumbnails unset, but the selection and Done listeners
            // below are still wired.
            e.printStackTrace()
        }

        // The bundled wallpaper starts selected. Each click selects its own view and clears the
        // other, so exactly one stays selected.
        wallpaper1.setSelected(true)
        wallpaper1.setOnClickListener { v ->
            v.setSelected(true)
            wallpaper2.setSelected(false)
        }

        wallpaper2.setOnClickListener { v ->
            v.setSelected(true)
            wallpaper1.setSelected(false)
        }

        findViewById<View>(com.welrovan.smart.android.beta.R.id.btn_done).setOnClickListener { v ->

            if (wallpaper1.isSelected) {

                findViewById<View>(com.welrovan.smart.android.beta.R.id.loading_progress_bar).visibility = View.VISIBLE
                // updateWallpaper is handed to AppExecutors.executeInSequence along with the
                // completion block. The progress bar shown just before is hidden only in that
                // block, after onDone and the blur refresh.
                AppExecutors.executeInSequence({ updateWallpaper(context.applicationContext, wallpaper, point) },
                    {
                        callback.onDone()
                        BlurImageTask.fetchAndUpdateWallpaper(activity)
                        findViewById<View>(com.welrovan.smart.android.beta.R.id.loading_progress_bar).visibility = View.INVISIBLE
                    })

            } else {
                // Keeping the device wallpaper writes nothing. It only notifies the callback and
                // refreshes the blurred copy.
                callback.onDone()
                BlurImageTask.fetchAndUpdateWallpaper(activity)

            }

        }


    }

    companion object {

        @JvmStatic
        fun loadfromXML(context: Context, root: ViewGroup?): View {
            return LayoutInflater.from(context).inflate(com.welrovan.smart.android.beta.R.layout.layout_splash_wallpaper, root, false)
        }
    }

    /**
     * Sets the bundled image as the system wallpaper, suggests the default size, and derives the
     * lock color and stored wallpaper id from the same bitmap. The blur-in-progress flag is set
     * first and is not cleared in this method. Only IOException is caught here.
     */
    private fun updateWallpaper(context: Context, wallpaper: Int, point: Point) {
        try {
            ImageUtils.isWallpaperBlurInProgress = true;
            val wallpaperManager = WallpaperManager.getInstance(context)

            val wallpaperBitmap = BitmapFactory.decodeResource(context.resources, wallpaper)
            wallpaperManager.setBitmap(wallpaperBitmap)
            wallpaperManager.suggestDesiredDimensions(point.x, point.y)
            CustomIconUtils.setLockColor(wallpaperBitmap)
            ImageUtils.setWallpaperId(context, wallpaperBitmap)

        } catch (e: IOException) {
            e.printStackTrace()
        }
    }
}
