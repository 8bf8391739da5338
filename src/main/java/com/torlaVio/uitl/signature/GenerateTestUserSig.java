package com.torlaVio.uitl.signature;

import android.util.Base64;

import com.alibaba.fastjson.JSONObject;

import java.nio.charset.Charset;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * 本地生成即时通信的 UserSig（测试用：密钥在客户端，正式环境应由服务端下发）。
 * The sig is the Base64 of a small JSON holding the user id, SDK app id, time, expiry and an
 * HMAC-SHA256 over those fields with the secret key.
 */
public class GenerateTestUserSig {

    //即时通信应用的 SDKAppID
    public static final int SDKAPPID = 1400000000;

    //签名有效期：7天（秒）
    private static final int EXPIRETIME = 7 * 24 * 60 * 60;

    //签名密钥（占位）
    private static final String SECRETKEY = "YOUR_IM_SECRET_KEY";

    public static String genTestUserSig(String userId) {
        long time = System.currentTimeMillis() / 1000;
        String content = "TLS.identifier:" + userId + "\n"
                + "TLS.sdkappid:" + SDKAPPID + "\n"
                + "TLS.time:" + time + "\n"
                + "TLS.expire:" + EXPIRETIME + "\n";
        Charset utf8 = Charset.forName("UTF-8");
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(SECRETKEY.getBytes(utf8), "HmacSHA256"));
            String sig = Base64.encodeToString(mac.doFinal(content.getBytes(utf8)), Base64.NO_WRAP);
            JSONObject json = new JSONObject(true);
            json.put("TLS.ver", "2.0");
            json.put("TLS.identifier", userId);
            json.put("TLS.sdkappid", SDKAPPID);
            json.put("TLS.time", time);
            json.put("TLS.expire", EXPIRETIME);
            json.put("TLS.sig", sig);
            return Base64.encodeToString(json.toJSONString().getBytes(utf8), Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
}
