/*
 * Wraps one Tencent instance for sharing to QQ. initSDK must run before getInstance, which returns
 * null until then. shareData turns a QQShareData into a default-type share Bundle and hands it,
 * with the caller's activity and listener, to the SDK.
 */
package com.cydavel.core.share;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.tencent.connect.share.QQShare;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;

/**
 * QQ分享
 */
public class QQShareManager {

    private static QQShareManager mInstance;

    private final Tencent mTencent;

    private QQShareManager(Tencent tencent) {
        this.mTencent = tencent;
    }

    public static void initSDK(String appId, Context context) {
        // Each call replaces the instance; the application context keeps no Activity alive.
        mInstance = new QQShareManager(Tencent.createInstance(appId, context.getApplicationContext()));
    }

    public static QQShareManager getInstance() {
        return mInstance;
    }

    public void shareData(QQShareData data, Activity activity, IUiListener listener) {
        Bundle params = new Bundle();
        params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, QQShare.SHARE_TO_QQ_TYPE_DEFAULT);
        params.putString(QQShare.SHARE_TO_QQ_TITLE, data.getTitle());
        params.putString(QQShare.SHARE_TO_QQ_SUMMARY, data.getDesc());
        params.putString(QQShare.SHARE_TO_QQ_TARGET_URL, data.getUrl());
        params.putString(QQShare.SHARE_TO_QQ_IMAGE_URL, data.getImageUrl());
        params.putString(QQShare.SHARE_TO_QQ_APP_NAME, data.getName());
        // The share result is reported only to the given listener.
        mTencent.shareToQQ(activity, params, listener);
    }
}
