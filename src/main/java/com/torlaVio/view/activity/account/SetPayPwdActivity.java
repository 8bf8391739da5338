/*
 * Sets the withdrawal password with a two-entry confirmation. check requires both fields to be
 * filled, the first entry to be exactly 6 characters and both entries to be identical. It then
 * shows the loader and passes the PyUtils.getMD5 result to setPWD. Unlike the other account
 * screens, setPWD hands the single value straight to RequestCenter.setPayPwd without
 * RequestParams. Every callback stops the loader: success toasts and closes, failure toasts the
 * server message, and an invalid token shows the dialog.
 */
package com.torlaVio.view.activity.account;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.EditText;

import com.cydavel.core.http.exception.OkHttpException;
import com.cydavel.core.http.listener.DisposeDataListener;
import com.cydavel.core.util.PyUtils;
import com.cydavel.core.util.system.ToastUtil;
import com.cydavel.core.widget.NavigationBarView;
import com.cydavel.core.widget.loader.Loader;
import com.torlaVio.R;
import com.torlaVio.base.BaseActivity;
import com.torlaVio.net.RequestCenter;
import com.torlaVio.widget.CarDialogs;

/**
 * @描述 设置提现密码
 */
public class SetPayPwdActivity extends BaseActivity {
    private NavigationBarView set_pay_pwd_bar;
    private EditText set_pay_pwd_et,set_pay_pwd_reet;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_pay_pwd);
        initView();
    }

    private void initView() {
        set_pay_pwd_bar = findViewById(R.id.set_pay_pwd_bar);
        set_pay_pwd_bar.setTitle("设置提现密码");
        set_pay_pwd_bar.setClickCallback(new NavigationBarView.ClickCallback() {
            @Override
            public void onBackClick() {
                finish();
            }

            @Override
            public void onRightClick() {

            }
        });
        set_pay_pwd_et = findViewById(R.id.set_pay_pwd_et);
        set_pay_pwd_reet = findViewById(R.id.set_pay_pwd_reet);
        findViewById(R.id.set_pay_pwd_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                check();
            }
        });
    }

    /**
     * 检查密码
     */
    private void check() {
        String pwd = set_pay_pwd_et.getText().toString();
        String rePwd = set_pay_pwd_reet.getText().toString();
        if (PyUtils.isEmpty(pwd) || PyUtils.isEmpty(rePwd)){
            ToastUtil.showToast(context,"密码不能为空");
            return;
        }
        // This requires exactly 6 characters, so "12345" or "1234567" stop here. Because the check
        // runs before the match check, a 5-character pair reports the length error rather than a
        // mismatch.
        if (pwd.length()!=6){
            ToastUtil.showToast(context,"密码为6位");
            return;
        }
        if (!pwd.equals(rePwd)){
            ToastUtil.showToast(context,"两次输入密码不一致");
            return;
        }
        // The loader is shown only after all checks pass, so the returns above never leave it up.
        Loader.showLoading(context,getApplication());
        setPWD(PyUtils.getMD5(rePwd));
    }

    /**
     * 调用接口设定支付密码
     */
    private void setPWD(String payPwd) {
        // The hashed value goes as a plain argument after the listener, not wrapped in request
        // params.
        RequestCenter.setPayPwd(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObject) {
                Loader.stopLoading();
                ToastUtil.showToast(context,"设置成功");
                finish();
            }

            @Override
            public void onFailure(OkHttpException failure) {
                Loader.stopLoading();
                // On error the screen stays open with its input intact for another attempt.
                ToastUtil.showToast(context,failure.getEmsg().toString());
            }

            @Override
            public void onTokenInvald() {
                Loader.stopLoading();
                CarDialogs.showTokenInvaldDialog(context);
            }
        },payPwd);
    }
}
