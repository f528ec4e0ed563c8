/*
 * Stand-in for the phone that hosts the app, on top of Robolectric: its Wi-Fi (state, network name,
 * the address 127.0.0.1 of this machine), the storage permission that the user grants, the
 * launcher that opens the app from its icon, a finger's touches, the activities and services that
 * the app starts, and the phone running on in real time, drawing its screen. Used by the tests and by the start (Start).
 */
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Picture;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManagerGlobal;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.net.InetAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

public final class Phone {
    private static final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    private Phone() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Sets the phone's Wi-Fi: on or off, connected or not, the network it is on. */
    public static void wifi(boolean enabled, boolean connected, String ssid) {
        WifiManager wifi = (WifiManager) app().getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(enabled);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSupplicantState(connected ? SupplicantState.COMPLETED : SupplicantState.DISCONNECTED);
        shadowOf(info).setSSID(ssid);
        shadowOf(info).setInetAddress(InetAddress.getLoopbackAddress());
        shadowOf(wifi).setConnectionInfo(info);
        ConnectivityManager connectivity = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(enabled && connected ? ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    /** The user grants the storage permission that login asks for. */
    public static void grantStorage() {
        shadowOf(app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /** Installs a barcode scanner app that answers the scan intent. */
    public static void installScanner() {
        Intent scan = new Intent("com.google.zxing.client.android.SCAN");
        scan.addCategory(Intent.CATEGORY_DEFAULT);
        ResolveInfo scanner = new ResolveInfo();
        scanner.activityInfo = new ActivityInfo();
        scanner.activityInfo.packageName = "com.google.zxing.client.android";
        scanner.activityInfo.name = "com.google.zxing.client.android.CaptureActivity";
        shadowOf(app().getPackageManager()).addResolveInfoForIntent(scan, scanner);
    }

    /** The user holds a finger on a view for a while; the phone's clock moves on meanwhile. */
    public static void hold(View view, Duration time) {
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idleFor(time);
        view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 1, 1, 0));
    }

    /** A finger swipes across a view, from one x to another. */
    public static void swipe(View view, float fromX, float toX) {
        long start = SystemClock.uptimeMillis();
        float[] xs = {fromX, (fromX + toX) / 2, toX, toX};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int step = 0; step < actions.length; step++) {
            view.dispatchTouchEvent(MotionEvent.obtain(start, start + 10 * step, actions[step], xs[step], 20, 0));
        }
    }

    /** The intent of the launcher when the app's icon is tapped. */
    public static Intent icon() {
        return app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
    }

    /** Opens the app the way the launcher does when its icon is tapped. */
    public static Activity launch() {
        return open(icon());
    }

    /** Creates, starts and resumes the activity that an intent names. */
    public static Activity open(Intent intent) {
        return screen(intent).get();
    }

    /** The created, started and resumed activity that an intent names, with its lifecycle. */
    public static ActivityController<? extends Activity> screen(Intent intent) {
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            return Robolectric.buildActivity(type, intent).setup();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Ends the services that the app stopped and runs those it started, as the phone does. The app
     * stops a service before it starts it again, so stops go first.
     */
    public static void runServices() {
        for (Intent next; (next = shadowOf(app()).getNextStoppedService()) != null; ) {
            stop(next.getComponent().getClassName());
        }
        for (Intent next; (next = shadowOf(app()).getNextStartedService()) != null; ) {
            String name = next.getComponent().getClassName();
            if (!services.containsKey(name)) {
                try {
                    services.put(name, Robolectric.buildService(Class.forName(name).asSubclass(Service.class), next).create());
                } catch (ClassNotFoundException e) {
                    throw new IllegalStateException(e);
                }
            }
            services.get(name).withIntent(next).startCommand(0, 1);
        }
    }

    /** Ends the app's running services. */
    public static void stopServices() {
        for (String name : new ArrayList<>(services.keySet())) {
            stop(name);
        }
    }

    private static void stop(String name) {
        ServiceController<? extends Service> service = services.remove(name);
        if (service != null) {
            service.destroy();
        }
    }

    /** Runs the main looper until the condition holds, while background work goes on; fails after 10 s. */
    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            runServices();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("the phone waited 10 s in vain");
            }
            pause(20);
        }
    }

    /** Runs the main looper until the app's background tasks are done. */
    public static void idle() {
        ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        await(() -> tasks.getActiveCount() == 0 && tasks.getQueue().isEmpty());
    }

    /** Runs the main looper for a while, letting background work go on. */
    public static void settle(long millis) {
        long end = System.currentTimeMillis() + millis;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            runServices();
            pause(20);
        } while (System.currentTimeMillis() < end);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the phone run for a while as a phone does: its main looper runs and its clock moves with real time. */
    public static void run(long millis) {
        long start = System.currentTimeMillis();
        for (long ran = 0, now; ran < millis; ran = now) {
            pause(20);
            now = System.currentTimeMillis() - start;
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - ran));
            runServices();
            draw();
        }
    }

    /** The phone's clock moves on by a time, a frame at a time, the screen drawn at each: what scrolls settles. */
    public static void frames(Duration time) {
        for (long frame = 0; frame < time.toMillis(); frame += 16) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            draw();
        }
    }

    /** The page that a pager shows: the one it is scrolled to, or nearest to while its scroll has not settled. */
    public static View page(ViewPager pager) {
        View page = pager.getChildAt(0);
        for (int child = 1; child < pager.getChildCount(); child++) {
            if (Math.abs(pager.getChildAt(child).getLeft() - pager.getScrollX()) < Math.abs(page.getLeft() - pager.getScrollX())) {
                page = pager.getChildAt(child);
            }
        }
        return page;
    }

    /** The screen draws its windows that changed, as each frame does on a phone: scrolls that drawing drives move on. */
    private static void draw() {
        for (View window : WindowManagerGlobal.getInstance().getWindowViews()) {
            if (!window.isDirty()) {
                continue;
            }
            Picture frame = new Picture();
            window.draw(frame.beginRecording(window.getWidth(), window.getHeight()));
            frame.endRecording();
        }
    }

    private static void pause(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
