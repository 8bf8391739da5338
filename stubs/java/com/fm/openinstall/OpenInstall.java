// Stand-in for the OpenInstall SDK, written for this project; no attribution server here.
// Install data: the system property openinstall.data (a JSON string such as {"invitCode":"123"};
// unset means no data), channel from its "channel" key. Wake-up data: the query parameters of the
// intent's Uri as a JSON object of strings (channel from the "channel" parameter); an intent
// without a Uri answers onWakeUpFinish(null, error). Answers are posted to the main thread.
package com.fm.openinstall;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.fm.openinstall.listener.AppInstallAdapter;
import com.fm.openinstall.listener.AppWakeUpAdapter;
import com.fm.openinstall.model.AppData;
import com.fm.openinstall.model.Error;

public class OpenInstall {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static void init(Context context) {
        // nothing to set up: no app key or server is checked
    }

    public static void getInstall(final AppInstallAdapter adapter) {
        final String data = System.getProperty("openinstall.data", "").trim();
        String channel = "";
        try {
            JSONObject json = data.isEmpty() ? null : JSON.parseObject(data);
            if (json != null && json.getString("channel") != null) {
                channel = json.getString("channel");
            }
        } catch (RuntimeException e) {
            // not JSON: handed over as it is
        }
        final AppData appData = new AppData(channel, data);
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                adapter.onInstall(appData);
            }
        });
    }

    public static void getWakeUp(Intent intent, final AppWakeUpAdapter adapter) {
        if (adapter == null) {
            return;
        }
        final Uri uri = intent == null ? null : intent.getData();
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                if (uri == null || uri.isOpaque()) {
                    adapter.onWakeUpFinish(null, new Error(-1, "no wake-up link in the intent"));
                    return;
                }
                JSONObject params = new JSONObject(true);
                for (String name : uri.getQueryParameterNames()) {
                    params.put(name, uri.getQueryParameter(name));
                }
                adapter.onWakeUp(new AppData(params.getString("channel"), params.isEmpty() ? "" : params.toJSONString()));
            }
        });
    }
}
