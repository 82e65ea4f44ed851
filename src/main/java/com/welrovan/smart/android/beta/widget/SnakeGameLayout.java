/*
 * Stacks the game board above one button and keeps the button in step with the game: hidden while
 * playing, labelled Play after a game ends and Continue while paused. initView wires the listeners
 * and colours and must run before the button works; onHide and destroy pause the game, and onShow
 * and onResume only refresh the button.
 */
package com.welrovan.smart.android.beta.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.LinearLayout;

import com.welrovan.smart.android.beta.settings.ThemeSettings;
import com.welrovan.smart.android.beta.snakegame.GameView;

/**
 * The left page's snake game: the board with its score bar and controller, and a button that
 * starts a game or continues a paused one. The game pauses when the page hides.
 */
public class SnakeGameLayout extends LinearLayout {

    private final GameView gameView;
    private final Button btnPlay;

    public SnakeGameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        gameView = new GameView(context);
        btnPlay = new Button(context);
        addView(gameView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(btnPlay, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void initView(Activity activity) {
        // The score passed to the listener is unused; each callback only refreshes the button.
        gameView.setListener(score -> updateButton());
        resetColor(activity);
        btnPlay.setOnClickListener(v -> {
            // An ended game starts afresh; otherwise the paused one resumes.
            if (gameView.isOver()) gameView.start();
            else gameView.resume();
            updateButton();
        });
        updateButton();
    }

    private void updateButton() {
        btnPlay.setVisibility(gameView.isPlaying() ? GONE : VISIBLE);
        btnPlay.setText(gameView.isOver() ? "Play" : "Continue");
    }

    public boolean isGamePlaying() {
        return gameView.isPlaying();
    }

    public int getStatusBarHeight() {
        // Looks up the system's status bar dimension by name; 0 when the platform has none.
        int id = getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? getResources().getDimensionPixelSize(id) : 0;
    }

    public void resetColor(Activity activity) {
        // Takes the game colours from the theme pack in use at the time of the call.
        gameView.setColors(ThemeSettings.get(activity).getPack().getGameColor());
    }

    public void onShow() {
        updateButton();
    }

    public void onHide() {
        gameView.pause();
        updateButton();
    }

    public void onResume() {
        updateButton();
    }

    public void destroy() {
        gameView.pause();
    }
}
