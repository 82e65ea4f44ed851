/*
 * Robolectric tests of two paths that leave home: the wallpaper picker started from home, checked
 * through the bitmap the shadow wallpaper manager holds, the blur source and the intent back home,
 * and a location grant result that starts the weather screen.
 */
package com.welrovan.smart.androidx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.ViewGroup;

import com.welrovan.smart.android.beta.Launcher;
import com.welrovan.smart.android.beta.WallpaperActivity;
import com.welrovan.smart.android.beta.theme.blur.BlurImageTask;
import com.welrovan.smart.android.beta.theme.blur.ImageUtils;
import com.welrovan.smart.android.beta.weather.WeatherActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The wallpaper picker, opened from the launcher's menu, sets the chosen wallpaper and goes back home. */
@RunWith(RobolectricTestRunner.class)
public class WallpaperPickerTest extends HomeTestBase {

    @Test
    public void setsTheChosenWallpaperAndReturnsHome() {
        startHome();
        // Called with no view; the picker's intent is then read from Robolectric's queue.
        launcher.onClickWallpaper(null);
        WallpaperActivity picker = Robolectric.buildActivity(WallpaperActivity.class, shadowOf(app).getNextStartedActivity())
                .setup().get();
        // The picker's list is the first child of the first child of its content view.
        ViewGroup list = (ViewGroup) ((ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
        // The last one is the bundled wallpaper
        list.getChildAt(list.getChildCount() - 1).performClick();
        // Both the picker finishing and the blur flag clearing are awaited, so the blurred copy is
        // ready to check.
        waitFor(() -> picker.isFinishing() && !ImageUtils.isWallpaperBlurInProgress);

        // Decoded from the same drawable so sameAs can compare pixels with what was set.
        Bitmap bundled = BitmapFactory.decodeResource(app.getResources(), com.welrovan.smart.android.beta.snakegame.R.drawable.single_wallpaper);
        assertTrue(bundled.sameAs(shadowOf(WallpaperManager.getInstance(app)).getBitmap(WallpaperManager.FLAG_SYSTEM)));
        // The blurred backgrounds are redrawn from the wallpaper just set (ImageUtils.setWallpaperId)
        assertTrue(bundled.sameAs(BlurImageTask.getWallpaper()));
        Intent home = shadowOf(app).getNextStartedActivity();
        // The home intent is resolved through the package manager, so what is checked is that it
        // reaches Launcher.
        assertEquals(Launcher.class.getName(), app.getPackageManager().resolveActivity(home, 0).activityInfo.name);
    }

    /** A location grant asked by home (request 985) opens the weather screen. */
    @Test
    public void locationGrantOpensTheWeather() {
        startHome();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // The permission is granted first, then the result with request code 985 is fed straight
        // to home.
        launcher.onRequestPermissionsResult(985, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(WeatherActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
