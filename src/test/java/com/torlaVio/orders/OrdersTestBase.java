/*
 * Gives the order tests their shared steps on top of AppTestBase. login writes a seed driver's
 * session into CarPreferences. find and shownList walk view trees. clickRow, awaitList and started
 * poll through await until the lists or intents under test show up. Lists are matched to orders by
 * reading the adapter's "datas" JSONArray through reflection, so rows are found by order code
 * rather than by position.
 */
package com.torlaVio.orders;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.torlaVio.AppTestBase;
import com.torlaVio.uitl.storage.CarPreferences;
import com.torlaVio.view.activity.waybill.OrderListActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.function.Predicate;

/** Shared steps of the order tests: log a seed driver in, wait with the clock moving, find rows. */
abstract class OrdersTestBase extends AppTestBase {

    /** Seed driver 1380000000n, certified. */
    static void login(int n) {
        // The seed number n is appended to fixed prefixes. With n = 1 the token ends in "…1" and
        // the user id is "10001", the driverId that appears in share links. Only a one-digit n
        // yields these formats.
        CarPreferences.setIsFirstStart(false);
        CarPreferences.setToken("seed-token-1380000000" + n);
        CarPreferences.setUserID("1000" + n);
        CarPreferences.setUserName("张伟");
        CarPreferences.setInvitCode("ZW8A01");
        // Audit level 2 is the one that passes the certification checks in the tests. Tests that
        // need another level set it after login.
        CarPreferences.setDriverAudit(2);
    }

    /**
     * Searches depth-first in pre-order and returns the first view that matches, which may be the
     * root itself, or null if none does. For a view that is not a ViewGroup, the loop condition
     * fails at once.
     */
    static View find(View root, Predicate<View> wanted) {
        if (wanted.test(root)) {
            return root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = find(((ViewGroup) root).getChildAt(i), wanted);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Waits for rows in a list and clicks view id of the row whose data has the order code. */
    static void clickRow(final RecyclerView list, String orderCode, int id) {
        // The check waits for both adapter items and laid-out children, because holders cannot be
        // found before the first layout.
        await("rows", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter().getItemCount() > 0 && list.getChildCount() > 0;
            }
        });
        JSONArray rows = ReflectionHelpers.getField(list.getAdapter(), "datas");
        int at = -1;
        // The loop does not break, so if the code appears more than once the last matching row is
        // clicked.
        for (int i = 0; i < rows.size(); i++) {
            if (orderCode.equals(rows.getJSONObject(i).getString("orderCode"))) {
                at = i;
            }
        }
        if (at < 0) {
            throw new AssertionError(orderCode + " not in " + rows);
        }
        // Scrolling brings an off-screen row into layout. The 50 ms idle moves the main looper
        // clock so the scroll is laid out before its holder is looked up.
        list.scrollToPosition(at);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        final int pos = at;
        await("row " + orderCode, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.findViewHolderForAdapterPosition(pos) != null;
            }
        });
        list.findViewHolderForAdapterPosition(at).itemView.findViewById(id).performClick();
        // Idling after the click runs whatever the click posted, such as starting the next
        // activity.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The next intent the app started for that class, without bringing the activity up. */
    static Intent started(final Class<?> type) {
        // A one-element array carries the match out of the anonymous Callable, which cannot assign
        // a local.
        final Intent[] next = new Intent[1];
        await("start of " + type.getSimpleName(), new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Intent intent;
                // The started-activity queue is drained up to the first intent for the class.
                // Intents skipped on the way, including implicit ones with no component, are
                // consumed and cannot be read later.
                do {
                    intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                } while (intent != null && (intent.getComponent() == null || !type.getName().equals(intent.getComponent().getClassName())));
                next[0] = intent;
                return intent != null;
            }
        });
        return next[0];
    }

    /** My orders at a tab, as the Me tab's shortcuts open it. */
    static OrderListActivity orderList(int index) {
        return Robolectric.buildActivity(OrderListActivity.class, new Intent().putExtra("index", index)).setup().get();
    }

    /** Waits for the shown list with that id to have rows. */
    static RecyclerView awaitList(final Activity activity, final int id) {
        final RecyclerView[] list = new RecyclerView[1];
        await("a list with rows", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The list is looked up again on each poll, because switching tabs can put a
                // different view under the same id.
                list[0] = shownList(activity.getWindow().getDecorView(), id);
                return list[0] != null && list[0].getAdapter().getItemCount() > 0;
            }
        });
        return list[0];
    }

    /**
     * Hidden subtrees are skipped, so only a shown view with the id is returned. A shown view with
     * that id must be a RecyclerView, or the cast fails.
     */
    static RecyclerView shownList(View root, int id) {
        if (root.getId() == id && root.isShown()) {
            return (RecyclerView) root;
        }
        if (root instanceof ViewGroup && root.isShown()) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                RecyclerView found = shownList(((ViewGroup) root).getChildAt(i), id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * The return type is inferred at the call site, so a view that is not a TextView fails with
     * ClassCastException there.
     */
    static TextView text(Activity activity, int id) {
        return activity.findViewById(id);
    }
}
