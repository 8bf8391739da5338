package com.torlaVio.money;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.torlaVio.AppTestBase;
import com.torlaVio.R;
import com.torlaVio.uitl.storage.CarPreferences;
import com.torlaVio.view.activity.HomeActivity;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;


import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import java.util.concurrent.Callable;

/** What the money tests share: a seed driver on the Me tab, waiting with the clock moving, rows, dialogs. */
abstract class MoneyTestBase extends AppTestBase {

    /** Seed driver 1380000000n logged in, on the Me tab once its profile has loaded. */
    static HomeActivity me(int n) {
        CarPreferences.setIsFirstStart(false);
        CarPreferences.setToken("seed-token-1380000000" + n);
        CarPreferences.setUserID("1000" + n);
        final HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        click(home, R.id.home_tab_me);
        awaitShown(home, R.id.fg_me_content_layout);
        return home;
    }

    static void awaitToast(final String text) {
        await("toast " + text, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    /** The texts of the list's rows at view id, once it shows count rows. */
    static String[] rows(final RecyclerView list, final int count, int id) {
        await(count + " rows", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.isShown() && list.getAdapter().getItemCount() == count;
            }
        });
        String[] out = new String[count];
        for (int i = 0; i < count; i++) {
            out[i] = ((TextView) row(list, i).findViewById(id)).getText().toString();
        }
        return out;
    }

    /** The row at position, scrolled into view. */
    static View row(final RecyclerView list, final int position) {
        list.scrollToPosition(position);
        await("row " + position, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.findViewHolderForAdapterPosition(position) != null;
            }
        });
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static void clickRow(RecyclerView list, int position, int id) {
        row(list, position).findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Calls the backend stand-in directly as driver 1380000000n (setting up state the way the app would). */
    static void post(int n, String path, String... form) throws Exception {
        FormBody.Builder body = new FormBody.Builder();
        for (int i = 0; i < form.length; i += 2) {
            body.add(form[i], form[i + 1]);
        }
        new OkHttpClient().newCall(new Request.Builder().url("http://127.0.0.1:" + backend().port() + path)
                .header("token", "seed-token-1380000000" + n).post(body.build()).build()).execute().close();
    }

    /** Hands the finished activity's result back to the one that started it, as the system does. */
    static void returnResult(Activity caller, Activity finished) {
        shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    static TextView text(Activity activity, int id) {
        return activity.findViewById(id);
    }
}
