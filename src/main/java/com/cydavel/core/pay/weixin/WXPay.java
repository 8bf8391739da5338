/*
 * WeChat payment through one shared instance. init builds the instance and registers the app id,
 * getInstance hands it out (null before init), doPay checks the fields and sends a PayReq, and the
 * result arrives later through onResp. The pending callback is the shared state: doPay stores it,
 * and answerError or onResp clears it before answering, so a callback is answered at most once.
 * Calling doPay again before an answer replaces the pending callback.
 */
package com.cydavel.core.pay.weixin;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 微信支付. The answer comes back through com.torlaVio.wxapi.WXPayEntryActivity, which hands the
 * errCode to {@link #onResp(int)}.
 */
public class WXPay {

    /** 未安装微信或微信版本过低 */
    public static final int NO_OR_LOW_WX = 1;
    /** 参数错误 */
    public static final int ERROR_PAY_PARAM = 2;
    /** 支付失败 */
    public static final int ERROR_PAY = 3;

    /**
     * Stays null until init runs.
     */
    private static WXPay mWXPay;

    private final IWXAPI mWXApi;
    private WXPayResultCallBack mCallback;

    public interface WXPayResultCallBack {
        void onSuccess();

        void onError(int error_code);

        void onCancel();
    }

    private WXPay(Context context, String wxAppId) {
        mWXApi = WXAPIFactory.createWXAPI(context.getApplicationContext(), wxAppId, true);
        mWXApi.registerApp(wxAppId);
    }

    public static void init(Context context, String wxAppId) {
        // Later init calls are ignored, even with a different app id.
        if (mWXPay == null) {
            mWXPay = new WXPay(context, wxAppId);
        }
    }

    public static WXPay getInstance() {
        return mWXPay;
    }

    public IWXAPI getWXApi() {
        return mWXApi;
    }

    /**
     * @param payParam JSON with appid, partnerid, prepayid, package, noncestr, timestamp, sign
     */
    public void doPay(String payParam, WXPayResultCallBack callback) {
        // Stored before the checks so that answerError can reach it.
        mCallback = callback;
        if (!mWXApi.isWXAppInstalled()) {
            answerError(NO_OR_LOW_WX);
            return;
        }
        PayReq req = new PayReq();
        try {
            // Any exception while reading these fields ends in ERROR_PAY_PARAM.
            JSONObject param = JSON.parseObject(payParam);
            req.appId = param.getString("appid");
            req.partnerId = param.getString("partnerid");
            req.prepayId = param.getString("prepayid");
            req.packageValue = param.getString("package");
            req.nonceStr = param.getString("noncestr");
            req.timeStamp = param.getString("timestamp");
            req.sign = param.getString("sign");
        } catch (Exception e) {
            answerError(ERROR_PAY_PARAM);
            return;
        }
        // All seven fields are required; only null or "" counts as missing, so whitespace passes.
        if (isBlank(req.appId) || isBlank(req.partnerId) || isBlank(req.prepayId) || isBlank(req.packageValue)
                || isBlank(req.nonceStr) || isBlank(req.timeStamp) || isBlank(req.sign)) {
            answerError(ERROR_PAY_PARAM);
            return;
        }
        // When sendReq returns true the callback stays pending until onResp arrives.
        if (!mWXApi.sendReq(req)) {
            answerError(ERROR_PAY);
        }
    }

    /**
     * WeChat's answer: 0 paid, -2 cancelled, anything else failed.
     */
    public void onResp(int errCode) {
        if (mCallback == null) {
            return;
        }
        // The callback is cleared before it is called, so a repeated onResp does nothing, and a
        // new doPay started from inside the callback keeps its own callback.
        WXPayResultCallBack callback = mCallback;
        mCallback = null;
        if (errCode == 0) {
            callback.onSuccess();
        } else if (errCode == -2) {
            callback.onCancel();
        } else {
            // For example errCode -1 gives ERROR_PAY.
            callback.onError(ERROR_PAY);
        }
    }

    private void answerError(int code) {
        WXPayResultCallBack callback = mCallback;
        mCallback = null;
        if (callback != null) {
            callback.onError(code);
        }
    }

    private static boolean isBlank(String s) {
        return s == null || s.isEmpty();
    }
}
