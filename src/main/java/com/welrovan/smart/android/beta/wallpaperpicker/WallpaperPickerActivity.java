/*
 * init builds the screen in code: a scrolling column with one thumbnail per readable wallpaper,
 * sized from the portrait display size. A tap passes the full bitmap to setWallpaper. It sets the
 * bitmap in a first step, then refreshes the blur and calls onSetResult, which by default finishes
 * the activity.
 */
package com.welrovan.smart.android.beta.wallpaperpicker;

import android.app.WallpaperManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.akexorcist.localizationactivity.ui.LocalizationFragmentActivity;
import com.welrovan.smart.android.beta.snakegame.R;
import com.welrovan.smart.android.beta.theme.api.AppExecutors;
import com.welrovan.smart.android.beta.theme.blur.BlurImageTask;
import com.welrovan.smart.android.beta.theme.blur.ImageUtils;

import java.io.IOException;

/**
 * Lists the current wallpaper and the bundled one; the chosen one is set through WallpaperManager,
 * the blurred copy is refreshed and onSetResult is called. Subclasses call init() once they may
 * read the current wallpaper.
 */
public class WallpaperPickerActivity extends LocalizationFragmentActivity {

    /** The wallpaper size for this display: its real size, in portrait. */
    public static Point getDefaultWallpaperSize(WindowManager windowManager) {
        DisplayMetrics metrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getRealMetrics(metrics);
        // The shorter side becomes x and the longer side y, so a device in landscape still gets a
        // portrait size. For example, 2400 x 1080 gives (1080, 2400).
        return new Point(Math.min(metrics.widthPixels, metrics.heightPixels), Math.max(metrics.widthPixels, metrics.heightPixels));
    }

    /** Called once the chosen wallpaper is set. */
    protected void onSetResult() {
        finish();
    }

    protected void init() {
        Point size = getDefaultWallpaperSize(getWindowManager());
        // 16 dp in pixels; at density 2.75 that is 44 px.
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        // Half the screen width minus twice the padding. For example, 1080 / 2 - 88 = 452 px.
        int width = size.x / 2 - padding * 2;
        // Keeps the screen's aspect in integer maths. For example, 452 * 2400 / 1080 = 1004 px.
        int height = width * size.y / size.x;
        LinearLayout list = new LinearLayout(this);
        list.setOrientation(LinearLayout.VERTICAL);
        list.setGravity(Gravity.CENTER_HORIZONTAL);
        list.setPadding(padding, padding, padding, padding);

        Bitmap current = null;
        try {
            // A wallpaper that is not a BitmapDrawable also leaves current null, so only the
            // bundled image is listed.
            Drawable drawable = WallpaperManager.getInstance(this).getDrawable();
            if (drawable instanceof BitmapDrawable) current = ((BitmapDrawable) drawable).getBitmap();
        } catch (RuntimeException ignored) {
            // Not readable without the storage grant
        }
        // Null entries are skipped, so the column holds one or two thumbnails.
        for (Bitmap wallpaper : new Bitmap[]{current, BitmapFactory.decodeResource(getResources(), R.drawable.single_wallpaper)}) {
            if (wallpaper == null) continue;
            ImageView thumb = new ImageView(this);
            // The thumbnail is cropped to width x height, but a tap passes the full bitmap.
            thumb.setImageBitmap(ThumbnailUtils.extractThumbnail(wallpaper, width, height));
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
            params.bottomMargin = padding;
            thumb.setOnClickListener(v -> setWallpaper(wallpaper, size));
            list.addView(thumb, params);
        }
        ScrollView scroll = new ScrollView(this);
        scroll.addView(list);
        setContentView(scroll);
    }

    private void setWallpaper(Bitmap wallpaper, Point size) {
        AppExecutors.INSTANCE.executeInSequence(() -> {
            try {
                ImageUtils.isWallpaperBlurInProgress = true;
                WallpaperManager manager = WallpaperManager.getInstance(getApplicationContext());
                manager.setBitmap(wallpaper);
                // Requests the portrait display size from getDefaultWallpaperSize.
                manager.suggestDesiredDimensions(size.x, size.y);
                ImageUtils.setWallpaperId(getApplicationContext(), wallpaper);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }, () -> {
            // The blur refresh is started before onSetResult, which by default finishes this
            // activity.
            BlurImageTask.fetchAndUpdateWallpaper(this);
            onSetResult();
        });
    }
}
