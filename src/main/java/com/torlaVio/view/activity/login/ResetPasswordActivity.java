/*
 * Lets the user set a new password for the phone number passed in the "phone" extra. The screen
 * shows the number partly masked and toggles the password field between hidden and visible. On
 * confirm it requires a non-empty entry of at least six characters, then sends its MD5 digest with
 * the number to RequestCenter.resetPassword. Success closes the screen, failure shows the server
 * message, and an invalid-token response shows the token dialog.
 */
package com.torlaVio.view.activity.login;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.cydavel.core.http.exception.OkHttpException;
import com.cydavel.core.http.listener.DisposeDataListener;
import com.cydavel.core.http.request.RequestParams;
import com.cydavel.core.util.PyUtils;
import com.cydavel.core.util.system.ToastUtil;
import com.cydavel.core.widget.loader.Loader;
import com.torlaVio.R;
import com.torlaVio.base.BaseActivity;
import com.torlaVio.net.RequestCenter;
import com.torlaVio.widget.CarDialogs;

/**
 * @description: 设置新密码
 */
public class ResetPasswordActivity extends BaseActivity implements View.OnClickListener {

    private TextView reset_password_phone;
    private EditText reset_password_et;
    private String phone, smsCode;
    private ImageView reset_password_state;
    /**
     * true while the field masks its text; flipped on each tap of reset_password_state together
     * with the input type and icon.
     */
    private boolean isHidden = true;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_password);
        initView();
    }

    private void initView() {
        phone = getIntent().getStringExtra("phone");
        smsCode = getIntent().getStringExtra("smsCode");

        findViewById(R.id.reset_password_return).setOnClickListener(this);//返回
        reset_password_phone = findViewById(R.id.reset_password_phone);
        // Expects a non-null phone of at least seven characters, otherwise substring throws; e.g.
        // 13812345678 keeps the first three and last four digits and shows "138****5678".
        String temp = phone.substring(0, 3) + "****" + phone.substring(7);
        String tempStr = "请为你的账号" + temp + "设置密码";
        reset_password_phone.setText(tempStr);
        reset_password_et = findViewById(R.id.reset_password_et);//密码
        reset_password_state = findViewById(R.id.reset_password_state);//密码开关
        reset_password_state.setOnClickListener(this);
        findViewById(R.id.reset_password_sure).setOnClickListener(this);//确认
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.reset_password_return:
                finish();
                break;
            case R.id.reset_password_state:
                if (isHidden) {//隐藏状态
                    reset_password_et.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    reset_password_state.setImageDrawable(getResources().getDrawable(R.drawable.button_password_hidden));
                    isHidden = false;
                } else {//显示状态
                    reset_password_et.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    reset_password_state.setImageDrawable(getResources().getDrawable(R.drawable.button_password_show));
                    isHidden = true;
                }
                // Changing the input type can move the cursor, so it is put back at the end of the
                // text.
                reset_password_et.setSelection(reset_password_et.getText().length());
                break;
            case R.id.reset_password_sure:
                check();
                break;
        }
    }

    private void check() {
        String pwd = reset_password_et.getText().toString();
        if (PyUtils.isEmpty(pwd)) {
            ToastUtil.showToast(context, "密码不能为空");
            return;
        }
        // Length counts characters, so "abc12" (5) is rejected and "abc123" (6) is accepted.
        if (pwd.length() < 6) {
            ToastUtil.showToast(context, "密码过短");
            return;
        }
        Loader.showLoading(context, getApplication());
        // The loader is shown before hashing and is stopped by each of setPWD()'s callbacks.
        setPWD(PyUtils.getMD5(pwd));
    }

    private void setPWD(String md5) {
        RequestParams params = new RequestParams();
        params.put("mobile", phone);
        params.put("password", md5);
        RequestCenter.resetPassword(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                Loader.stopLoading();
                ToastUtil.showToast(context, "设置成功");
                // Closing returns to the previous screen once the server accepts the new password.
                finish();

            }

            @Override
            public void onFailure(OkHttpException anError) {
                Loader.stopLoading();
                ToastUtil.showToast(context, anError.getEmsg().toString());
            }

            @Override
            public void onTokenInvald() {
                // The loader is stopped before the token dialog is shown, so the dialog is not
                // left behind the loading indicator.
                Loader.stopLoading();
                CarDialogs.showTokenInvaldDialog(context);
            }
        }, params);
    }
}
