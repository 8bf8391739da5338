package com.cydavel.core.app;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the open activities (BaseActivity registers in onCreate and leaves in onDestroy), so a
 * root screen can be started with everything else closed.
 */
public class ActivityCollector {

    private static final List<Activity> ACTIVITIES = new ArrayList<>();

    public static void addActivity(Activity activity) {
        if (!ACTIVITIES.contains(activity)) {
            ACTIVITIES.add(activity);
        }
    }

    public static void removeActivity(Activity activity) {
        ACTIVITIES.remove(activity);
    }

    public static void finishAll() {
        for (Activity activity : new ArrayList<>(ACTIVITIES)) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        ACTIVITIES.clear();
    }

    /**
     * 启动页面并关闭其他所有页面(包括当前页面)
     */
    public static void startCleanActivity(Intent intent, Activity activity) {
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
        finishAll();
        if (!activity.isFinishing()) {
            activity.finish();
        }
    }
}
