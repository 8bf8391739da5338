/*
 * Passes each incoming intent, both on creation and on reuse, to the WXPay singleton's API
 * handler, which calls back onResp. Pay responses forward their error code to WXPay, and the
 * activity then finishes.
 */
package com.torlaVio.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.cydavel.core.pay.weixin.WXPay;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

/**
 * WeChat starts this screen with the pay result; it goes to WXPay's callback and the screen
 * closes.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handle(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes getIntent return the newest intent when the activity is reused.
        setIntent(intent);
        handle(intent);
    }

    private void handle(Intent intent) {
        WXPay wxPay = WXPay.getInstance();
        // If there is no WXPay instance, or handleIntent declines the intent, the screen closes
        // here at once; otherwise onResp is left to finish it.
        if (wxPay == null || !wxPay.getWXApi().handleIntent(intent, this)) {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq baseReq) {
    }

    @Override
    public void onResp(BaseResp baseResp) {
        // Responses of any other type only close the screen.
        if (baseResp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX && WXPay.getInstance() != null) {
            WXPay.getInstance().onResp(baseResp.errCode);
        }
        finish();
    }
}
