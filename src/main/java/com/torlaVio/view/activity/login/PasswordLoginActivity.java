/*
 * Signs a driver in with the phone number from the "phone" extra and a typed password, then logs
 * the same account into the Tencent IM UIKit and opens the home screen. Tapping login checks the
 * field, shows the loader and calls login(), which posts device details and the MD5 of the
 * password. Its success handler stores the returned token and profile fields in CarPreferences and
 * then calls loginIM(). loginIM() builds its IM identifier from the stored user ID, so it must run
 * after those writes, and uploadIMImage() then pushes the stored nickname and head image. The
 * loader stays up across this whole chain and is stopped where a request fails or the chain
 * reaches the home screen.
 */
package com.torlaVio.view.activity.login;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.fastjson.JSONObject;
import com.cydavel.core.app.ActivityCollector;
import com.cydavel.core.http.exception.OkHttpException;
import com.cydavel.core.http.listener.DisposeDataListener;
import com.cydavel.core.http.request.RequestParams;
import com.cydavel.core.util.PyUtils;
import com.cydavel.core.util.system.PhoneSystemUtil;
import com.cydavel.core.util.system.ToastUtil;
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

import java.util.HashMap;

/**
 * @description: 密码登录
 */
public class PasswordLoginActivity extends BaseActivity implements View.OnClickListener {

