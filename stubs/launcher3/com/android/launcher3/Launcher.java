// Plain stand-in for Launcher3's Launcher activity, written for this project: builds the home window from
// R.layout.launcher3_launcher (workspace, hotseat, app drawer, scrim and the project's own views), moves between
// LauncherStates through its StateManager, binds what LauncherModel loads and launches apps. Its hooks (marked
// "for subclasses") are what the project's activity overrides.
package com.android.launcher3;

import android.app.Activity;
import android.app.WallpaperColors;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Process;
import android.view.View;
import android.widget.Toast;

import com.android.launcher3.allapps.LauncherAllAppsContainerView;
import com.android.launcher3.dragndrop.DragLayer;
import com.android.launcher3.model.ModelDelegate;
import com.android.launcher3.model.data.AppInfo;
import com.android.launcher3.model.data.ItemInfo;
import com.android.launcher3.pageindicators.PageIndicatorDots;
import com.android.launcher3.statemanager.StateManager;
import com.android.launcher3.util.IntArray;
import com.android.launcher3.util.RunnableList;
import com.android.launcher3.util.TouchController;
import com.android.launcher3.views.ActivityContext;
import com.android.launcher3.views.ScrimView;
import com.welrovan.smart.androidx.state.OptionStateHandler;
import com.welrovan.smart.androidx.state.SearchTransitionController;

import java.util.ArrayList;
import java.util.List;

public abstract class Launcher extends Activity implements ActivityContext {

    /** For subclasses: set while their theme loads. */
    public boolean isThemeLoading;
    /** True in the first launcher of a process after the app was updated. */
    public boolean isAppJustUpdated;
    /** For subclasses: the handlers of the search and option-menu states, set up with the views. */
    public SearchTransitionController mSearchTransitionController;
    public OptionStateHandler mOptionStateHandler;
    protected DeviceProfile mDeviceProfile;

    private final List<DeviceProfile.OnDeviceProfileChangeListener> mDeviceProfileListeners = new ArrayList<>();
    private StateManager mStateManager;
    private LauncherModel mModel;
    private DragLayer mDragLayer;
    private Workspace mWorkspace;
    private Hotseat mHotseat;
    private LauncherAllAppsContainerView mAppsView;
    private ScrimView mScrimView;
    private View mEffectsPanel;
    private boolean mWorkspaceLoading = true;
    private boolean mHasBeenResumed;
    private BroadcastReceiver mScreenReceiver;
    private WallpaperManager.OnColorsChangedListener mColorsListener;

