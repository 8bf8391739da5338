// Stand-in for the Alipay SDK's PayTask, written for this project. Payments can't be made here
// (no Alipay app, no network to Alipay), so every payment answers unpaid:
// resultStatus "6002", memo "网络连接出错".
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {

    private final Activity activity;

    public PayTask(Activity activity) {
        this.activity = activity;
    }

    /**
     * Blocking in the real SDK; call it off the UI thread.
     *
     * @return resultStatus, result and memo
     */
    public Map<String, String> payV2(String orderInfo, boolean showPayLoading) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", "6002");
        result.put("result", "");
        result.put("memo", "网络连接出错");
        return result;
    }
}
