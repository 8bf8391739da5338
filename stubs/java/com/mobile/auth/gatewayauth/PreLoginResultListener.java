// Stand-in for the Aliyun number-auth SDK (one-key login), written for this project:
// success gets the masked number, failure gets (code, message), codes from ResultCode.
package com.mobile.auth.gatewayauth;

public interface PreLoginResultListener {
    void onTokenSuccess(String maskedNumber);

    void onTokenFailed(String code, String msg);
}
