package com.torlaVio;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.tencent.imsdk.StandInService;
import com.torlaVio.uitl.storage.CarPreferences;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.Callable;

import server.BackendServer;

/**
 * Runs the app under Robolectric against the backend stand-in, which is started once on loopback
 * and put back to its seed data before each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    private static BackendServer backend;

    protected static BackendServer backend() {
        if (backend == null) {
            backend = BackendServer.start(0);
        }
        // each Robolectric sandbox has its own stand-in: point the app at this one
        System.setProperty("backend.url", "http://127.0.0.1:" + backend.port());
        return backend;
    }

    @Before
    public void resetAppAndBackend() {
        backend().reset();
        StandInService.reset();
        CarPreferences.removeData();
        CarPreferences.setIsFirstStart(true);
        CarPreferences.setRecommend("");
    }

    /** Runs the main looper (real time passes for timers and the network) until the condition holds. */
    protected static void waitFor(String what, Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 15000;
        try {
            while (!condition.call()) {
                if (System.currentTimeMillis() > end) {
                    fail("timed out waiting for " + what);
                }
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Waits for the app to start an activity and brings it up as the system would. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T nextActivity(final Class<T> type) {
        final Intent[] next = new Intent[1];
        waitFor("start of " + type.getSimpleName(), new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                while (intent != null && (intent.getComponent() == null || !type.getName().equals(intent.getComponent().getClassName()))) {
                    intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                }
                next[0] = intent;
                return intent != null;
            }
        });
        ActivityController<T> controller = Robolectric.buildActivity(type, next[0]);
        return controller.setup().get();
    }

    protected static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        assertNotNull(view);
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
