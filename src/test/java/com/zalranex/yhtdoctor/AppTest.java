package com.zalranex.yhtdoctor;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.zalranex.yhtdoctor.utils.SPUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import backend.Backend;

/** Base of the app's tests: a fresh backend replacement per test with the app pointed at it (backend.base). */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected Backend backend;
    protected Application app;

    @Before
    public void startBackend() {
        backend = Backend.start(0);
        System.setProperty("backend.base", backend.base());
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void stopBackend() throws Exception {
        // requests still under way answer inside this test, not during the next test's set-up
        java.lang.reflect.Field f = org.xutils.http.HttpManager.class.getDeclaredField("EXEC");
        f.setAccessible(true);
        java.util.concurrent.ThreadPoolExecutor http = (java.util.concurrent.ThreadPoolExecutor) f.get(null);
        for (int i = 0; i < 400 && http.getActiveCount() > 0; i++) Thread.sleep(5);
        shadowOf(Looper.getMainLooper()).idle();
        // this test's windows close with it: timers still running (the SMS countdowns) then touch no window
        android.view.WindowManagerGlobal windows = android.view.WindowManagerGlobal.getInstance();
        for (String name : windows.getViewRootNames()) windows.removeView(windows.getRootView(name), true);
        backend.stop();
        System.clearProperty("backend.base");
    }

    /** Saves what LoginActivity saves for the seeded account uid. */
    protected void login(String uid) {
        JsonObject a = row("accounts", "uid", uid);
        SPUtils.put(app, "uid", uid);
        SPUtils.put(app, "phone", a.get("phone").getAsString());
        SPUtils.put(app, "is_serviceuser", a.get("is_serviceuser").getAsString());
    }

    protected JsonObject row(String table, String key, String value) {
        synchronized (backend) { // the backend changes its tables under its own lock
            for (JsonObject o : backend.table(table)) if (value.equals(o.get(key).getAsString())) return o;
        }
        throw new AssertionError(table + " has no " + key + "=" + value);
    }

    /** Runs the main looper (and the clock) until done holds, while the HTTP threads answer; fails after 2000 steps (50 s of the looper's clock, at least 10 s). */
    protected static void await(BooleanSupplier done) {
        for (int i = 0; i < 2000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
            try { Thread.sleep(5); } catch (InterruptedException e) { throw new AssertionError(e); }
        }
        assertTrue("condition not reached", done.getAsBoolean());
    }

    /** Every visible text under v, one per line. */
    protected static String texts(View v) {
        if (v.getVisibility() != View.VISIBLE) return "";
        StringBuilder b = new StringBuilder();
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) b.append(((TextView) v).getText()).append('\n');
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) b.append(texts(((ViewGroup) v).getChildAt(i)));
        return b.toString();
    }
}