    /**
     * password is read from the field on each login tap; phone comes from the launching intent and
     * is never edited here.
     */
    private String password, phone;
    private ImageView password_state;
    private EditText password_et;
    /**
     * true while the field masks its text; each tap on password_state flips it together with the
     * input type and icon.
     */
    private boolean isHidden = true;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_password);
        initView();
    }

    private void initView() {
        // Nothing checks this value; whatever the caller put in the extra is sent as the mobile
        // parameter.
        phone = getIntent().getStringExtra("phone");

        findViewById(R.id.password_return).setOnClickListener(this);//返回
        password_et = findViewById(R.id.password_et);//密码输入框
        password_state = findViewById(R.id.password_state);//密码开关
        password_state.setOnClickListener(this);
        findViewById(R.id.password_forget).setOnClickListener(this);//忘记密码
        findViewById(R.id.password_login).setOnClickListener(this);//登录按钮
        findViewById(R.id.password_login_agreement).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(context, ServiceAgreementActivity.class));
            }
        });
        findViewById(R.id.password_login_privacy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(context, PrivacyActivity.class));
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.password_return:
                finish();
                break;
            case R.id.password_forget:
                startActivity(new Intent(context, CheckSmsCodeActivity.class));
                break;
            case R.id.password_state:
                if (isHidden) {//隐藏状态
                    // Makes the characters visible and swaps the icon to the hidden-state
                    // drawable, so the next tap masks them again.
                    password_et.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    password_state.setImageDrawable(getResources().getDrawable(R.drawable.button_password_hidden));
                    isHidden = false;
                } else {//显示状态
                    password_et.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    password_state.setImageDrawable(getResources().getDrawable(R.drawable.button_password_show));
                    isHidden = true;
                }
                // Changing the input type can move the cursor, so it is put back at the end of the
                // current text.
                password_et.setSelection(password_et.getText().length());
                break;
            case R.id.password_login:
                password = password_et.getText().toString();
                // Only emptiness is rejected here; there is no length rule on this screen.
                if (PyUtils.isEmpty(password)) {
                    ToastUtil.showToast(context, "密码格式错误");
                    return;
                }
                // The loader is dismissed by whichever callback ends the login chain.
                Loader.showLoading(context, getApplication());
                login();
                break;
        }
    }

    private void login() {
        String version;
        // If the package lookup throws for any reason, version falls back to "1.0.0", so the
        // request always carries a version.
        try {
            PackageManager manager = getPackageManager();
            PackageInfo info;
            info = manager.getPackageInfo(getPackageName(), 0);
            version = info.versionName;
        } catch (Exception e) {
            e.printStackTrace();
            version = "1.0.0";
        }

        RequestParams params = new RequestParams();
        params.put("mobile", phone);
        params.put("mobileAppVersion", version);
        // Brand and model are joined by a comma, e.g. brand B and model M give "B,M".
        params.put("mobileBrandDevice", PhoneSystemUtil.getDeviceBrand() + "," + PhoneSystemUtil.getSystemModel());
        params.put("mobileSystem", "android");
        params.put("mobileSystemVersion", PhoneSystemUtil.getSystemVersion());
        // Only the MD5 digest of the password is sent; ResetPasswordActivity hashes a new password
        // the same way, so the two values line up.
        params.put("password", PyUtils.getMD5(password));
        // The JPush registration ID is sent so the server can link push delivery to this device.
        params.put("regId", JPushInterface.getRegistrationID(getApplication()));

        RequestCenter.passwordLogin(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                JSONObject object = JSONObject.parseObject(responseObj.toString());
                // When "data" is missing or empty, the loader stops, a toast is shown and nothing
                // is stored or logged into.
                if (PyUtils.isEmpty(object.getString("data"))) {
                    Loader.stopLoading();
                    ToastUtil.showToast(context, "token null");
                    return;
                }
                // Token and driverId are always written; driverId becomes part of the IM
                // identifier in loginIM().
                CarPreferences.setToken(object.getJSONObject("data").getString("token"));
                CarPreferences.setUserID(object.getJSONObject("data").getString("driverId"));

                // fastjson's getIntValue yields 0 when auditStatus is absent, so 0 is stored in
                // that case.
                CarPreferences.setDriverAudit(object.getJSONObject("data").getIntValue("auditStatus"));
                // The optional profile fields are written only when non-empty, so an empty value
                // leaves the previously stored one in place.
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
                // Clears the stored recommender id on every password login.
                CarPreferences.setRecommend("");//重置推荐人id

                // The loader is still showing; the IM callbacks stop it.
                loginIM();
            }

            @Override
            public void onFailure(OkHttpException anError) {
                Loader.stopLoading();
                // Shows the error message carried by the failure.
                ToastUtil.showToast(context, anError.getEmsg().toString());
            }

            @Override
            public void onTokenInvald() {
            }
        }, params);
    }

    /**
     * 登录即时通信
     */
    private void loginIM() {
        // The identifier is "d_" plus the stored driver ID, e.g. driverId 42 gives "d_42", and the
        // signature is generated from that same identifier.
        String identifier = "d_" + CarPreferences.getUserID();
        TUIKit.login(identifier, GenerateTestUserSig.genTestUserSig(identifier), new IUIKitCallBack() {
            @Override
            public void onSuccess(Object data) {
                Log.e(TAG, "login  onSuccess。。。。。");
                uploadIMImage();
            }

            @Override
            public void onError(String module, int errCode, String errMsg) {
                Log.e(TAG, "login  onError。。。。。" + errCode + "....." + errMsg);
                // An IM login error still goes to HomeActivity, just like the success path; it
                // only skips the profile upload.
                Loader.stopLoading();
                ActivityCollector.startCleanActivity(new Intent(context, HomeActivity.class), context);
            }
        });
    }

    private void uploadIMImage() {
        HashMap<String, Object> profileMap = new HashMap<>();
        // An empty nickname is replaced with a placeholder nickname, while the head image is only
        // sent when one is stored.
        if (PyUtils.isEmpty(CarPreferences.getNikeName())) {//姓名不能为空
            profileMap.put("Tag_Profile_IM_Nick", "未设置昵称");
        } else {
            profileMap.put("Tag_Profile_IM_Nick", CarPreferences.getNikeName());
        }
        if (!PyUtils.isEmpty(CarPreferences.getHeadImage())) {//头像可以为空
            profileMap.put("Tag_Profile_IM_Image", CarPreferences.getHeadImage());
        }
        // Both callbacks do the same thing, so a failed profile update still stops the loader and
        // opens HomeActivity.
        TIMFriendshipManager.getInstance().modifySelfProfile(profileMap, new TIMCallBack() {
            @Override
            public void onError(int i, String s) {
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
}
