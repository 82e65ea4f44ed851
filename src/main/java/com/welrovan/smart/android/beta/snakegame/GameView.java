/*
 * Runs a snake game and draws it. A main-looper Handler posts tick every STEP_MS, and tick calls
 * step while the playing flag is set. step moves the snake held in a deque (head first), eats
 * apples, picks up boosters, counts down the shield and may call gameOver, which pauses and
 * notifies the listener. The view starts with over set, so resume does nothing until start has
 * built a snake. onMeasure fixes the cell size that drawing, layout maths and touch handling all
 * depend on.
 */
package com.welrovan.smart.android.beta.snakegame;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayDeque;
import java.util.Random;

/**
 * Snake on a square board: a score bar on top, the board inside a two-colour border, and a
 * controller below it whose four arrows steer. Eating an apple grows the snake and scores; every
 * fifth apple leaves a booster that shields the snake for a while, and a shielded snake passes
 * through walls and its own body. Without a shield, hitting either ends the game.
 */
public class GameView extends View {

    /**
     * Colours and faces of the game; theme packs override them (ThemePack.loadGameColors).
     */
    public static class GameColor {
        public int colorbgGame = 0xff1e272e;
        public int colorApple = 0xffe53935;
        public int colorBorder1 = 0xff485460;
        public int colorBorder2 = 0xff808e9b;
        public int colorBooster = 0xffffc107;
        public int colorSnakeShield1 = 0xff00a8ff;
        public int colorSnakeShield2 = 0xff74d0ff;
        public int colorSnake1 = 0xff2ecc71;
        public int colorSnake2 = 0xff7bed9f;
        public int colorController = 0x88ffffff;
        public int colorStatusBar = 0xff101418;
        public Bitmap snakeFace;
        public Bitmap snakeFaceShild;
    }

    public interface GameListener {
        void onGameOver(int score);
    }

    /**
     * The board is 16 by 16 cells, and a booster shields for 40 steps, which is 7.2 s at 180 ms a
     * step.
     */
    static final int COLS = 16, ROWS = 16, SHIELD_STEPS = 40;
    private static final long STEP_MS = 180;

    /**
     * The head is at the front and the tail at the back; each step adds at the front and, unless
     * eating, drops the back.
     */
    private final ArrayDeque<Point> snake = new ArrayDeque<>();
    private final Random random = new Random();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * One Runnable instance is kept so that pause can cancel exactly the tick that was posted.
     */
    private final Runnable tick = this::tick;
    private GameColor colors = new GameColor();
    private GameListener listener;
    private Point apple, booster;
    /**
     * dx/dy is the direction of the last step and nextDx/nextDy the turn queued for the next one.
     */
    private int dx = 1, dy = 0, nextDx = 1, nextDy = 0;
    private int score, applesEaten, shield;
    /**
     * over starts true, so resume is a no-op before the first start.
     */
    private boolean playing, over = true;
    /**
     * The pixel size of one cell, set in onMeasure; it stays 0 until the view is measured.
     */
    private int cell;

    public GameView(Context context) {
        this(context, null);
    }

    public GameView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Returns false when the connectivity service is missing or no network is active.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public void setColors(GameColor colors) {
        // Passing null restores the default colours.
        this.colors = colors == null ? new GameColor() : colors;
        invalidate();
    }

    public void setListener(GameListener listener) {
        this.listener = listener;
    }

    /**
     * A new game: a snake of three heading right from the middle, one apple, score 0.
     */
    public void start() {
        snake.clear();
        // With a 16-cell board the body is (8,8), (7,8), (6,8), head first.
        for (int i = 0; i < 3; i++) snake.addLast(new Point(COLS / 2 - i, ROWS / 2));
        dx = nextDx = 1;
        dy = nextDy = 0;
        score = applesEaten = shield = 0;
        booster = null;
        // The booster is cleared first so that freeCell does not avoid a booster from the previous
        // game.
        apple = freeCell();
        over = false;
        resume();
    }

    /**
     * Continues a paused game; a finished one stays over.
     */
    public void resume() {
        // This prevents double posting: a second call while playing would queue two ticks and
        // double the speed.
        if (over || playing) return;
        playing = true;
        handler.postDelayed(tick, STEP_MS);
        invalidate();
    }

