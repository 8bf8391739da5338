/*
 * Sends ready-made WeChat share requests. Build it with a context, call register before share, and
 * call unregister when done. When WeChat is not installed, share shows a toast and sends nothing.
 */
package com.cydavel.core.share;

import android.content.Context;

import com.cydavel.core.util.system.ToastUtil;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 微信分享
 */
public class WXShareManager {

    public static final String WX_APP_ID = "YOUR_WECHAT_APP_ID";

    private final Context mContext;
    private final IWXAPI mWXApi;

    public WXShareManager(Context context) {
        this.mContext = context;
        this.mWXApi = WXAPIFactory.createWXAPI(context.getApplicationContext(), WX_APP_ID, true);
    }

    public void register() {
        mWXApi.registerApp(WX_APP_ID);
    }

    public void share(SendMessageToWX.Req req) {
        if (!mWXApi.isWXAppInstalled()) {
            ToastUtil.showToast(mContext, "您还未安装微信客户端");
            return;
        }
        // The boolean from sendReq is not checked, so a refused request gives the caller no
        // answer.
        mWXApi.sendReq(req);
    }

    public void unregister() {
        mWXApi.unregisterApp();
    }
}
