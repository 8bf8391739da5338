/*
 * Lets a signed-in user change the login password. initView wires the back button to close the
 * screen and the submit button to check. check reads both fields and rejects empty input or a new
 * password under 6 characters. It then shows the loader and passes both values through
 * PyUtils.getMD5 to modifyPassword. modifyPassword posts them through
 * RequestCenter.modifyLoginPwd, and every callback stops the loader before it toasts, closes the
 * screen or shows the token dialog.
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
import com.torlaVio.widget.CarDialogs;

/**
 * @描述 修改登录密码
 */
public class ModLoginPwdActivity extends BaseActivity {
    private NavigationBarView mod_login_pwd_bar;
    private EditText mod_old_et,mod_new_et;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mod_login_pwd);
        // initView has to run after setContentView, because it looks up views in that layout.
        initView();
    }

    private void initView() {
        mod_login_pwd_bar = findViewById(R.id.mod_login_pwd_bar);
        mod_login_pwd_bar.setTitle("修改密码");
        mod_login_pwd_bar.setClickCallback(new NavigationBarView.ClickCallback() {
            @Override
            public void onBackClick() {
                finish();
            }

            @Override
            public void onRightClick() {

            }
        });

        mod_old_et = findViewById(R.id.mod_old_et);
        mod_new_et = findViewById(R.id.mod_new_et);
        findViewById(R.id.mod_login_pwd_btn).setOnClickListener(new View.OnClickListener() {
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
        String oldPwd = mod_old_et.getText().toString();
        String newPwd = mod_new_et.getText().toString();
        // Emptiness is tested before length, so a blank new password gets the empty-field message
        // rather than the too-short one.
        if (PyUtils.isEmpty(oldPwd) || PyUtils.isEmpty(newPwd)){
            ToastUtil.showToast(context,"密码不能为空");
            return;
        }
        // Only the new password has a minimum: "abc12" (5 chars) is rejected and "abc123" passes,
        // while the old one may be any non-empty length.
        if (newPwd.length()<6){
            ToastUtil.showToast(context,"新密码过短");
            return;
        }
        // The loader appears only after validation passes, so the early returns never leave it
        // spinning.
        Loader.showLoading(context,getApplication());
        // The new value goes first, matching modifyPassword's (new, old) parameter order.
        modifyPassword(PyUtils.getMD5(newPwd),PyUtils.getMD5(oldPwd));
    }

    /**
     * 调用接口修改登录密码
     */
    private void modifyPassword(String newPassword,String oldPassword) {
        RequestParams params = new RequestParams();
        params.put("newPassword",newPassword);
        params.put("oldPassword",oldPassword);
        RequestCenter.modifyLoginPwd(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObject) {
                Loader.stopLoading();
                ToastUtil.showToast(context,"修改成功");
                finish();
            }

            @Override
            public void onFailure(OkHttpException failure) {
                // On failure the screen stays open with the typed text, so the user can correct it
                // and resubmit.
                Loader.stopLoading();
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
