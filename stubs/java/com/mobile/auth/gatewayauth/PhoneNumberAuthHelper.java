// Stand-in for the Aliyun number-auth SDK's PhoneNumberAuthHelper (one-key login), written for
// this project. There is no carrier gateway here: the "SIM number" is the system property
// onekey.mobile (e.g. -Donekey.mobile=13800001234). One-key login works only with that property
// set, a ready SIM and an active mobile network; the token handed back is "onekey:<mobile>",
// the form the backend stand-in accepts at /v4/login/onekey. Otherwise every call answers failure.
// getLoginToken shows LoginAuthActivity (declare it in the manifest). Answers are posted to the
// main thread, as JSON of model.TokenRet, and are dropped once the Activity given to getInstance
// is finishing (it has already moved on).
package com.mobile.auth.gatewayauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.mobile.auth.gatewayauth.model.TokenRet;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class PhoneNumberAuthHelper {
    private static PhoneNumberAuthHelper instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private WeakReference<Context> owner;
    private TokenResultListener listener;
    private AuthUIControlClickListener uiClickListener;
    AuthUIConfig uiConfig = new AuthUIConfig.Builder().create();
    final List<AuthRegisterXmlConfig> xmlConfigs = new ArrayList<>();
    WeakReference<Activity> authPage;

    private PhoneNumberAuthHelper() {
    }

    public static synchronized PhoneNumberAuthHelper getInstance(Context context, TokenResultListener listener) {
        if (instance == null) {
            instance = new PhoneNumberAuthHelper();
        }
        instance.owner = new WeakReference<>(context);
        instance.listener = listener;
        return instance;
    }

    static PhoneNumberAuthHelper current() {
        return instance;
    }

    public void setAuthSDKInfo(String key) {
        // no licence check here
    }

    /**
     * The flag is ignored and this stub writes no SDK log, whereas the real helper turns its own
     * logging on or off with it.
     */
    public void setLoggerEnable(boolean enable) {
    }

    public void setAuthListener(TokenResultListener listener) {
        this.listener = listener;
    }

    public void setUIClickListener(AuthUIControlClickListener listener) {
        uiClickListener = listener;
    }

    public void setAuthUIConfig(AuthUIConfig config) {
        uiConfig = config;
    }

    public void addAuthRegisterXmlConfig(AuthRegisterXmlConfig config) {
        xmlConfigs.add(config);
    }

    public void removeAuthRegisterXmlConfig() {
        xmlConfigs.clear();
    }

    public void removeAuthRegisterViewConfig() {
        // no view configs are kept: the app registers none
    }

    public boolean checkEnvAvailable() {
        return envError() == null;
    }

    /**
     * The timeout is not used: the answer is posted at once from envError, while the real SDK
     * gives up on the pre-fetch once the timeout has passed.
     */
    public void accelerateLoginPage(int timeout, final PreLoginResultListener preListener) {
        final String[] error = envError();
        post(new Runnable() {
            @Override
            public void run() {
                if (error == null) {
                    preListener.onTokenSuccess(maskedNumber());
                } else {
                    preListener.onTokenFailed(error[0], error[1]);
                }
            }
        });
    }

    /**
     * The timeout is ignored here too; a failing environment is answered straight away and the
     * page opens without any time limit, unlike the real SDK, which fails the request when the
     * timeout runs out.
     */
    public void getLoginToken(Context context, int timeout) {
        String[] error = envError();
        if (error != null) {
            answer(false, new TokenRet(error[0], error[1], null));
            return;
        }
        Intent intent = new Intent(context, LoginAuthActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public void quitLoginPage() {
        Activity page = authPage == null ? null : authPage.get();
        if (page != null) {
            page.finish();
        }
        authPage = null;
    }

    static String mobile() {
        return System.getProperty("onekey.mobile", "").trim();
    }

    static String maskedNumber() {
        String m = mobile();
        return m.length() < 7 ? m : m.substring(0, 3) + "****" + m.substring(m.length() - 4);
    }

    /** null when one-key login can work, else {code, message}. */
    private String[] envError() {
        Context context = owner == null ? null : owner.get();
        if (mobile().isEmpty() || context == null) {
            return new String[]{ResultCode.CODE_NO_NUMBER, "无法获取本机号码"};
        }
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm == null || tm.getSimState() != TelephonyManager.SIM_STATE_READY) {
            return new String[]{ResultCode.CODE_NO_SIM, "未检测到SIM卡"};
        }
        NetworkInfo info = null;
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            info = cm == null ? null : cm.getActiveNetworkInfo();
        } catch (SecurityException e) {
            // no ACCESS_NETWORK_STATE: treated as no mobile network
        }
        if (info == null || !info.isConnected() || info.getType() != ConnectivityManager.TYPE_MOBILE) {
            return new String[]{ResultCode.CODE_NO_MOBILE_NETWORK, "移动网络未开启"};
        }
        return null;
    }

    /** Called by LoginAuthActivity. */
    void onPageShown(Activity page) {
        authPage = new WeakReference<>(page);
        answer(true, new TokenRet(ResultCode.CODE_START_AUTHPAGE_SUCCESS, "唤起授权页成功", null));
    }

    void onLoginClick(Activity page) {
        click(ResultCode.CODE_LOGIN_CLICK, page);
        String[] error = envError();
        if (error == null) {
            answer(true, new TokenRet(ResultCode.CODE_SUCCESS, "获取token成功", "onekey:" + mobile()));
        } else {
            answer(false, new TokenRet(error[0], error[1], null));
        }
    }

    void onCancel(Activity page) {
        authPage = null;
        click(ResultCode.CODE_USER_CANCEL, page);
        answer(false, new TokenRet(ResultCode.CODE_USER_CANCEL, "用户取消登录", null));
    }

    boolean ownerGone() {
        Context context = owner == null ? null : owner.get();
        return context == null || (context instanceof Activity && ((Activity) context).isFinishing());
    }

    private void click(String code, Context context) {
        if (uiClickListener != null) {
            uiClickListener.onClick(code, context, new JSONObject());
        }
    }

    private void answer(final boolean success, TokenRet ret) {
        final String json = JSON.toJSONString(ret);
        post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                if (success) {
                    listener.onTokenSuccess(json);
                } else {
                    listener.onTokenFailed(json);
                }
            }
        });
    }

    private void post(final Runnable answer) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!ownerGone()) {
                    answer.run();
                }
            }
        });
    }
}
