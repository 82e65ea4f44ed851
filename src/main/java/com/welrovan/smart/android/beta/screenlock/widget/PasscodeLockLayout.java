/*
 * Builds a passcode prompt entirely in code and runs it from key clicks. Typed digits collect in
 * input, and when their count reaches length the entry is cleared from the screen and judged by
 * mode, with the result going to the listener. created carries the first entry from the create
 * step to the confirm step, and length comes from the stored code when verifying. setForHidden and
 * setListener must be called before init and before any key press. init reads the stored code for
 * that flag, and onClick calls the listener without a check.
 */
package com.welrovan.smart.android.beta.screenlock.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welrovan.smart.android.beta.settings.AppSettings;
import com.welrovan.smart.android.beta.settings.ThemeSettings;
import com.welrovan.smart.android.beta.snakegame.R;
import com.welrovan.smart.android.beta.theme.LockInterface;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A title, a row of dots and a keypad. VERIFY checks the code against the stored recovery
 * passcode; CREATE takes a new code and switches to CONFIRM, which stores it once it is typed the
 * same way again. Success is reported for VERIFY and CONFIRM.
 */
public class PasscodeLockLayout extends LinearLayout implements View.OnClickListener {

    public enum MODE {MODE_VERIFY, MODE_CREATE, MODE_CONFIRM, MODE_WAIT}

    public interface IPasscodeListener {
        void onPasscodeWrong(MODE mode);

        void onPasscodeSuccess(MODE mode);

        void onPasscodeCancel();

        void onPasscodeDot(MODE mode);
    }

    private final TextView title, dots;
    private final Button[] digits = new Button[10];
    private final Button cancel, delete;
    private final StringBuilder input = new StringBuilder();
    private IPasscodeListener listener;
    private boolean forHidden;
    private MODE mode = MODE.MODE_VERIFY;
    /**
     * Number of digits that completes an entry. It is kept across mode changes unless init or
     * switchToCreateMode replaces it.
     */
    private int length = 4;
    private String created;

    public PasscodeLockLayout(Context context) {
        this(context, null);
    }

    public PasscodeLockLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        title = new TextView(context);
        dots = new TextView(context);
        for (TextView text : new TextView[]{title, dots}) {
            text.setGravity(Gravity.CENTER);
            text.setTextSize(20);
            addView(text, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
        GridLayout keypad = new GridLayout(context);
        keypad.setColumnCount(3);
        for (int i = 0; i < 10; i++) digits[i] = new Button(context);
        cancel = new Button(context);
        cancel.setText(R.string.btn_cancel);
        delete = new Button(context);
        delete.setText("⌫");
        // Keys fill the three-column grid row by row: 1 2 3, 4 5 6, 7 8 9, then cancel, 0 and
        // delete.
        for (Button key : new Button[]{digits[1], digits[2], digits[3], digits[4], digits[5], digits[6],
                digits[7], digits[8], digits[9], cancel, digits[0], delete}) {
            key.setOnClickListener(this);
            keypad.addView(key);
        }
        addView(keypad, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        // Labels the keys in plain order until a random keyboard is asked for.
        reloadLock(false);
    }

    public void setForHidden(boolean forHidden) {
        this.forHidden = forHidden;
    }

    public void setListener(IPasscodeListener listener) {
        this.listener = listener;
    }

    public void init(MODE mode) {
        this.mode = mode;
        input.setLength(0);
        String stored = AppSettings.get().getRecoveryPasscode(forHidden);
        // A stored "123456" makes a six-dot entry. With no stored code the previous length stays,
        // 4 at first.
        if (mode == MODE.MODE_VERIFY && !stored.isEmpty()) length = stored.length();
        if (mode == MODE.MODE_WAIT) title.setText(getContext().getString(R.string.more_wait, 30));
        else title.setText(mode == MODE.MODE_VERIFY ? R.string.passcode_title_verify_
                : mode == MODE.MODE_CREATE ? R.string.passcode_title_create : R.string.passcode_title_confirm);
        showDots();
    }

    /** Off, the keypad takes no input (the wait after too many wrong tries). */
    public void setEnable(boolean enable) {
        for (Button digit : digits) digit.setEnabled(enable);
        delete.setEnabled(enable);
    }

    /** Colours of the lock pack, for the prompt shown over its wallpaper. */
    public void loadTheme() {
        LockInterface pack = ThemeSettings.get(getContext()).getLockPack();
        int color = pack != null ? pack.getColor("passcode_title", Color.WHITE) : Color.WHITE;
        title.setTextColor(color);
        dots.setTextColor(color);
    }

    public void setMessage(String message) {
        title.setText(message);
    }

    public void setNewMode(MODE mode) {
        init(mode);
    }

    public void switchToCreateMode() {
        init(MODE.MODE_CREATE);
    }

    public void switchToCreateMode(int length) {
        this.length = length;
        init(MODE.MODE_CREATE);
    }

    /** Puts the digits on the keys in order, or shuffled for the random keyboard. */
    public void reloadLock(boolean random) {
        List<Integer> order = new ArrayList<>();
        for (int i = 0; i < 10; i++) order.add(i);
        if (random) Collections.shuffle(order);
        // digits[i] is only a key position. onClick appends the key's label, so shuffling moves
        // digits around the pad without changing what each press types.
        for (int i = 0; i < 10; i++) digits[i].setText(String.valueOf(order.get(i)));
    }

    private void showDots() {
        StringBuilder shown = new StringBuilder();
        // With length 4 and two digits typed, this shows ●●○○.
        for (int i = 0; i < length; i++) shown.append(i < input.length() ? '●' : '○');
        dots.setText(shown);
    }

    @Override
    public void onClick(View v) {
        if (v == cancel) {
            listener.onPasscodeCancel();
            return;
        }
        if (v == delete) {
            // Delete on an empty entry changes nothing but redraws the dots.
            if (input.length() > 0) input.setLength(input.length() - 1);
            showDots();
            return;
        }
        input.append(((Button) v).getText());
        showDots();
        // Fires after every digit, before the entry is judged.
        listener.onPasscodeDot(mode);
        if (input.length() < length) return;
        String code = input.toString();
        // The entry is cleared before judging, so after a wrong code the next press starts a fresh
        // attempt.
        input.setLength(0);
        showDots();
        if (mode == MODE.MODE_CREATE) {
            created = code;
            // The first entry is held only in memory, and nothing is stored until the confirm
            // entry matches it.
            init(MODE.MODE_CONFIRM);
        } else if (code.equals(mode == MODE.MODE_VERIFY ? AppSettings.get().getRecoveryPasscode(forHidden) : created)) {
            if (mode == MODE.MODE_CONFIRM) AppSettings.get().setRecoveryPasscode(forHidden, code);
            listener.onPasscodeSuccess(mode);
        } else {
            listener.onPasscodeWrong(mode);
        }
    }
}
