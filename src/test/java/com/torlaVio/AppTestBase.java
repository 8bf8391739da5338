package com.torlaVio;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.cydavel.core.http.CommonOkHttpClient;
import com.tencent.imsdk.StandInService;
import com.torlaVio.uitl.storage.CarPreferences;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;

import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;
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
        CarPreferences.setStoreTip(true);
    }

    /**
     * The app's statics outlive a test: its requests still in flight are answered now, not in the
     * next test, and what it left showing is closed, as the end of its process would.
     */
    @After
    public void closeDialogs() throws Exception {
        do {
            answered();
            shadowOf(Looper.getMainLooper()).idle();
        } while (dispatcher().runningCallsCount() > 0);
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }
    }

    private static Dispatcher dispatcher() throws Exception {
        Field client = CommonOkHttpClient.class.getDeclaredField("CLIENT");
        client.setAccessible(true);
        return ((OkHttpClient) client.get(null)).dispatcher();
    }

    /** Waits until the app's requests are answered; the answers then wait on the main looper. */
    protected static void answered() throws Exception {
        Dispatcher dispatcher = dispatcher();
        for (long end = System.currentTimeMillis() + 15000; dispatcher.runningCallsCount() > 0 && System.currentTimeMillis() < end; ) {
            Thread.sleep(5);
        }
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

    /** waitFor, with the main looper's clock moving on (delayed posts, layout frames). */
    protected static void await(String what, final Callable<Boolean> condition) {
        waitFor(what, new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                return condition.call();
            }
        });
    }

    protected static void awaitText(final TextView view, final String text) {
        await("\"" + text + "\"", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return view.getText().toString().equals(text);
            }
        });
    }

    protected static void awaitShown(final Activity activity, final int id) {
        await("view shown", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                View v = activity.findViewById(id);
                return v != null && v.isShown();
            }
        });
    }

    /** The first view under root whose text is the given text. */
    protected static View findText(View root, String text) {
        if (root instanceof TextView && ((TextView) root).getText().toString().equals(text)) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = findText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    protected static Dialog dialogWith(final String text) {
        await("a dialog with \"" + text + "\"", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Dialog d = ShadowDialog.getLatestDialog();
                return d != null && d.isShowing() && findText(d.getWindow().getDecorView(), text) != null;
            }
        });
        return ShadowDialog.getLatestDialog();
    }

    protected static void clickText(Dialog dialog, String text) {
        View v = findText(dialog.getWindow().getDecorView(), text);
        assertNotNull(text, v);
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Waits until the latest toast reads text. */
    protected static void waitForToast(final String text) {
        waitFor("toast " + text, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }
}
