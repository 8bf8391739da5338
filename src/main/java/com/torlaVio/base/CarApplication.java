package com.torlaVio.base;

import android.app.Application;

import com.fm.openinstall.OpenInstall;
import com.tencent.qcloud.tim.uikit.TUIKit;
import com.tencent.qcloud.tim.uikit.config.TUIKitConfigs;

import cn.jpush.android.api.JPushInterface;

public class CarApplication extends Application {

    /** 腾讯云IM SDKAppID */
    public static final int IM_SDK_APP_ID = 1400000000;

    private static CarApplication instance;

    public static CarApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        TUIKit.init(this, IM_SDK_APP_ID, TUIKitConfigs.getConfigs());
        OpenInstall.init(this);
        JPushInterface.init(this);
    }
}
