/*
 * Lists four permission groups as checkboxes whose ticked state reflects what PermissionUtils
 * reports, not the tap itself. A tap on a box that is not yet granted starts the matching request.
 * refresh reads all four again after the view is created, after each tap and after every activity
 * or permission result handed in.
 */
package com.welrovan.smart.android.beta.settings.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.welrovan.smart.android.beta.utils.PermissionUtils;
import com.welrovan.smart.android.beta.widget.R;

/**
 * One box per permission the launcher uses, ticked once it is granted; tapping a missing one asks
 * for it. SettingsActivity hands every result here, after which the boxes are read again.
 */
public class PermissionsCheckFragment extends BaseSettingFragment implements View.OnClickListener,
        PermissionUtils.IOnPermissionActivity {

    /**
     * Null until onCreateView runs; refresh checks runtime to skip its work before then.
     */
    private CheckBox runtime, overlay, write, notification;

    @Override
    public int getTitleRes() {
        return R.string.setting_title_permission;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_permissions, container, false);
        runtime = view.findViewById(R.id.cb_perm_runtime);
        overlay = view.findViewById(R.id.cb_perm_overlay);
        write = view.findViewById(R.id.cb_perm_write);
        notification = view.findViewById(R.id.cb_perm_notification);
        for (CheckBox box : new CheckBox[]{runtime, overlay, write, notification}) {
            box.setOnClickListener(this);
        }
        refresh();
        return view;
    }

    private void refresh() {
        Activity activity = getActivity();
        if (activity == null || runtime == null) return;
        show(runtime, PermissionUtils.hasAllPermissionNoLock(activity, false));
        show(overlay, PermissionUtils.canDraw(activity));
        show(write, PermissionUtils.canWrite(activity));
        show(notification, PermissionUtils.hasNotification(activity));
    }

    private static void show(CheckBox box, boolean granted) {
        box.setChecked(granted);
        // Granted boxes are disabled, so onClick only sees missing permissions.
        box.setEnabled(!granted);
    }

    @Override
    public void onClick(View v) {
        Activity activity = requireActivity();
        // Boxes are compared by identity; anything that is not one of the first three is taken as
        // the notification box.
        if (v == runtime) {
            PermissionUtils.requestAllNormalPermissions(activity, false, null);
        } else if (v == overlay) {
            PermissionUtils.startOverdraw(activity);
        } else if (v == write) {
            PermissionUtils.startWrite(activity);
        } else {
            // Started on the activity rather than the fragment, so its result arrives through
            // onActivityResultHandle, not this fragment's own onActivityResult.
            activity.startActivityForResult(PermissionUtils.getIntentForNotificationAccess(activity),
                    PermissionUtils.REQUEST_NOTIFICATION_ACCESS);
        }
        // the box shows what is granted, not the tap
        refresh();
    }

    @Override
    public boolean onActivityResultHandle(int requestCode, int resultCode, Intent data) {
        refresh();
        // Returns true for any code, claiming every result, even ones it did not request.
        return true;
    }

    @Override
    public boolean onRequestPermissionsResultHandle(int requestCode, String[] permissions, int[] grantResults) {
        // Like activity results, this reads the boxes again and claims every answer.
        refresh();
        return true;
    }
}
