package com.welrovan.smart.android.beta;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.welrovan.smart.android.beta.settings.AppSettings;
import com.welrovan.smart.android.beta.theme.api.AppExecutors;
import com.welrovan.smart.android.beta.theme.utils.ThemeUtils;
import com.welrovan.smart.androidx.themepack.CustomIconUtils;

/**
 * Applies the theme package of the extras "package" and "type" ("package" for an installed pack,
 * "dy_iconpack" for a downloaded one) behind a loader, then opens home. The theme that was queued
 * is done with, and so is the first launch.
 */
public class ApplyThemeActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout root = new FrameLayout(this);
        root.addView(new ProgressBar(this), new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, android.view.Gravity.CENTER));
        setContentView(root);
        String packageName = getIntent().getStringExtra("package");
        String type = getIntent().getStringExtra("type");
        if (packageName == null) {
            finish();
            return;
        }
        AppExecutors.INSTANCE.executeOnIoThread(() -> {
            ThemeUtils.get().setQueuePackage(getApplicationContext(), null);
            CustomIconUtils.setCurrentPack(getApplicationContext(), packageName, type == null ? "package" : type);
            CustomIconUtils.applyIconPack(getApplicationContext(), () -> runOnUiThread(this::open));
        });
    }

    private void open() {
        AppSettings.get(this).setAppFirstLaunch(false);
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME).setPackage(getPackageName())
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }
}
