/*
 * The first login screen takes a phone number and chooses between password login and SMS-code
 * login. The next button requires exactly 11 characters, shows the loader and asks the server
 * whether this number has a password. A true "data" opens PasswordLoginActivity. A false or
 * missing value, or a failed request, falls through to sendSmsCode(), which requests a
 * login-template code and opens SmsCodeActivity. The number is kept in inputPhone and forwarded in
 * the "phone" extra.
 */
package com.torlaVio.view.activity.login;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.cydavel.core.http.exception.OkHttpException;
import com.cydavel.core.http.listener.DisposeDataListener;
import com.cydavel.core.http.request.RequestParams;
import com.cydavel.core.util.PyUtils;
import com.cydavel.core.util.system.ToastUtil;
import com.cydavel.core.widget.loader.Loader;
import com.torlaVio.R;
import com.torlaVio.base.BaseActivity;
import com.torlaVio.net.RequestCenter;
import com.torlaVio.view.activity.PrivacyActivity;
import com.torlaVio.view.activity.ServiceAgreementActivity;

/**
 * @description: 登录页
 */
public class PhoneLoginActivity extends BaseActivity implements View.OnClickListener {

    private TextView phone_login_close, phone_login_next;
    private EditText phone_login_et;
    /**
     * Set on each next tap and read by both request callbacks, so it must hold the validated
     * number before either request starts.
     */
    private String inputPhone;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_login);
        initView();
    }

    private void initView() {
        phone_login_close = findViewById(R.id.phone_login_close);//关闭叉号
        phone_login_close.setOnClickListener(this);
        phone_login_et = findViewById(R.id.phone_login_et);//手机号输入
        phone_login_next = findViewById(R.id.phone_login_next);//下一步
        phone_login_next.setOnClickListener(this);//下一步
        findViewById(R.id.phone_login_agreement).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //服务协议
                startActivity(new Intent(context, ServiceAgreementActivity.class));
            }
        });
        findViewById(R.id.phone_login_privacy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //隐私权政策
                startActivity(new Intent(context, PrivacyActivity.class));
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.phone_login_close:
                finish();
                break;
            case R.id.phone_login_next:
                inputPhone = phone_login_et.getText().toString();
                // Only length is checked, so any 11 characters pass, including non-digits.
                if (PyUtils.isEmpty(inputPhone) || inputPhone.length() != 11) {
                    ToastUtil.showToast(context, "手机号格式错误");
                    return;
                }
                // The loader is stopped either in the password branch or by the sendSmsCode()
                // callbacks.
                Loader.showLoading(context, getApplication());
                checkIsSetPassword();
                break;
        }
    }

    private void checkIsSetPassword() {
        RequestCenter.checkIsSetPassword(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                // Only an explicit true opens the password screen, and only that branch stops the
                // loader here, because in every other branch sendSmsCode()'s callbacks stop it.
                JSONObject object = JSONObject.parseObject(responseObj.toString());
                //判断是否返回data字段
                if (PyUtils.isEmpty(object.getString("data"))) {
                    //进行验证码登录
                    sendSmsCode();
                } else if (object.getBoolean("data")) {
                    //进入密码登录界面
                    Loader.stopLoading();
                    // This screen is not finished, so going back from the password screen returns
                    // here.
                    startActivity(new Intent(context, PasswordLoginActivity.class).putExtra("phone", inputPhone));
                } else {
                    //进行验证码登录
                    sendSmsCode();
                }

            }

            // A failed check is treated the same as "no password set" and goes on to SMS login.
            @Override
            public void onFailure(OkHttpException anError) {
                //进行验证码登录
                sendSmsCode();
            }

            @Override
            public void onTokenInvald() {

            }
        }, inputPhone);
    }

    private void sendSmsCode() {
        RequestParams params = new RequestParams();
        params.put("mobile", inputPhone);
        // The "login" template asks for a login code, as opposed to any other code type.
        params.put("template", "login");
        RequestCenter.requestsendSmsCode(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                Loader.stopLoading();
                ToastUtil.showToast(context, "验证码已发送");
                //跳转到验证码页面
                startActivity(new Intent(context, SmsCodeActivity.class).putExtra("phone", inputPhone));
            }

            @Override
            public void onFailure(OkHttpException anError) {
                Loader.stopLoading();
                ToastUtil.showToast(context, anError.getEmsg().toString());
                // The failure message is shown first in every case, and if it equals the server's
                // "already obtained a code" text, the code screen still opens so the earlier code
                // can be entered.
                if (!PyUtils.isEmpty(anError.getEmsg().toString()) && anError.getEmsg().toString().equals("您已获取过验证码！")) {
                    //跳转到验证码页面
                    startActivity(new Intent(context, SmsCodeActivity.class).putExtra("phone", inputPhone));
                }
            }

            @Override
            public void onTokenInvald() {
            }
        }, params);
    }
}
