/*
 * Runs a polling loop on the main looper every 50 ms of real time, deriving a screen key from the
 * top activity's class and the identity of any showing dialog. A changed key restarts a settle
 * timer. Once the key has held for 1.5 s, the screen is saved once and the next pending tap is
 * tried. Permission requests and in-app activity starts are served between polls.
 */
package com.torlaVio;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;

import com.torlaVio.uitl.storage.CarPreferences;
import com.torlaVio.view.activity.StartActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Deque;

/**
 * The start (README): Robolectric as the app's host. It launches the launcher activity, runs the
 * looper, brings up each activity the app starts, answers the system's permission requests with
 * "allow", and saves a PNG of each screen it reaches under target/screens/. It taps only the view ids
 * given in -Dtaps, in order, each once a settled screen shows it, as the user would. It ends when
 * the screen has stayed the same for 6 s with no tap left to make, or after a minute. Not a test: run it with -Dtest=AppStart.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart extends AppTestBase {

    private final File dir = new File(System.getProperty("screens", "target/screens"));
    /**
     * Counts saved screens for the two-digit prefix of their file names, so the files sort in the
     * order the screens were reached.
     */
    private int shots;

    @Test
    public void start() throws Exception {
        dir.mkdirs();
        // With -Dtoken, the session is written to the preferences before launch, so the app starts
        // with a stored token and first start turned off.
        if (System.getProperty("token") != null) {
            CarPreferences.setIsFirstStart(false);
            CarPreferences.setToken(System.getProperty("token"));
            CarPreferences.setUserID(System.getProperty("userId", ""));
        }
        Deque<String> taps = new ArrayDeque<>();
        if (!System.getProperty("taps", "").isEmpty()) {
            taps.addAll(Arrays.asList(System.getProperty("taps").split(",")));
        }
        Activity top = Robolectric.buildActivity(StartActivity.class).setup().get();
        String shown = null;
        // The shadow keeps returning the last request, so remembering it means each request is
        // answered only once.
        ShadowActivity.PermissionsRequest answered = null;
        long changed = System.currentTimeMillis();
        long end = changed + 60000;
        // changed is when the key last changed, or 0 once that screen has been saved. settled is
        // when the last saved screen first appeared.
        long settled = changed;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            // Real sleep lets network threads and timers move on between looper runs.
            Thread.sleep(50);
            ShadowActivity.PermissionsRequest request = shadowOf(top).getLastRequestedPermission();
            if (request != null && request != answered) {
                answered = request;
                shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
                int[] results = new int[request.requestedPermissions.length];
                Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
                top.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
            }
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            // Only activities from the app's own package are built; other intents, such as
            // requests for system screens, are just logged.
            if (next != null && next.getComponent() != null
                    && next.getComponent().getPackageName().equals(RuntimeEnvironment.getApplication().getPackageName())) {
                Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                top = Robolectric.buildActivity(type, next).setup().get();
            } else if (next != null) {
                System.out.println("The app asked the system for: " + next);
            }
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && !dialog.isShowing()) {
                dialog = null;
            }
            // identityHashCode tells two dialogs apart even over the same activity, so a second
            // dialog counts as a new screen.
            String screen = top.getClass().getSimpleName() + (dialog == null ? "" : "+dialog" + System.identityHashCode(dialog));
            if (!screen.equals(shown)) {
                shown = screen;
                changed = System.currentTimeMillis();
                continue;
            }
            if (System.currentTimeMillis() - changed < 1500) {
                continue;
            }
            // This saves once per settled screen. For example, if the key changed at 10.0 s, the
            // save happens on the first pass at or after 11.5 s, and changed then becomes 0.
            if (changed > 0) {
                save(top, dialog);
                settled = changed;
                changed = 0;
            }
            if (!taps.isEmpty() && tap(top, dialog, taps.peek())) {
                taps.poll();
                // Clearing shown makes the next pass treat the screen as new, so the result of the
                // tap is saved after it settles even if the key stays the same.
                shown = null;
            } else if (System.currentTimeMillis() - settled > 6000) {
                break;
            }
        }
    }

    /** Taps the view if the screen holds it; false while it doesn't (yet). */
    private boolean tap(Activity top, Dialog dialog, String idName) {
        int id = RuntimeEnvironment.getApplication().getResources().getIdentifier(idName, "id", "com.torlaVio");
        // A showing dialog is searched before the activity.
        View view = dialog == null ? null : dialog.findViewById(id);
        if (view == null) {
            view = top.findViewById(id);
        }
        if (view == null || !view.isShown()) {
            return false;
        }
        System.out.println("Tap " + idName);
        view.performClick();
        return true;
    }

    private void save(Activity top, Dialog dialog) throws Exception {
        View root = top.getWindow().getDecorView();
        // Bitmap.createBitmap rejects zero sizes, so a window that has not been laid out still
        // yields a 1 by 1 image.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);
        if (dialog != null) {
            View window = dialog.getWindow().getDecorView();
            // A translucent black layer dims the activity beneath the dialog.
            canvas.drawColor(Color.argb(120, 0, 0, 0));
            int gravity = dialog.getWindow().getAttributes().gravity & Gravity.VERTICAL_GRAVITY_MASK;
            // For example, a 1920 px bitmap and an 800 px window place the dialog at y 1120 for
            // BOTTOM, at 0 for TOP, and at 560 otherwise.
            float y = gravity == Gravity.BOTTOM ? bitmap.getHeight() - window.getHeight()
                    : gravity == Gravity.TOP ? 0 : (bitmap.getHeight() - window.getHeight()) / 2f;
            canvas.save();
            canvas.translate((bitmap.getWidth() - window.getWidth()) / 2f, y);
            window.draw(canvas);
            canvas.restore();
        }
        // For example, the third shot taken over a dialog is saved as 03-HomeActivity-dialog.png.
        File file = new File(dir, String.format("%02d-%s%s.png", ++shots, top.getClass().getSimpleName(), dialog == null ? "" : "-dialog"));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen: " + file);
    }
}
