/*
 * Test helpers for driving the app under Robolectric. bindService registers a real IStartService's
 * binder so the app's binding reaches it, setLocation supplies a location and the address
 * HostGeocoder answers, and launch binds the service and runs IStartActivity through setup. tap,
 * run and runUntil then move the main looper forward in step with real time, so results from
 * background threads can reach the UI. LastTestsTasksDone, a Robolectric lifecycle plugin, holds
 * each test's start until the previous test's AsyncTasks finish.
 */
package com.veltetro.istar;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;
import android.view.MotionEvent;
import android.view.View;

import com.veltetro.istar.service.IStartService;
import com.veltetro.istar.ui.IStartActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part of a start (the stub server is started by StubServerListener): bindService
 * reaching the real IStartService, the launcher activity, and the main looper run while real time passes.
 */
public final class AppHost {

    private AppHost() {
    }

    public static void bindService() {
        Application app = RuntimeEnvironment.getApplication();
        // A device's storage is there: ImageLoader keeps the splash image on it.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // create() runs the service's onCreate before its binder is taken.
        IStartService service = Robolectric.buildService(IStartService.class).create().get();
        // Any bindService for this component name in the app is answered with this binder.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, IStartService.class), service.onBind(null));
    }

    /** The device's place: a last known location and the Geocoder's address for it. */
    public static void setLocation(double lat, double lon, String province, String city, String district) {
        Application app = RuntimeEnvironment.getApplication();
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lon);
        // Stamped with the current time, so the fix reads as a recent location.
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix);
        Address address = new Address(Locale.CHINA);
        address.setAdminArea(province);
        address.setLocality(city);
        address.setSubLocality(district);
        address.setLatitude(lat);
        address.setLongitude(lon);
        // Stored statically, so it stays the answer of every Geocoder until the next setLocation.
        HostGeocoder.addresses = Collections.singletonList(address);
    }

    /** The host's geocoder: every Geocoder answers the address of the place set last. */
    @Implements(Geocoder.class)
    public static class HostGeocoder {
        static List<Address> addresses = Collections.emptyList();

        @Implementation
        protected List<Address> getFromLocation(double lat, double lon, int max) {
            // lat, lon and max are ignored; the same list comes back for any point.
            return addresses;
        }
    }

    public static ActivityController<IStartActivity> launch() {
        bindService();
        // The host resets the application's receivers between tests, not this singleton's.
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
        ActivityController<IStartActivity> controller = Robolectric.buildActivity(IStartActivity.class);
        // setup() runs create, start, postCreate and resume and makes the activity visible, so its
        // views are attached and laid out on return.
        controller.setup();
        return controller;
    }

    /**
     * Before each test's environment: the last test's AsyncTasks (its requests still in flight) finish
     * first, so that none posts its result into the next test's start.
     */
    public static class LastTestsTasksDone implements TestEnvironmentLifecyclePlugin {
        @Override
        public void onSetupApplicationState() {
            // AsyncTask's shared pool; the cast relies on it being a ThreadPoolExecutor.
            ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
            long end = System.currentTimeMillis() + 20000;
            try {
                // Polls every 20 ms for up to 20 seconds; past that the next test starts anyway,
                // with tasks possibly still running.
                while ((pool.getActiveCount() > 0 || !pool.getQueue().isEmpty()) && System.currentTimeMillis() < end) {
                    Thread.sleep(20);
                }
            } catch (InterruptedException e) {
                // Restores the interrupt flag and stops waiting.
                Thread.currentThread().interrupt();
            }
        }
    }

    /** A finger's tap on the middle of the view, now. */
    public static void tap(View view) {
        tap(view, SystemClock.uptimeMillis());
    }

    /**
     * A finger's tap on the middle of the view at downTime, sent to its window's decor view as
     * Android delivers touches; then the main looper runs what is due.
     */
    public static void tap(View view, long downTime) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // getLocationInWindow gives the view's top-left in window coordinates, so adding half the
        // size aims at the centre in the decor view's coordinates.
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        View decor = view.getRootView();
        decor.dispatchTouchEvent(MotionEvent.obtain(downTime, downTime, MotionEvent.ACTION_DOWN, x, y, 0));
        // The up follows the down by 50 ms at the same point, well inside the long-press timeout,
        // so it counts as a click.
        decor.dispatchTouchEvent(MotionEvent.obtain(downTime, downTime + 50, MotionEvent.ACTION_UP, x, y, 0));
        // Runs the click and whatever it posts for now, without moving the clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper for ms of real time, its clock moving with it. */
    public static void run(long ms) {
        // A condition that never holds makes runUntil wait out the whole time; its false result is
        // dropped.
        runUntil(() -> false, ms);
    }

    /** Runs the main looper until done holds or ms of real time have passed; returns done. */
    public static boolean runUntil(BooleanSupplier done, long ms) {
        long end = System.currentTimeMillis() + ms;
        // done is checked first, so a condition already true returns true without sleeping or
        // running the looper.
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            try {
                // 20 ms of wall time, then the looper clock moves the same 20 ms so delayed
                // messages fall due as on a device; run(300) makes about 15 such steps.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                // On interrupt the flag is restored and the wait ends as not done.
                return false;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        return true;
    }
}
