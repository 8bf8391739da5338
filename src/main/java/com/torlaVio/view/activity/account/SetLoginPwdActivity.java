/*
 * Sets a login password that the user types twice. check rejects empty fields, a first entry under
 * 6 characters, or two entries that differ. It then shows the loader and hands the PyUtils.getMD5
 * result to setPWD. setPWD sends that value, together with the phone number stored in
 * CarPreferences, to RequestCenter.resetPassword. Each callback stops the loader, and only success
 * closes the screen.
 */
package com.torlaVio.view.activity.account;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.EditText;

import com.cydavel.core.http.exception.OkHttpException;
import com.cydavel.core.http.listener.DisposeDataListener;
import com.cydavel.core.http.request.RequestParams;
import com.cydavel.core.util.PyUtils;
import com.cydavel.core.util.system.ToastUtil;
import com.cydavel.core.widget.NavigationBarView;
import com.cydavel.core.widget.loader.Loader;
import com.torlaVio.R;
import com.torlaVio.base.BaseActivity;
import com.torlaVio.net.RequestCenter;
import com.torlaVio.uitl.storage.CarPreferences;
import com.torlaVio.widget.CarDialogs;

/**
 * @描述 设置登录密码
 */
public class SetLoginPwdActivity extends BaseActivity {
    private NavigationBarView set_login_pwd_bar;
    /**
     * These are the first entry and its confirmation.
     */
    private EditText set_login_pwd_et,set_login_pwd_reet;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_login_pwd);
        initView();
    }

    private void initView() {
        set_login_pwd_bar = findViewById(R.id.set_login_pwd_bar);
        set_login_pwd_bar.setTitle("设置登录密码");
        set_login_pwd_bar.setClickCallback(new NavigationBarView.ClickCallback() {
            @Override
            public void onBackClick() {
                finish();
            }

            @Override
            public void onRightClick() {

            }
        });
        set_login_pwd_et = findViewById(R.id.set_login_pwd_et);
        set_login_pwd_reet = findViewById(R.id.set_login_pwd_reet);
        findViewById(R.id.set_login_pwd_btn).setOnClickListener(new View.OnClickListener() {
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
        String pwd = set_login_pwd_et.getText().toString();
        String rePwd = set_login_pwd_reet.getText().toString();
        if (PyUtils.isEmpty(pwd) || PyUtils.isEmpty(rePwd)){
            ToastUtil.showToast(context,"密码不能为空");
            return;
        }
        // Only the first entry's length is tested. Because the equality check follows, any pair
        // that passes is the same string, so the confirmation is long enough too.
        if (pwd.length()<6){
            ToastUtil.showToast(context,"密码过短");
            return;
        }
        // Length is checked before matching, so "abc" and "abcd" report too short rather than a
        // mismatch.
        if (!pwd.equals(rePwd)){
            ToastUtil.showToast(context,"两次输入密码不一致");
            return;
        }
        Loader.showLoading(context,getApplication());
        // rePwd equals pwd at this point, so hashing either one gives the same value.
        setPWD(PyUtils.getMD5(rePwd));
    }

    /**
     * 调用接口设定登录密码
     */
    private void setPWD(String password) {
        RequestParams params = new RequestParams();
        // The account is identified by the locally stored phone number, read at send time rather
        // than entered on this screen.
        params.put("mobile",CarPreferences.getUserPhone());
        params.put("password",password);
        RequestCenter.resetPassword(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObject) {
                Loader.stopLoading();
                ToastUtil.showToast(context,"设置成功");
                finish();
            }

            @Override
            public void onFailure(OkHttpException failure) {
                Loader.stopLoading();
                // On failure both fields stay filled, so the user can retry.
                ToastUtil.showToast(context,failure.getEmsg().toString());
            }

            @Override
            public void onTokenInvald() {
                Loader.stopLoading();
                CarDialogs.showTokenInvaldDialog(context);
            }
        },params);
    }
}
