package com.welrovan.smart.android.beta.screenlock.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welrovan.smart.android.beta.lock.pattern.LockPatternUtils;
import com.welrovan.smart.android.beta.lock.pattern.LockPatternView;
import com.welrovan.smart.android.beta.settings.AppSettings;
import com.welrovan.smart.android.beta.settings.LockSetting;
import com.welrovan.smart.android.beta.settings.ThemeSettings;
import com.welrovan.smart.android.beta.snakegame.R;
import com.welrovan.smart.android.beta.theme.LockInterface;

import java.util.List;

/**
 * A title over a pattern grid. Unlock checks the pattern against the stored recovery pattern;
 * Draw takes a new pattern and asks for it again (Confirm), reporting ConfirmCorrect when both
 * match. Storing the new pattern is left to the listener.
 */
public class PatternLockLayout extends LinearLayout implements LockPatternView.OnPatternListener {

    public enum Stage {Draw, Confirm, ConfirmCorrect, Unlock, Wait}

    public interface IOnPatternListener {
        void onPatternSuccess(Stage stage, List<LockPatternView.Cell> pattern);

        void onPatternWrong(Stage stage);
    }

    private final TextView title;
    private final LockPatternView patternView;
    private IOnPatternListener listener;
    private boolean forHidden;
    private Stage stage = Stage.Unlock;
    private String firstPattern;
    private boolean enabled = true;
    private DisableViewPager pager;

    public PatternLockLayout(Context context) {
        this(context, null);
    }

    public PatternLockLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        title = new TextView(context);
        title.setGravity(Gravity.CENTER);
        title.setTextSize(18);
        addView(title, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        patternView = new LockPatternView(context, null);
        patternView.setOnPatternListener(this);
        int size = (int) (280 * getResources().getDisplayMetrics().density);
        addView(patternView, new LayoutParams(size, size));
    }

    public void setIOnPatternListener(IOnPatternListener listener) {
        this.listener = listener;
    }

    /** True for the app-lock and hidden-apps pattern, false for the lock screen's. */
    public void setForHidden(boolean forHidden) {
        this.forHidden = forHidden;
    }

    public void initView(Stage stage) {
        this.stage = stage;
        patternView.clearPattern();
        // the "hide pattern" option only hides the path while unlocking
        patternView.setInStealthMode(stage == Stage.Unlock && LockSetting.get().isPatternHidden(forHidden));
        if (stage == Stage.Wait) title.setText(getContext().getString(R.string.more_wait, 30));
        else title.setText(stage == Stage.Unlock ? R.string.lock_draw_pattern_to_unlock
                : stage == Stage.Draw ? R.string.lock_create_an_unlock_pattern : R.string.lock_confirm_pattern);
    }

    public void updateStage(Stage stage) {
        initView(stage);
    }

    public void setMessage(String message) {
        title.setText(message);
    }

    /** Off, the pattern takes no input (the wait after too many wrong tries). */
    public void setEnable(boolean enable) {
        this.enabled = enable;
    }

    /** The pager does not turn pages while a pattern is drawn. */
    public void setViewPager(DisableViewPager pager) {
        this.pager = pager;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (pager != null) pager.setPagingEnabled(ev.getActionMasked() == MotionEvent.ACTION_UP || ev.getActionMasked() == MotionEvent.ACTION_CANCEL);
        return !enabled;
    }

    /** Colours of the lock pack, for the pattern shown over its wallpaper. */
    public void loadTheme() {
        LockInterface pack = ThemeSettings.get(getContext()).getLockPack();
        int color = pack != null ? pack.getColor("passcode_title", Color.WHITE) : Color.WHITE;
        title.setTextColor(color);
        patternView.setColor(color);
    }

    @Override
    public void onPatternDetected(List<LockPatternView.Cell> pattern) {
        String sha1 = LockPatternUtils.patternToSha1(pattern);
        if (stage == Stage.Draw) {
            firstPattern = sha1;
            initView(Stage.Confirm);
        } else if (sha1.equals(stage == Stage.Unlock ? AppSettings.get().getRecoveryPattern(forHidden) : firstPattern)) {
            listener.onPatternSuccess(stage == Stage.Unlock ? Stage.Unlock : Stage.ConfirmCorrect, pattern);
        } else {
            patternView.clearPattern();
            listener.onPatternWrong(stage);
        }
    }
}
