/*
 * Drives the app in a Robolectric test from its first activity to the one left on screen, then
 * saves what that activity shows. start builds the opening intent, launch turns each intent into a
 * running activity through resolve, settle lets queued and timed work run between steps, and draw
 * renders the final window into a bitmap. Hand-overs stop when no further activity is started or
 * the started intent resolves to no activity.
 */
package com.welrovan.smart.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

/**
 * The start command (see README): Robolectric creates LauncherApplication from the manifest; this starts the HOME
 * activity, or the one named by -Dstart.activity, follows the activities it hands over to, and writes a PNG of the
 * window on screen (target/start/screen.png) and the name of that activity (target/start/activity.txt). Before each
 * hand-over and the picture the app settles for -Dstart.wait seconds.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String name = System.getProperty("start.activity", "").trim();
        // A leading dot is joined to the app's package name, so ".Main" becomes the package plus
        // ".Main"; a blank property picks this package's HOME activity instead.
        Intent intent = name.isEmpty()
                ? new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME).setPackage(app.getPackageName())
                : new Intent().setClassName(app, name.startsWith(".") ? app.getPackageName() + name : name);
        Activity current = launch(app, intent);
        // At most five hand-overs are followed, so activities that keep starting each other cannot
        // loop forever.
        for (int i = 0; i < 5; i++) {
            settle();
            // Each recorded intent is taken off the queue when read, so it is followed only once.
            Intent next = shadowOf(app).getNextStartedActivity();
            // Stopping on a null resolve also keeps launch from passing null to Class.forName.
            if (next == null || resolve(app, next) == null) break;
            current = launch(app, next);
        }
        settle();
        File dir = new File(System.getProperty("start.out", "target/start"));
        dir.mkdirs();
        Bitmap screen = draw(current.getWindow().getDecorView());
        try (OutputStream out = new FileOutputStream(new File(dir, "screen.png"))) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        String shown = current.getClass().getName();
        Files.write(new File(dir, "activity.txt").toPath(), (shown + "\n").getBytes(StandardCharsets.UTF_8));
        System.out.println("Activity on screen: " + shown + " (" + new File(dir, "screen.png").getAbsolutePath() + ")");
    }

    private static String resolve(Application app, Intent intent) {
        // An explicit component wins; otherwise the package manager picks the matching activity.
        if (intent.getComponent() != null) return intent.getComponent().getClassName();
        ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
        return info == null ? null : info.activityInfo.name;
    }

    @SuppressWarnings("unchecked")
    private static Activity launch(Application app, Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(resolve(app, intent));
        // setup runs create, start, postCreate, resume and visible, so the decor view is attached
        // before drawing.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Runs the main looper with its clock moving while real time passes for the app's threads (-Dstart.wait seconds). */
    private static void settle() throws InterruptedException {
        // For example, start.wait=2.5 gives 2500 ms and the default gives 10000 ms; the do-while
        // still runs one step when the wait is 0.
        long end = System.currentTimeMillis() + (long) (Double.parseDouble(System.getProperty("start.wait", "10")) * 1000);
        do {
            // The paused looper clock moves 100 ms so delayed posts fire, while the sleep gives
            // background threads real time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        } while (System.currentTimeMillis() < end);
        // Runs whatever those threads posted during the last step.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Bitmap draw(View root) {
        DisplayMetrics metrics = root.getResources().getDisplayMetrics();
        // A zero size means the view was never laid out, and createBitmap rejects a zero width or
        // height.
        if (root.getWidth() == 0 || root.getHeight() == 0) {
            root.measure(View.MeasureSpec.makeMeasureSpec(metrics.widthPixels, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(metrics.heightPixels, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, metrics.widthPixels, metrics.heightPixels);
        }
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        return bitmap;
    }
}
