/*
 * Runs one Alipay payment for an order string. doPay starts a new thread because PayTask.payV2
 * returns only when the payment ends, then goes back through runOnUiThread so that deliver maps
 * resultStatus to a single callback on the UI thread. Each doPay call starts its own thread.
 */
package com.cydavel.core.pay.alipay;

import android.app.Activity;

import com.alipay.sdk.app.PayTask;

import java.util.Map;

/**
 * 支付宝支付: runs PayTask.payV2 on a background thread and answers on the UI thread.
 */
public class Alipay {

    /** 支付结果解析错误 */
    public static final int ERROR_RESULT = 1;
    /** 支付失败 */
    public static final int ERROR_PAY = 2;
    /** 网络连接错误 */
    public static final int ERROR_NETWORK = 3;

    private final Activity mActivity;
    private final String mOrderInfo;
    private final AlipayResultCallBack mCallback;

    public interface AlipayResultCallBack {
        void onSuccess();

        /** 支付处理中 */
        void onDealing();

        void onError(int error_code);

        void onCancel();
    }

    public Alipay(Activity activity, String orderInfo, AlipayResultCallBack callback) {
        this.mActivity = activity;
        this.mOrderInfo = orderInfo;
        this.mCallback = callback;
    }

    public void doPay() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The activity stays referenced until this thread finishes.
                final Map<String, String> result = new PayTask(mActivity).payV2(mOrderInfo, true);
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        deliver(result);
                    }
                });
            }
        }).start();
    }

    private void deliver(Map<String, String> result) {
        // With no callback the result is dropped.
        if (mCallback == null) {
            return;
        }
        int status;
        try {
            // A missing or non-numeric resultStatus makes parseInt throw, and the answer is
            // ERROR_RESULT.
            status = Integer.parseInt(result.get("resultStatus"));
        } catch (Exception e) {
            mCallback.onError(ERROR_RESULT);
            return;
        }
        // For example "6001" gives onCancel, "6002" gives ERROR_NETWORK, and "4000" gives
        // ERROR_PAY.
        switch (status) {
            case 9000:
                mCallback.onSuccess();
                break;
            case 8000:
                mCallback.onDealing();
                break;
            case 6001:
                mCallback.onCancel();
                break;
            case 6002:
                mCallback.onError(ERROR_NETWORK);
                break;
            default:
                // 4000 and any other failure
                mCallback.onError(ERROR_PAY);
                break;
        }
    }
}