    public static Launcher getLauncher(Context context) {
        while (!(context instanceof Launcher)) context = ((ContextWrapper) context).getBaseContext();
        return (Launcher) context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        SharedPreferences prefs = getSharedPreferences(Utilities.PREFS, MODE_PRIVATE);
        setTheme(prefs.getBoolean(Utilities.KEY_DARK_THEME, true)
                ? R.style.Launcher3Theme : R.style.Launcher3Theme_Light);
        super.onCreate(savedInstanceState);
        // a subclass that hands over to another screen gets no home window
        if (shouldSkip()) return;
        checkAppUpdated(prefs);
        mDeviceProfile = new DeviceProfile(this);
        mStateManager = new StateManager(this);
        setContentView(R.layout.launcher3_launcher);
        setupViews();
        mStateManager.reapplyState();

        mScreenReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                onScreenOnChange(Intent.ACTION_SCREEN_ON.equals(intent.getAction()));
            }
        };
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        if (Utilities.ATLEAST_T) registerReceiver(mScreenReceiver, filter, RECEIVER_NOT_EXPORTED);
        else registerReceiver(mScreenReceiver, filter);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            mColorsListener = (colors, which) -> {
                if ((which & WallpaperManager.FLAG_SYSTEM) != 0) onWallpaperColorsChanged(colors);
            };
            WallpaperManager.getInstance(this).addOnColorsChangedListener(mColorsListener, new Handler(getMainLooper()));
        }

        mModel = LauncherAppState.getInstance(this).getModel();
        mModel.startLoader(this);
        subscribeToPushService();
    }

    /** Compares the package's last update time with the one seen last. */
    private void checkAppUpdated(SharedPreferences prefs) {
        try {
            long updated = getPackageManager().getPackageInfo(getPackageName(), 0).lastUpdateTime;
            isAppJustUpdated = prefs.getLong("last_update_time", updated) != updated;
            prefs.edit().putLong("last_update_time", updated).apply();
        } catch (PackageManager.NameNotFoundException e) {
            isAppJustUpdated = false;
        }
    }

    /** For subclasses, which find their own views after calling this. */
    protected void setupViews() {
        mDragLayer = findViewById(R.id.drag_layer);
        mWorkspace = findViewById(R.id.workspace);
        mHotseat = findViewById(R.id.hotseat);
        mAppsView = findViewById(R.id.apps_view);
        mScrimView = findViewById(R.id.scrim_view);
        mEffectsPanel = findViewById(R.id.effects_panel);
        mWorkspace.setup(this, (PageIndicatorDots) findViewById(R.id.page_indicator), mEffectsPanel);
        mDragLayer.setup(createTouchControllers());
    }

    /** For subclasses: the gesture handlers, asked in order. */
    public TouchController[] createTouchControllers() {
        return new TouchController[0];
    }

    /** The handlers that the StateManager drives. */
    public void collectStateHandlers(List<StateManager.StateHandler<LauncherState>> out) {
        out.add(mWorkspace);
        out.add(mAppsView);
        if (mSearchTransitionController != null) out.add(mSearchTransitionController);
        if (mOptionStateHandler != null) out.add(mOptionStateHandler);
    }

    /** Called by LauncherModel with what it loaded. */
    void bindModel(List<AppInfo> apps, AppInfo[] hotseat, int allAppsIndex) {
        bindScreens(IntArray.wrap(0));
        mHotseat.bindItems(hotseat, allAppsIndex);
        mAppsView.bindApps(apps);
        mWorkspaceLoading = false;
        ModelDelegate.modelLoaded = true;
        onLoadCompleted();
    }

    /** For subclasses: called after the workspace pages are made. */
    public void bindScreens(IntArray orderedScreenIds) {
        mWorkspace.bindScreens(orderedScreenIds);
    }

    /** For subclasses: called once everything loaded is bound. */
    public void onLoadCompleted() {
    }

    public StateManager getStateManager() {
        return mStateManager;
    }

    public boolean isInState(LauncherState state) {
        return mStateManager.getState() == state;
    }

    public DragLayer getDragLayer() {
        return mDragLayer;
    }

    public Workspace getWorkspace() {
        return mWorkspace;
    }

    public Hotseat getHotseat() {
        return mHotseat;
    }

    public LauncherAllAppsContainerView getAppsView() {
        return mAppsView;
    }

    public ScrimView getScrimView() {
        return mScrimView;
    }

    public LauncherModel getModel() {
        return mModel;
    }

    /** For subclasses: the view behind the workspace. */
    public View getBackground() {
        return findViewById(R.id.background_blur_view);
    }

    @Override
    public DeviceProfile getDeviceProfile() {
        return mDeviceProfile;
    }

    public void addOnDeviceProfileChangeListener(DeviceProfile.OnDeviceProfileChangeListener listener) {
        mDeviceProfileListeners.add(listener);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mDeviceProfile = new DeviceProfile(this);
        for (DeviceProfile.OnDeviceProfileChangeListener listener : mDeviceProfileListeners) {
            listener.onDeviceProfileChanged(mDeviceProfile);
        }
    }

    public boolean isWorkspaceLoading() {
        return mWorkspaceLoading;
    }

    public boolean hasBeenResumed() {
        return mHasBeenResumed;
    }

    /** Shows or hides the effects panel (recycler_view_effects and its back button). */
    public void setEffectsPanelVisible(boolean visible) {
        mEffectsPanel.setAlpha(visible ? 1 : 0);
        mEffectsPanel.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    /** For subclasses: true when this launch hands over to another screen and builds no home window. */
    public boolean shouldSkip() {
        return false;
    }

    /** For subclasses: home pressed while the launcher already shows its default page. */
    public void handleHomeTap() {
    }

    /** For subclasses: the system wallpaper's colours changed. */
    public void onWallpaperColorsChanged(WallpaperColors colors) {
        mScrimView.onWallpaperColorsChanged(colors);
    }

    /** For subclasses: the installed packages changed. */
    public void updateSearchQuery(String... packages) {
        mAppsView.updateSuggestions();
    }

    /** For subclasses: the apps view moved; 0 is away, 1 fully up. */
    public void onAllAppsTransition(float progress) {
        mScrimView.setProgress(progress);
    }

    /** For subclasses: an app was launched from the home screen. */
    public void addToLog(View v, ItemInfo info) {
    }

    /** For subclasses: the hotseat's all-apps button. */
    public void onClickAllAppsButton(View v) {
        mStateManager.goToState(LauncherState.ALL_APPS);
    }

    /** For subclasses: the drawer's search bar. */
    public void openSearchFromDrawer(View v) {
        mStateManager.goToState(LauncherState.SEARCH);
    }

    /** For subclasses: a long press on the workspace at x, y. */
    public void showDefaultOptions(float x, float y) {
    }

    /** The option menu's buttons (android:onClick in the layout), for subclasses. */
    public void onClickWidgetButton(View v) {
    }

    public void onClickWallpaper(View v) {
    }

    public void onClickHiddenApps(View v) {
    }

    public void onClickDesktopEffect(View v) {
    }

    public void onClickThemeButton(View v) {
    }

    public void onClickSettingButton(View v) {
    }

    public void onClickSystemSettings(View v) {
    }

    public void onClickManageAppsButton(View v) {
    }

    /** For subclasses: the screen turned on or off. Off closes what is open and goes home. */
    public void onScreenOnChange(boolean isOn) {
        if (!isOn) {
            AbstractFloatingView.closeAllOpenViews(this);
            mStateManager.goToState(LauncherState.NORMAL, false);
        }
    }

    /** For subclasses: called once the window is built, to subscribe to pushed messages. */
    protected void subscribeToPushService() {
    }

    public abstract Class<? extends Activity> getSplashActivity();

    public abstract Class<? extends Activity> getThemesActivity();

    public abstract Class<? extends Activity> getSettingsClass();

    /** Launches and logs the launch; the returned list is null when nothing was started. */
    public RunnableList startActivitySafely(View v, Intent intent, ItemInfo item) {
        RunnableList result = startActivitySafelyOnly(v, intent, item);
        if (result != null) addToLog(v, item);
        return result;
    }

    /** Launches, for the item's user; a failure shows a toast and returns null. */
    public RunnableList startActivitySafelyOnly(View v, Intent intent, ItemInfo item) {
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            if (item != null && !Process.myUserHandle().equals(item.user) && intent.getComponent() != null) {
                Utilities.getLauncherApps(this).startMainActivity(intent.getComponent(), item.user, null, null);
            } else {
                startActivity(intent);
            }
            return new RunnableList();
        } catch (ActivityNotFoundException | SecurityException e) {
            Toast.makeText(this, R.string.launcher3_activity_not_found, Toast.LENGTH_SHORT).show();
            return null;
        }
    }

    /** For subclasses: closes what is open, else goes back to the state this one was entered from. */
    public void handleBackPressed() {
        AbstractFloatingView topView = AbstractFloatingView.getOpenView(this, AbstractFloatingView.TYPE_ALL);
        if (topView != null) {
            topView.close(true);
        } else if (!isInState(LauncherState.NORMAL)) {
            mStateManager.goToState(mStateManager.getLastStableState());
        }
    }

    @Override
    public void onBackPressed() {
        handleBackPressed();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (mStateManager == null || !Intent.ACTION_MAIN.equals(intent.getAction())) return;
        boolean alreadyOnHome = hasWindowFocus()
                && (intent.getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) == 0;
        AbstractFloatingView.closeAllOpenViews(this);
        if (!isInState(LauncherState.NORMAL)) {
            mStateManager.goToState(LauncherState.NORMAL, alreadyOnHome);
        } else if (alreadyOnHome && mWorkspace.getCurrentItem() != mWorkspace.getDefaultPage()) {
            mWorkspace.moveToDefaultScreen();
        } else if (alreadyOnHome) {
            handleHomeTap();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mHasBeenResumed = true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mStateManager == null) return;
        unregisterReceiver(mScreenReceiver);
        if (mColorsListener != null) WallpaperManager.getInstance(this).removeOnColorsChangedListener(mColorsListener);
        mModel.removeCallbacks(this);
    }
}