    public void pause() {
        playing = false;
        handler.removeCallbacks(tick);
    }

    public boolean isPlaying() {
        return playing;
    }

    public boolean isOver() {
        return over;
    }

    public int getScore() {
        return score;
    }

    public int getLength() {
        return snake.size();
    }

    public Point getHead() {
        return snake.peekFirst();
    }

    public Point getApple() {
        return apple;
    }

    /**
     * Turning straight back is ignored; the turn takes effect on the next step.
     */
    public void steer(int x, int y) {
        // The check is against the current direction, not the queued one. While moving right,
        // pressing up and then left keeps up queued, because left is still the reverse of dx=1.
        if (x == -dx && y == -dy) return;
        nextDx = x;
        nextDy = y;
    }

    private void tick() {
        if (!playing) return;
        step();
        // The tick is reposted only if step left the game running, since gameOver clears playing.
        if (playing) handler.postDelayed(tick, STEP_MS);
    }

    void step() {
        dx = nextDx;
        dy = nextDy;
        Point head = snake.peekFirst();
        Point next = new Point(head.x + dx, head.y + dy);
        // Shield is read before the decrement, so with shield 1 this step still passes walls and
        // bodies, and only then does shield reach 0.
        boolean shielded = shield > 0;
        if (shield > 0) shield--;
        if (next.x < 0 || next.y < 0 || next.x >= COLS || next.y >= ROWS) {
            if (!shielded) {
                gameOver();
                return;
            }
            // The move wraps to the opposite side: x = -1 becomes (-1+16)%16 = 15, and x = 16
            // becomes 0.
            next.set((next.x + COLS) % COLS, (next.y + ROWS) % ROWS);
        }
        boolean eats = next.equals(apple);
        // The tail is dropped before the body check, so moving into the cell the tail is leaving
        // is allowed. When eating, the tail stays and the snake grows by one.
        if (!eats) snake.removeLast();
        if (!shielded && snake.contains(next)) {
            gameOver();
            return;
        }
        snake.addFirst(next);
        // A pickup resets the shield to 40 even while it is still running.
        if (next.equals(booster)) {
            booster = null;
            shield = SHIELD_STEPS;
        }
        if (eats) {
            score += 10;
            applesEaten++;
            apple = freeCell();
            // A booster appears after the 5th, 10th and later apples only if none is on the board;
            // a skipped chance is not made up later.
            if (applesEaten % 5 == 0 && booster == null) booster = freeCell();
        }
        invalidate();
    }

    private void gameOver() {
        // The game pauses first so no tick follows. The listener is called last, so it sees over
        // set and the final score.
        pause();
        over = true;
        invalidate();
        if (listener != null) listener.onGameOver(score);
    }

    /**
     * Draws random cells until one is free of snake, apple and booster; it needs at least one free
     * cell to return.
     */
    private Point freeCell() {
        Point p;
        do {
            p = new Point(random.nextInt(COLS), random.nextInt(ROWS));
        } while (snake.contains(p) || p.equals(apple) || p.equals(booster));
        return p;
    }

