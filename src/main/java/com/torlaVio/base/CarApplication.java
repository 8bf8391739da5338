/*
 * Application that stores itself in a static field for code without a Context, then starts the
 * chat UI kit, OpenInstall and JPush.
 */
package com.torlaVio.base;

import android.app.Application;

import com.fm.openinstall.OpenInstall;
import com.tencent.qcloud.tim.uikit.TUIKit;
import com.tencent.qcloud.tim.uikit.config.TUIKitConfigs;
import com.torlaVio.uitl.signature.GenerateTestUserSig;

import cn.jpush.android.api.JPushInterface;

public class CarApplication extends Application {

    private static CarApplication instance;

    public static CarApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before the SDK inits; getInstance returns null until this runs.
        instance = this;
        TUIKit.init(this, GenerateTestUserSig.SDKAPPID, TUIKitConfigs.getConfigs());
        OpenInstall.init(this);
        JPushInterface.init(this);
    }
}
