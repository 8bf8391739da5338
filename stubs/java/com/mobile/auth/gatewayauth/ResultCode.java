// Stand-in for the Aliyun number-auth SDK (one-key login), written for this project:
// the codes the stand-in puts into its TokenRet answers.
package com.mobile.auth.gatewayauth;

public final class ResultCode {
    public static final String CODE_SUCCESS = "600000";            // token handed back
    public static final String CODE_START_AUTHPAGE_SUCCESS = "600001"; // auth page shown
    public static final String CODE_NO_SIM = "600007";
    public static final String CODE_NO_MOBILE_NETWORK = "600008";
    public static final String CODE_NO_NUMBER = "600011";          // no onekey.mobile setting
    public static final String CODE_USER_CANCEL = "700000";        // back on the auth page
    public static final String CODE_LOGIN_CLICK = "700002";        // login button clicked

    private ResultCode() {
    }
}
