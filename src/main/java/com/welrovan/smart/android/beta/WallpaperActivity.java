/*
 * Shows a wallpaper picker that, below Android 13 (TIRAMISU), needs READ_EXTERNAL_STORAGE before
 * init. onCreate calls init directly if the permission is granted, on TIRAMISU and later, or when
 * PermissionUtils.ATLEAST_M is false. Otherwise it shows a dialog that either starts the
 * permission request or finishes. The answer is handled in onRequestPermissionsResult or, when
 * permissionRequested is set, in the next onResume; each calls init once the permission is
 * granted. After a result, onSetResult brings the home activity to the front and finishes.
 */
package com.welrovan.smart.android.beta;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import androidx.core.content.ContextCompat;

import com.welrovan.smart.android.beta.utils.PermissionUtils;
import com.welrovan.smart.android.beta.wallpaperpicker.WallpaperPickerActivity;

public class WallpaperActivity extends WallpaperPickerActivity {

    /**
     * Set only when the dialog's continue button starts the permission flow. onResume reads it
     * once and clears it below TIRAMISU.
     */
    private boolean permissionRequested = false;

    @Override
    protected void onSetResult() {
        open();
    }

    public void requestPermission() {
        // Returns without a dialog when ATLEAST_M is false; choosing "not now" in the dialog
        // finishes the activity.
        if (!PermissionUtils.ATLEAST_M)
            return;
        new AlertDialog.Builder(this)
                .setTitle(com.welrovan.smart.android.beta.snakegame.R.string.permission_dialog_title_other)
                .setMessage(com.welrovan.smart.android.beta.snakegame.R.string.permission_desc_storage)
                .setPositiveButton(com.welrovan.smart.android.beta.snakegame.R.string.btn_continue, (dialog, which) -> {
                    // The flag is set only if onWallpaperPermission returns true.
                    if (PermissionUtils.onWallpaperPermission(this)) {
                        permissionRequested = true;
                    }
                })
                .setNegativeButton(com.welrovan.smart.android.beta.snakegame.R.string.btn_not_now, (dialog, which) -> finish())
                .create().show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (permissionRequested) {
            // Below TIRAMISU the flag is cleared first, so this check runs once: granted calls
            // init, anything else finishes the activity.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
                permissionRequested = false;
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    init();
                } else {
                    finish();
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        updateThemeMode(false);
        super.onCreate(savedInstanceState);
        // Example: on API 30 without the permission the dialog is shown; on API 33 init runs with
        // no check.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            if (PermissionUtils.ATLEAST_M && ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                requestPermission();
            } else {
                init();
            }
        } else {
            init();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The result goes to PermissionUtils first; then the permission is checked again, whatever
        // requestCode was passed.
        PermissionUtils.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                // Answered here, so the next onResume does not init again.
                permissionRequested = false;
                init();
            }
        }
    }

    /**
     * Brings the home activity to the front, then finishes.
     */
    private void open() {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        // REORDER_TO_FRONT reuses an existing home activity instead of starting a new one.
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        try {
            // If the package-limited start throws, the explicit Launcher component is tried
            // instead; finish runs in the finally block either way.
            intent.setPackage(getPackageName());
            startActivity(intent);
        } catch (Exception ignored) {
            intent.setComponent(new ComponentName(getApplicationContext(), Launcher.class));
            startActivity(intent);
        } finally {
            finish();
        }
    }

}
