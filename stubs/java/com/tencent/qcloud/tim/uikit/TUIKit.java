// Stand-in for TUIKit's entry class (TUIKit 4.x), written for this project. init records the
// application context; login signs a user in to the in-memory IM service (StandInService) and
// succeeds for any non-empty id (the userSig is not checked). Callbacks run on the main looper.
// Error codes: 6013 TUIKit not initialised, 6017 empty user id, 6200 service unreachable
// (StandInService.setReachable(false)).
package com.tencent.qcloud.tim.uikit;

import android.content.Context;

import com.tencent.imsdk.StandInService;
import com.tencent.qcloud.tim.uikit.base.IUIKitCallBack;
import com.tencent.qcloud.tim.uikit.config.TUIKitConfigs;

public class TUIKit {
    private static Context sAppContext;
    private static int sSdkAppId;

    public static void init(Context context, int sdkAppId, TUIKitConfigs configs) {
        Context app = context.getApplicationContext();
        sAppContext = app != null ? app : context;
        sSdkAppId = sdkAppId;
    }

    public static Context getAppContext() {
        return sAppContext;
    }

    public static void login(final String userId, String userSig, final IUIKitCallBack callBack) {
        final int code;
        final String desc;
        if (sAppContext == null) {
            code = 6013;
            desc = "TUIKit 未初始化";
        } else if (userId == null || userId.length() == 0) {
            code = 6017;
            desc = "userId 为空";
        } else if (!StandInService.isReachable()) {
            code = 6200;
            desc = "网络不可用";
        } else {
            code = 0;
            desc = null;
            StandInService.login(userId);
        }
        StandInService.post(new Runnable() {
            @Override
            public void run() {
                if (code == 0) {
                    callBack.onSuccess(null);
                } else {
                    callBack.onError("TUIKit", code, desc);
                }
            }
        });
    }
}
