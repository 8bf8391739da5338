/*
 * Handles app-link launches: it shows the splash layout with its timer hidden, waits two seconds,
 * then asks OpenInstall for the wake-up data in the intent and routes the user. A stored token
 * leads to HomeActivity. Without one, hasSimCard and isMobile choose between LoginActivity and
 * PhoneLoginActivity, after saving any invitation code found in the data. An intent that arrives
 * while the activity exists is queried at once in onNewIntent.
 */
package com.torlaVio.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.fm.openinstall.OpenInstall;
import com.fm.openinstall.listener.AppWakeUpAdapter;
import com.fm.openinstall.model.AppData;
import com.cydavel.core.app.ActivityCollector;
import com.cydavel.core.util.PyUtils;
import com.torlaVio.R;
import com.torlaVio.base.BaseActivity;
import com.torlaVio.uitl.storage.CarPreferences;
import com.torlaVio.view.activity.login.LoginActivity;
import com.torlaVio.view.activity.login.PhoneLoginActivity;

public class SchemeActivity extends BaseActivity {

    private TextView start_timer;
    /** Holds the two-second wait, dropped in onDestroy so it never runs for a closed screen. */
    private Handler handler = new Handler();
    /**
     * Both callbacks end in navigation: onWakeUp routes on its data, and onWakeUpFinish falls back
     * to jumpActivity.
     */
    AppWakeUpAdapter wakeUpAdapter = new AppWakeUpAdapter() {
        @Override
        public void onWakeUpFinish(AppData appData, com.fm.openinstall.model.Error error) {
            super.onWakeUpFinish(appData, error);
            jumpActivity();
        }

        @Override
        public void onWakeUp(AppData appData) {
            //获取渠道data
            appData.getChannel();
            /*
             * 获取自定义数据，邀请码场景下为 json
             * */
            String bindData = appData.getData();
            if (!PyUtils.isEmpty(bindData)) {
                Log.e(TAG, "bindData = " + bindData);
                // 动态邀请码
                if (TextUtils.isEmpty(CarPreferences.getToken())) {
                    // The data is parsed as JSON only when the raw string contains "invitCode";
                    // other payloads route on without storing a recommender.
                    if (bindData.indexOf("invitCode")!=-1){
                        JSONObject jsonObject = JSONObject.parseObject(bindData);
                        CarPreferences.setRecommend(jsonObject.getString("invitCode"));//储存推荐人ID
                    }


                    if (hasSimCard(context) && isMobile(context)) {
                        ActivityCollector.startCleanActivity(new Intent(context, LoginActivity.class), context);
                    } else {
                        ActivityCollector.startCleanActivity(new Intent(context, PhoneLoginActivity.class), context);
                    }
                } else {
                    // With a stored token the wake-up data is not used, and the user goes straight
                    // to HomeActivity.
                    ActivityCollector.startCleanActivity(new Intent(context, HomeActivity.class), context);
                }

            } else {
                jumpActivity();
            }
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);

        initView();
    }

    private void initView() {
        start_timer = findViewById(R.id.start_timer);
        start_timer.setVisibility(View.GONE);

        // The two-second delay keeps the splash layout visible before the wake-up query runs and
        // navigation follows.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                OpenInstall.getWakeUp(getIntent(), wakeUpAdapter);
            }
        }, 2000);

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        OpenInstall.getWakeUp(intent, wakeUpAdapter);
    }

    private void jumpActivity() {
        if (TextUtils.isEmpty(CarPreferences.getToken())) {
            if (hasSimCard(context) && isMobile(context)) {
                ActivityCollector.startCleanActivity(new Intent(context, LoginActivity.class), context);
            } else {
                ActivityCollector.startCleanActivity(new Intent(context, PhoneLoginActivity.class), context);
            }
        } else {
            ActivityCollector.startCleanActivity(new Intent(context, HomeActivity.class), context);
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.removeCallbacksAndMessages(null);
        wakeUpAdapter = null;
    }
}
