/*
 * Builds a row of smart folders on the first home page. On the first run, when "folder_added" is
 * unset, it groups the installed apps by category and saves each category with at least two
 * packages as JSON under "folders". Later calls only read that saved JSON, so the grouping is
 * fixed after the first run. Each saved category becomes a FolderIcon holding the drawer apps
 * whose package it lists, and all icons share one horizontal row added to screen 0.
 */
package com.welrovan.smart.androidx.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.android.launcher3.Launcher;
import com.android.launcher3.LauncherModel;
import com.android.launcher3.folder.FolderIcon;
import com.android.launcher3.model.data.AppInfo;
import com.android.launcher3.model.data.FolderInfo;
import com.welrovan.smart.android.beta.dytheme.utils.AppCategories;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The smart folders chosen during onboarding: the installed apps grouped by category. They are
 * made once ("folder_added", which onboarding also sets when they were not chosen), kept under
 * "folders" (category -> packages) and put on the first home page at each load.
 */
public class AddFolderItemsTask {

    public static void loadSmartFoldersIfNotLoaded(Launcher launcher, LauncherModel model) {
        SharedPreferences prefs = launcher.getSharedPreferences("smart_folder", Context.MODE_PRIVATE);
        if (!prefs.getBoolean("folder_added", false)) {
            JSONObject folders = new JSONObject();
            try {
                // A JSON error stops the loop and keeps the categories added so far; the flag is
                // still set below, so the grouping is not retried.
                for (Map.Entry<String, List<String>> category : AppCategories.INSTANCE.getAllApps(launcher).entrySet()) {
                    // Only categories with two or more packages are saved; a category with a
                    // single app is dropped.
                    if (category.getValue().size() > 1) folders.put(category.getKey(), new JSONArray(category.getValue()));
                }
            } catch (JSONException ignored) {
            }
            prefs.edit().putBoolean("folder_added", true).putString("folders", folders.toString()).apply();
        }
        // When screen 0 does not exist, nothing is added, but the saved folders remain for a later
        // call.
        ViewGroup page = launcher.getWorkspace().getScreenWithId(0);
        if (page == null) return;
        LinearLayout row = new LinearLayout(launcher);
        try {
            JSONObject folders = new JSONObject(prefs.getString("folders", "{}"));
            for (Iterator<String> names = folders.keys(); names.hasNext(); ) {
                String name = names.next();
                FolderInfo info = new FolderInfo();
                info.title = name;
                JSONArray packages = folders.getJSONArray(name);
                // Each drawer entry whose package is listed is added, once per matching list
                // entry, so a package with two launchable activities gives two items.
                for (AppInfo app : launcher.getAppsView().getAppsStore().getApps()) {
                    for (int i = 0; i < packages.length(); i++) {
                        if (packages.getString(i).equals(app.componentName.getPackageName())) info.contents.add(app);
                    }
                }
                // A zero width with weight 1 splits the row evenly, e.g. three folders take a
                // third each. A folder needs at least two matching drawer apps, so a category
                // whose apps were removed drops out.
                if (info.contents.size() > 1) row.addView(new FolderIcon(launcher, info), new LinearLayout.LayoutParams(0,
                        ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            }
        } catch (JSONException ignored) {
        }
        // An empty row is never put on the page.
        if (row.getChildCount() > 0) page.addView(row);
    }
}