    // Layout in cells: a score bar of 2, the board with a border of 1 all round, a controller of 6.
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // The width is 18 cells, the 16 board columns plus a border on each side; a width of 1080
        // px gives 60 px cells.
        cell = width / (COLS + 2);
        // The height is 26 cells: 2 for the score bar, 1 border, 16 board, 1 border and 6 for the
        // controller, so 60 px cells give 1560 px.
        setMeasuredDimension(width, cell * (2 + ROWS + 2 + 6));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Nothing is drawn before the first measure, since every rectangle would be zero-sized.
        if (cell == 0) return;
        canvas.drawColor(colors.colorbgGame);
        paint.setColor(colors.colorStatusBar);
        canvas.drawRect(0, 0, getWidth(), 2 * cell, paint);
        paint.setColor(0xffffffff);
        paint.setTextSize(cell);
        // The baseline at 1.4 cells keeps the text inside the 2-cell bar. The "Game over" text
        // needs a non-empty snake, so a view that was never started shows only the score.
        canvas.drawText((over && !snake.isEmpty() ? "Game over, score " : "Score ") + score, cell, 1.4f * cell, paint);
        for (int i = 0; i < COLS + 2; i++) {
            for (int j = 0; j < ROWS + 2; j++) {
                // Interior cells are skipped, so only the 18-by-18 ring is painted, its colours
                // alternating by the parity of i+j.
                if (i > 0 && j > 0 && i <= COLS && j <= ROWS) continue;
                paint.setColor((i + j) % 2 == 0 ? colors.colorBorder1 : colors.colorBorder2);
                // Shifting by one maps the ring to board coordinates -1 and 16, so cellRect can
                // place it.
                canvas.drawRect(cellRect(i - 1, j - 1), paint);
            }
        }
        if (apple != null) drawDot(canvas, apple, colors.colorApple);
        if (booster != null) drawDot(canvas, booster, colors.colorBooster);
        int index = 0;
        for (Point p : snake) {
            // Body colours alternate from the head, which uses the first colour.
            boolean even = index++ % 2 == 0;
            if (shield > 0) paint.setColor(even ? colors.colorSnakeShield1 : colors.colorSnakeShield2);
            else paint.setColor(even ? colors.colorSnake1 : colors.colorSnake2);
            canvas.drawRect(cellRect(p.x, p.y), paint);
        }
        Bitmap face = shield > 0 ? colors.snakeFaceShild : colors.snakeFace;
        // The face bitmap is stretched over the head cell, on top of its colour.
        if (face != null && !snake.isEmpty()) canvas.drawBitmap(face, null, cellRect(snake.peekFirst().x, snake.peekFirst().y), paint);
        paint.setColor(colors.colorController);
        // Each arrow is one cell in size and sits two cells from the controller centre.
        float cx = getWidth() / 2f, cy = controllerCenterY(), r = cell;
        arrow(canvas, cx, cy - 2 * r, 0, -r);
        arrow(canvas, cx, cy + 2 * r, 0, r);
        arrow(canvas, cx - 2 * r, cy, -r, 0);
        arrow(canvas, cx + 2 * r, cy, r, 0);
    }

    private Rect cellRect(int x, int y) {
        // Adding 1 to x skips the left border; adding 3 to y skips the 2-cell score bar and the
        // top border. With 60 px cells, board cell (0,0) starts at (60,180).
        int left = (x + 1) * cell, top = (y + 3) * cell;
        return new Rect(left, top, left + cell, top + cell);
    }

    private void drawDot(Canvas canvas, Point p, int color) {
        paint.setColor(color);
        Rect r = cellRect(p.x, p.y);
        canvas.drawCircle(r.exactCenterX(), r.exactCenterY(), cell / 2f, paint);
    }

    // A triangle pointing along (ux, uy) around (x, y).
    private void arrow(Canvas canvas, float x, float y, float ux, float uy) {
        Path path = new Path();
        path.moveTo(x + ux, y + uy);
        // The base corners lie one u back from the centre and one u sideways, along the
        // perpendicular (-uy, ux). For up, u = (0,-r) gives a tip at (x, y-r) and a base at (x±r,
        // y+r).
        path.lineTo(x - ux - uy, y - uy + ux);
        path.lineTo(x - ux + uy, y - uy - ux);
        path.close();
        canvas.drawPath(path, paint);
    }

    private float controllerCenterY() {
        // The controller starts at cell row 20 (2+16+2), so its 6 rows are centred on row 23.
        return (2 + ROWS + 2 + 3) * cell;
    }

    /**
     * A touch in the controller steers towards the side of its centre that it lies on.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only a press below row 20 steers; moves, releases and touches on the board fall through
        // to the View default.
        if (event.getAction() != MotionEvent.ACTION_DOWN || event.getY() < (2 + ROWS + 2) * cell) return super.onTouchEvent(event);
        float x = event.getX() - getWidth() / 2f, y = event.getY() - controllerCenterY();
        // The larger offset picks the axis: 100 px right and 40 px up steers right, and a tie
        // steers vertically.
        if (Math.abs(x) > Math.abs(y)) steer(x > 0 ? 1 : -1, 0);
        else steer(0, y > 0 ? 1 : -1);
        return true;
    }

    @Override
    protected void onDetachedFromWindow() {
        // The tick is stopped so the handler holds no posted callback once the view leaves the
        // window.
        pause();
        super.onDetachedFromWindow();
    }
}
