// Stand-in for the Aliyun number-auth SDK (one-key login), written for this project:
// receives the JSON of a model.TokenRet ({"code","msg","token"}).
package com.mobile.auth.gatewayauth;

public interface TokenResultListener {
    void onTokenSuccess(String ret);

    void onTokenFailed(String ret);
}
