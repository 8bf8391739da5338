/*
 * Handles the SMS-code step of phone login: the number arrives as the "phone" extra, and a
 * 60-second countdown locks the resend label. The login button submits the code with device
 * details. On success the driver's fields are saved to CarPreferences, and loginIM signs into
 * TUIKit. uploadIMImage then pushes the nickname and avatar before HomeActivity is opened. The
 * loading dialog shown on a click stays up through this chain and is stopped by whichever callback
 * ends it. mTimer and mCount are shared by initTimer, onTimer and onDestroy.
 */
package com.torlaVio.view.activity.login;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.fastjson.JSONObject;
import com.cydavel.core.app.ActivityCollector;
import com.cydavel.core.http.exception.OkHttpException;
import com.cydavel.core.http.listener.DisposeDataListener;
import com.cydavel.core.http.request.RequestParams;
import com.cydavel.core.util.PyUtils;
import com.cydavel.core.util.system.PhoneSystemUtil;
import com.cydavel.core.util.system.ToastUtil;
import com.cydavel.core.util.timer.BaseTimerTask;
import com.cydavel.core.util.timer.ITimerListener;
import com.cydavel.core.widget.loader.Loader;
import com.torlaVio.R;
import com.torlaVio.base.BaseActivity;
import com.torlaVio.net.RequestCenter;
import com.torlaVio.uitl.signature.GenerateTestUserSig;
import com.torlaVio.uitl.storage.CarPreferences;
import com.torlaVio.view.activity.HomeActivity;
import com.torlaVio.view.activity.PrivacyActivity;
import com.torlaVio.view.activity.ServiceAgreementActivity;
import com.tencent.imsdk.TIMCallBack;
import com.tencent.imsdk.TIMFriendshipManager;
import com.tencent.qcloud.tim.uikit.TUIKit;
import com.tencent.qcloud.tim.uikit.base.IUIKitCallBack;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Timer;

/**
 * 验证码登录页面
 */
public class SmsCodeActivity extends BaseActivity implements ITimerListener, View.OnClickListener {

    /**
     * Read from the input field just before login() runs, then sent as the "code" parameter.
     */
    private String smsCode;
    /**
     * Taken from the "phone" extra; used for the masked tip and as "mobile" in both requests.
     */
    private String phoneNum;
    private TextView sms_code_phone;
    private EditText sms_code_et;
    private TextView sms_code_time;
    /**
     * Non-null only while a countdown runs; onTimer nulls it when the count runs out, and
     * onDestroy cancels it if still running.
     */
    private Timer mTimer = null;
    /**
     * Seconds left to display; put back to 60 once it drops below zero.
     */
    private int mCount = 60;

    /**
     * Disables the resend label, then schedules a BaseTimerTask with this activity as its
     * listener: first tick at once, then one per second. Runs from onCreate and again after a
     * successful resend.
     */
    private void initTimer() {
        sms_code_time.setEnabled(false);
        sms_code_time.setClickable(false);
        mTimer = new Timer();
        //最后将类放入到timer中
        BaseTimerTask task = new BaseTimerTask(this);
        //1000ms执行一次run方法
        mTimer.schedule(task, 0, 1000);
    }

