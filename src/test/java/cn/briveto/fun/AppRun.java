/*
 * Test helpers that play the device: they start the activities Robolectric records as started,
 * advance the paused main looper while the app's HTTP threads work, find views by their shown
 * text, and fake taps, pulls, photos and picker results. next and waitUntil both rest on runUntil,
 * which alternates looper time with short real sleeps so that background responses can post back.
 * backendDown swaps the backend for a server that answers 500 and restores it afterwards.
 */
package cn.briveto.fun;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import backend.Backend;
import cn.briveto.fun.http.HttpUtil;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Plays the phone's part on the Robolectric host: starts the activities that the app asks for and runs its looper. */
public final class AppRun {
    private AppRun() {
    }

    /** The replacement backend, started once for the whole run (TestFunApplication empties it for each test). */
    public static Backend backend() {
        try {
            return Backend.start();
        } catch (IOException e) {
            // Start failures turn into AssertionError so that test fields can call backend()
            // without a throws clause.
            throw new AssertionError(e);
        }
    }

    /** The manifest's launcher intent, as a launcher would send it. */
    public static Intent launcherIntent() {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("cn.briveto.fun");
        // Takes the first MAIN/LAUNCHER activity in the package; get(0) throws when the manifest
        // declares none.
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0).get(0);
        return main.setClassName(info.activityInfo.packageName, info.activityInfo.name).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    /** Creates, starts and resumes the activity that the intent names. */
    public static <T extends Activity> T start(Intent intent) {
        try {
            @SuppressWarnings("unchecked")
            Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
            // setup() creates, starts, resumes and shows the activity, so it is laid out when it
            // is returned.
            T activity = Robolectric.buildActivity(cls, intent).setup().get();
            System.out.println("activity: " + cls.getName());
            return activity;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Waits for the next activity that the app starts, and starts it; null when none comes within the time. */
    public static <T extends Activity> T next(long millis) {
        Intent[] started = new Intent[1];
        // The array lets the lambda hand the intent out; each poll takes one intent off the
        // started queue, so an earlier unread start is returned before a later one.
        boolean came = runUntil(millis, () -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return came ? AppRun.<T>start(started[0]) : null;
    }

    /** Like next(millis), but fails when the app starts nothing. */
    public static <T extends Activity> T next() {
        T activity = next(15000);
        if (activity == null) throw new AssertionError("no activity was started");
        return activity;
    }

    /**
     * Recreates the screen that has just started the camera, as the system may while the camera is open, and hands
     * the new screen the camera's result: the crop screen that it starts is given the file the camera was given.
     */
    public static void assertTheCameraFileReachesTheCropAfterRecreation(ActivityController<? extends Activity> screen) {
        // The camera intent must still be the next unread start, so callers call this right after
        // tapping the camera option.
        Intent camera = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // recreate() destroys and rebuilds the screen, and the result arrives with null data, so
        // the crop can only learn the file from what the screen kept across recreation.
        shadowOf(screen.recreate().get()).receiveResult(camera, Activity.RESULT_OK, null);
        Intent crop = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // For example, a camera told to write to a URI with path /sdcard/a.jpg must lead to a crop
        // intent whose extraCropName is /sdcard/a.jpg.
        assertEquals(camera.<Uri>getParcelableExtra(MediaStore.EXTRA_OUTPUT).getPath(), crop.getStringExtra("extraCropName"));
    }

    /** True when none of the app's requests is under way and the main looper has nothing due. */
    public static boolean settled() {
        // getActiveCount counts only threads that are running a task; the cast relies on the
        // client's pool being a ThreadPoolExecutor.
        return ((ThreadPoolExecutor) HttpUtil.asyncHttpClient.getThreadPool()).getActiveCount() == 0 && shadowOf(Looper.getMainLooper()).isIdle();
    }

    /** Runs the main looper, its clock and the app's requests until the condition holds; fails after 15 s. */
    public static void waitUntil(String what, BooleanSupplier condition) {
        if (!runUntil(15000, condition)) throw new AssertionError("timed out waiting for " + what);
    }

    private static boolean runUntil(long millis, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + millis;
        // The condition is tested before any time passes, so one that already holds returns at
        // once.
        while (!condition.getAsBoolean()) {
            // The deadline uses the wall clock, not the looper clock.
            if (System.currentTimeMillis() > end) return false;
            // idleFor moves the paused looper's clock 50 ms and runs what falls due; the 20 ms
            // real sleep gives the request threads time to post results, so looper time runs ahead
            // of real time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        return true;
    }

    /** Saves what the activity's window shows as a PNG. */
    public static void screenshot(Activity activity, File png) throws Exception {
        View root = activity.getWindow().getDecorView();
        // The window must be laid out first: a zero width or height makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** The first TextView under root that shows this text, or null. */
    public static View find(View root, String text) {
        // Only shown TextViews whose whole text equals the string match; children are searched
        // depth-first in index order.
        if (root instanceof TextView && root.isShown() && text.equals(((TextView) root).getText().toString())) return root;
        if (root instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
            View found = find(((ViewGroup) root).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    public static boolean shows(View root, String text) {
        return find(root, text) != null;
    }

    public static boolean shows(Activity activity, String text) {
        return shows(activity.getWindow().getDecorView(), text);
    }

    /** A person's pace between taps: CommonUtils drops a tap less than 500 ms after the last one. */
    public static void tap(View v) {
        pace();
        v.performClick();
    }

    public static void pace() {
        try {
            // 600 ms clears the 500 ms gap with room to spare.
            Thread.sleep(600);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** A finger dragging a pull-to-refresh view 400 px down (at its top) or up (at its end) from its middle, and letting go. */
    public static void pull(View ptr, boolean up) {
        long t = SystemClock.uptimeMillis();
        // A negative step moves the finger toward the top, which pulls at the end; 80 steps of 5
        // px make up the 400 px.
        float x = ptr.getWidth() / 2f, y = ptr.getHeight() / 2f, step = up ? -5 : 5;
        ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Moves start at i = 4, so the first one is already 20 px from the down point, with event
        // times from t+4 to t+80 ms.
        for (int i = 4; i <= 80; i++) ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + i, MotionEvent.ACTION_MOVE, x, y + step * i, 0));
        ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x, y + step * 80, 0));
    }

    /** Runs the steps while the backend's address answers every request with an HTTP 500, then brings the backend back. */
    public static void backendDown(Runnable steps) throws IOException {
        // The regular backend stops first so that its port is free for the failing server.
        backend().stop();
        // The server binds the backend's host name and Backend.PORT, so the app's requests reach
        // it without change.
        HttpServer s = HttpServer.create(new InetSocketAddress(InetAddress.getByName("api.example"), Backend.PORT), 0);
        s.createContext("/", ex -> {
            ex.sendResponseHeaders(500, -1);
            ex.close();
        });
        s.start();
        try {
            steps.run();
        } finally {
            s.stop(0);
            backend();
        }
    }

    /** A photo of one colour and size, as a JPEG in the app's cache. */
    public static File photo(int color, int width, int height) throws IOException {
        // Each call makes a new, uniquely named file in the app's cache directory.
        File file = File.createTempFile("photo", ".jpg", RuntimeEnvironment.getApplication().getCacheDir());
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    /** Answers the picker that the activity started last with a 400x300 photo of the colour; returns the picker's intent. */
    public static Intent pickPhoto(Activity activity, int color) throws IOException {
        Intent pick = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The photo's file URI becomes the result's data, as the picked item.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo(color, 400, 300))));
        return pick;
    }
}
