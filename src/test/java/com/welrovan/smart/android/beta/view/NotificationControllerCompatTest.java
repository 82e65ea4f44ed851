/*
 * Checks the lock screen's notification list end to end. Setup enables lock notifications, posts
 * three notifications from two packages to a listener service, connects it, shows the lock and
 * finds the list. The tests then check grouping per app and that a tapped row opens, that a swipe
 * removes one row and clear-all empties the list, and that rows take a stored background colour.
 * The main looper is idled after each step that posts work, because the list and its views change
 * only once queued messages have run.
 */
package com.welrovan.smart.android.beta.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.welrovan.smart.android.beta.R;
import com.welrovan.smart.android.beta.screenlock.LockScreenTest;
import com.welrovan.smart.android.beta.screenlock.NLService;
import com.welrovan.smart.android.beta.settings.LockSetting;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationListenerService;

/** J26: the notifications on the lock screen. */
@RunWith(RobolectricTestRunner.class)
public class NotificationControllerCompatTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private RecyclerView list;
    private View lock;

    private Notification notification(String title) {
        // The action "open." plus the title lets a test tell which notification's intent was
        // started, and the title's hash as request code keeps the pending intents of different
        // notifications apart; FLAG_IMMUTABLE is given because recent Android versions reject
        // pending intents with no mutability flag.
        Intent open = new Intent("open." + title).setPackage(app.getPackageName());
        return new Notification.Builder(app, "lock").setSmallIcon(android.R.drawable.ic_dialog_info).setContentTitle(title)
                .setContentIntent(PendingIntent.getActivity(app, title.hashCode(), open, PendingIntent.FLAG_IMMUTABLE)).build();
    }

    @Before
    public void postAndLock() {
        // Set before the service connects and the lock is shown, so both already see notifications
        // turned on.
        LockSetting.get().setNotificationEnabled(true);
        NLService service = Robolectric.buildService(NLService.class).create().get();
        ShadowNotificationListenerService notifications = shadowOf(service);
        // Two of the three share a package, so the list should form two app groups: mail with two
        // entries and chat with one.
        notifications.addActiveNotification("com.example.mail", 1, notification("mail1"));
        notifications.addActiveNotification("com.example.chat", 1, notification("chat1"));
        notifications.addActiveNotification("com.example.mail", 2, notification("mail2"));
        // Called after the notifications are added, so the listener finds all three already active
        // when it connects.
        service.onListenerConnected();
        lock = LockScreenTest.showLock(0);
        list = lock.findViewById(R.id.recycler_lock_notifications);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void groupedPerAppAndATapOpens() {
        // Three notifications from two apps give five rows, two more than the notifications, and
        // the map holds one key per app.
        assertEquals(5, list.getAdapter().getItemCount());
        assertEquals(2, NotificationControllerCompat.Companion.getMap().size());
        // Position 2 is expected to be the second mail notification; its tap must close the lock
        // windows and start that notification's own intent.
        list.findViewHolderForAdapterPosition(2).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(LockScreenTest.windowViews().isEmpty());
        assertEquals("open.mail2", shadowOf(app).getNextStartedActivity().getAction());
    }

    @Test
    public void swipeDismissesOneAndClearAllEmptiesTheList() {
        View row = list.findViewHolderForAdapterPosition(1).itemView;
        float y = row.getTop() + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // The drag starts 10 pixels inside the right edge at the middle of row 1 and moves left in
        // 20-pixel steps, each 10 ms later, until it is almost a full width past the left edge.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, list.getWidth() - 10, y, 0));
        for (int x = list.getWidth() - 20; x > -list.getWidth(); x -= 20) {
            list.dispatchTouchEvent(MotionEvent.obtain(now, now += 10, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, -list.getWidth(), y, 0));
        // One second of looper time lets the dismiss finish before the count drops from five to
        // four.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        assertEquals(4, list.getAdapter().getItemCount());

        lock.findViewById(R.id.im_clear_all_notification).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, list.getAdapter().getItemCount());
        // With no rows left the notification area is INVISIBLE, which keeps its layout space,
        // unlike GONE.
        assertEquals(View.INVISIBLE, lock.findViewById(com.welrovan.smart.android.beta.widget.R.id.lock_notifications).getVisibility());
    }

    /** Issue 24: once a wallpaper stored its colour, the lock screen's rows show it, with text that reads on it. */
    @Test
    public void rowsTakeTheColourStoredFromTheWallpaper() {
        LockSetting.get().setNotificationBackgroundColor(0xFF0D47A1);
        ((ViewPager) lock.findViewById(com.welrovan.smart.android.beta.widget.R.id.pager_lock)).setCurrentItem(2);
        // The colour is stored before the screen-off broadcast, so whatever the lock does on that
        // broadcast already sees it.
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(Looper.getMainLooper()).idle();
        // The list is looked up again in the first window's view, so the assertions read the rows
        // on screen after the broadcast and not the list found during setup.
        list = LockScreenTest.windowViews().get(0).findViewById(R.id.recycler_lock_notifications);
        View row = list.findViewHolderForAdapterPosition(1).itemView;
        assertEquals(0xFF0D47A1, ((ColorDrawable) row.getBackground()).getColor());
        // A white title is expected on this stored background, so the text stays readable on the
        // row.
        assertEquals(Color.WHITE, ((TextView) row.findViewById(R.id.titleTextView)).getCurrentTextColor());
    }
}