    /**
     * TimerTask work runs on the Timer's own thread, so the label is updated through
     * runOnUiThread.
     */
    @Override
    public void onTimer() {
        if (sms_code_time != null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The text shows the count before it is decremented. Ticks show 60, 59 … 0;
                    // after showing 0 the count becomes -1, the timer stops, the label is
                    // re-enabled and the count is reset. That makes about 61 ticks in all.
                    sms_code_time.setText(MessageFormat.format("重新发送 ({0}s) ", mCount));
                    mCount--;
                    if (mCount < 0) {
                        mTimer.cancel();
                        mTimer = null;
                        sms_code_time.setEnabled(true);
                        sms_code_time.setClickable(true);
                        sms_code_time.setText("重新发送");
                        mCount = 60;
                    }
                }
            });
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sms_code);
        initView();
        initTimer();
    }

    private void initView() {
        // The masking below needs a number at least 7 characters long, because substring(7) throws
        // on anything shorter. Example: "12345678901" becomes "123****8901".
        phoneNum = getIntent().getStringExtra("phone");
        findViewById(R.id.sms_code_return).setOnClickListener(this);
        sms_code_phone = findViewById(R.id.sms_code_phone);
        String tip = "验证码已通过短信发送至: " + phoneNum.substring(0, 3) + "****" + phoneNum.substring(7);
        sms_code_phone.setText(tip);
        sms_code_et = findViewById(R.id.sms_code_et);
        sms_code_time = findViewById(R.id.sms_code_time);
        sms_code_time.setOnClickListener(this);
        findViewById(R.id.sms_code_login).setOnClickListener(this);
        findViewById(R.id.phone_login_agreement).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(context, ServiceAgreementActivity.class));
            }
        });
        findViewById(R.id.phone_login_privacy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(context, PrivacyActivity.class));
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.sms_code_return:
                finish();
                break;
            case R.id.sms_code_time:
                // The loader is stopped in both the success and failure callbacks of sendSmsCode.
                Loader.showLoading(context, getApplication());
                sendSmsCode();
                break;
            case R.id.sms_code_login:
                smsCode = sms_code_et.getText().toString();
                // Only emptiness is checked here; the code's length and characters are left to the
                // server.
                if (PyUtils.isEmpty(smsCode)) {
                    ToastUtil.showToast(context, "验证码格式错误");
                    return;
                }
                Loader.showLoading(context, getApplication());
                login();
                break;
        }
    }

    /**
     * 发送验证码接口
     */
    private void sendSmsCode() {
        RequestParams params = new RequestParams();
        params.put("mobile", phoneNum);
        params.put("template", "login");
        RequestCenter.requestsendSmsCode(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                Loader.stopLoading();
                ToastUtil.showToast(context, "验证码已发送");
                // The countdown restarts only after the server accepts the send; on failure the
                // label stays enabled for another try.
                initTimer();
            }

            @Override
            public void onFailure(OkHttpException reasonObj) {
                Loader.stopLoading();
                ToastUtil.showToast(context, reasonObj.getEmsg().toString());
            }

            @Override
            public void onTokenInvald() {
            }
        }, params);
    }

    /**
     * 接口验证码登录接口
     */
    private void login() {
        PackageManager pm;
        // Kept as the value sent if the package lookup throws.
        String version = "1.0.0";
        try {
            pm = getPackageManager();
            PackageInfo info = pm.getPackageInfo(getPackageName(), 0);
            version = info.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }

        RequestParams params = new RequestParams();
        params.put("code", smsCode);
        params.put("mobile", phoneNum);
        // The stored referral code; it is cleared after a successful login, so it is sent with at
        // most one login.
        params.put("inviteCode", CarPreferences.getRecommend());
        params.put("mobileAppVersion", version);
        // Brand and model joined with a comma.
        params.put("mobileBrandDevice", PhoneSystemUtil.getDeviceBrand() + "," + PhoneSystemUtil.getSystemModel());
        params.put("mobileSystem", "android");
        params.put("mobileSystemVersion", PhoneSystemUtil.getSystemVersion());
        // The JPush registration ID of this install.
        params.put("regId", JPushInterface.getRegistrationID(getApplication()));
        RequestCenter.smsCodeLogin(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                // An empty "data" ends the flow with a toast. Otherwise token, driverId and
                // auditStatus are always stored. The optional fields are stored only when
                // non-empty, so an empty value never overwrites one already saved.
                JSONObject object = JSONObject.parseObject(responseObj.toString());
                if (PyUtils.isEmpty(object.getString("data"))) {
                    Loader.stopLoading();
                    ToastUtil.showToast(context, "token null");
                    return;
                }
                CarPreferences.setToken(object.getJSONObject("data").getString("token"));
                CarPreferences.setUserID(object.getJSONObject("data").getString("driverId"));
                CarPreferences.setDriverAudit(object.getJSONObject("data").getIntValue("auditStatus"));
                if (!PyUtils.isEmpty(object.getJSONObject("data").getString("headImageUrl")))
                    CarPreferences.setHeadImage(object.getJSONObject("data").getString("headImageUrl"));
                if (!PyUtils.isEmpty(object.getJSONObject("data").getString("driverName")))
                    CarPreferences.setUserName(object.getJSONObject("data").getString("driverName"));
                if (!PyUtils.isEmpty(object.getJSONObject("data").getString("driverMobile")))
                    CarPreferences.setUserPhone(object.getJSONObject("data").getString("driverMobile"));
                if (!PyUtils.isEmpty(object.getJSONObject("data").getString("inviteCode")))
                    CarPreferences.setInvitCode(object.getJSONObject("data").getString("inviteCode"));
                if (!PyUtils.isEmpty(object.getJSONObject("data").getString("nickname")))
                    CarPreferences.setNikeName(object.getJSONObject("data").getString("nickname"));
                CarPreferences.setRecommend("");
                // The loader is still showing; the IM steps stop it.
                loginIM();
            }

            @Override
            public void onFailure(OkHttpException reasonObj) {
                Loader.stopLoading();
                ToastUtil.showToast(context, reasonObj.getEmsg().toString());
            }

            @Override
            public void onTokenInvald() {
            }
        }, params);
    }

    /**
     * IM登录
     */
    private void loginIM() {
        // The IM identifier is "d_" plus the driverId just stored. Its signature is generated on
        // the device by GenerateTestUserSig.
        final String identify = "d_" + CarPreferences.getUserID();
        TUIKit.login(identify, GenerateTestUserSig.genTestUserSig(identify), new IUIKitCallBack() {

            @Override
            public void onSuccess(Object data) {
                uploadIMImage();
            }

            @Override
            public void onError(String module, int errCode, String errMsg) {
                // An IM login failure does not block the app: the loader stops and HomeActivity
                // opens anyway.
                Loader.stopLoading();
                ActivityCollector.startCleanActivity(new Intent(context, HomeActivity.class), context);
            }
        });
    }

    /**
     * 上传头像和昵称到IM
     */
    private void uploadIMImage() {
        // The nickname is always sent, falling back to "未设置昵称" when none is stored; the image is
        // sent only if one is stored.
        HashMap<String, Object> profileMap = new HashMap<>();
        if (PyUtils.isEmpty(CarPreferences.getNikeName())) {
            profileMap.put("Tag_Profile_IM_Nick", "未设置昵称");
        } else {
            profileMap.put("Tag_Profile_IM_Nick", CarPreferences.getNikeName());
        }
        if (!PyUtils.isEmpty(CarPreferences.getHeadImage())) {
            profileMap.put("Tag_Profile_IM_Image", CarPreferences.getHeadImage());
        }

        // Both outcomes stop the loader and open HomeActivity, so a failed profile update does not
        // hold up login.
        TIMFriendshipManager.getInstance().modifySelfProfile(profileMap, new TIMCallBack() {

            @Override
            public void onError(int code, String desc) {
                Loader.stopLoading();
                ActivityCollector.startCleanActivity(new Intent(context, HomeActivity.class), context);
            }

            @Override
            public void onSuccess() {
                Loader.stopLoading();
                ActivityCollector.startCleanActivity(new Intent(context, HomeActivity.class), context);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the ticks so they no longer reach a destroyed activity's views.
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }
}
