package com.veltetro.istar;

import android.app.Application;
import android.content.ComponentName;
import android.os.Looper;

import com.veltetro.istar.service.IStartService;
import com.veltetro.istar.ui.IStartActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part of a start: the stub server behind the proxy setting, bindService reaching the
 * real IStartService, the launcher activity, and the main looper run while real time passes.
 */
public final class AppHost {

    static {
        StubServer.start(Integer.getInteger("http.proxyPort", 18080));
    }

    private AppHost() {
    }

    public static void bindService() {
        Application app = RuntimeEnvironment.getApplication();
        IStartService service = Robolectric.buildService(IStartService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, IStartService.class), service.onBind(null));
    }

    public static ActivityController<IStartActivity> launch() {
        bindService();
        ActivityController<IStartActivity> controller = Robolectric.buildActivity(IStartActivity.class);
        controller.setup();
        return controller;
    }

    /** Runs the main looper for ms of real time, its clock moving with it. */
    public static void run(long ms) {
        runUntil(() -> false, ms);
    }

    /** Runs the main looper until done holds or ms of real time have passed; returns done. */
    public static boolean runUntil(BooleanSupplier done, long ms) {
        long end = System.currentTimeMillis() + ms;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        return true;
    }
}
