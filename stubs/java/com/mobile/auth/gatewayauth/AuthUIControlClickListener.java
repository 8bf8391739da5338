// Stand-in for the Aliyun number-auth SDK (one-key login), written for this project:
// told about clicks on the auth page (code ResultCode.CODE_USER_CANCEL or CODE_LOGIN_CLICK).
package com.mobile.auth.gatewayauth;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;

public interface AuthUIControlClickListener {
    void onClick(String code, Context context, JSONObject jsonObject);
}
