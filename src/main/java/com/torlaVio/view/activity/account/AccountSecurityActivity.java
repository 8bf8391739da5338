/*
 * Entry screen for account security with two rows, one for the login password and one for the
 * payment password. Tapping a row shows the loader and asks the server whether that password has
 * already been set. The answer decides whether the set screen or the modify screen opens. Every
 * callback stops the loader; a failure shows the server's message, and an invalid token shows the
 * token dialog.
 */
package com.torlaVio.view.activity.account;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.cydavel.core.http.exception.OkHttpException;
import com.cydavel.core.http.listener.DisposeDataListener;
import com.cydavel.core.util.PyUtils;
import com.cydavel.core.util.system.ToastUtil;
import com.cydavel.core.widget.NavigationBarView;
import com.cydavel.core.widget.loader.Loader;
import com.torlaVio.R;
import com.torlaVio.base.BaseActivity;
import com.torlaVio.net.RequestCenter;
import com.torlaVio.uitl.storage.CarPreferences;
import com.torlaVio.widget.CarDialogs;

public class AccountSecurityActivity extends BaseActivity implements View.OnClickListener {
    private NavigationBarView account_securit_bar;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_securit);
        initView();
    }

    private void initView() {
        account_securit_bar = findViewById(R.id.account_securit_bar);
        account_securit_bar.setTitle("账户安全");
        account_securit_bar.setClickCallback(new NavigationBarView.ClickCallback() {
            @Override
            public void onBackClick() {
                finish();
            }

            @Override
            public void onRightClick() {

            }

        });

        // Both rows share onClick, which tells them apart by view id.
        findViewById(R.id.account_securit_login_pwd).setOnClickListener(this);
        findViewById(R.id.account_securit_pay_pwd).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.account_securit_login_pwd://设置或修改登录密码
                // The loader is shown before the request, and each of the three callbacks below
                // stops it, so no path leaves it running.
                Loader.showLoading(context, getApplication());
                checkIsSetPassword();
                break;
            case R.id.account_securit_pay_pwd://设置或修改支付密码
                Loader.showLoading(context, getApplication());
                checkSetPayPwd();
                break;
        }
    }

    //检查是否设置登录密码
    private void checkIsSetPassword(){
        // The stored user phone is passed as the request argument; the response is parsed as JSON
        // and only its data field is read.
        RequestCenter.checkIsSetPassword(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                JSONObject object = JSONObject.parseObject(responseObj.toString());
                Loader.stopLoading();
                //返回数据为空，跳转设置页面
                if (PyUtils.isEmpty(object.getString("data"))){
                    startActivity(new Intent(context, SetLoginPwdActivity.class));
                }else{
                    if (object.getBoolean("data")) {
                        startActivity(new Intent(context, ModLoginPwdActivity.class));
                    } else {
                        startActivity(new Intent(context, SetLoginPwdActivity.class));
                    }
                }
            }

            @Override
            public void onFailure(OkHttpException failuer) {
                Loader.stopLoading();
                // The error text comes from the exception's getEmsg value and is shown as a toast.
                ToastUtil.showToast(context,failuer.getEmsg().toString());
            }

            @Override
            public void onTokenInvald() {
                Loader.stopLoading();
                // The token-invalid path does not open either password screen; it stops the loader
                // and shows the shared token dialog instead.
                CarDialogs.showTokenInvaldDialog(context);
            }
        }, CarPreferences.getUserPhone());
    }

    //检查是否设置支付密码
    private void checkSetPayPwd(){
        // Unlike the login check, this request takes no phone argument, and data is read directly
        // as a boolean: true opens ModPayPwdActivity, and false or empty opens SetPayPwdActivity.
        RequestCenter.checkSetPayPwd(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                JSONObject object = JSONObject.parseObject(responseObj.toString());
                Loader.stopLoading();
                if (object.getBooleanValue("data")) {
                    startActivity(new Intent(context, ModPayPwdActivity.class));
                } else {
                    startActivity(new Intent(context, SetPayPwdActivity.class));
                }
            }

            @Override
            public void onFailure(OkHttpException failuer) {
                Loader.stopLoading();
                // Same failure handling as the login check: stop the loader, then toast the server
                // message.
                ToastUtil.showToast(context,failuer.getEmsg().toString());
            }

            @Override
            public void onTokenInvald() {
                Loader.stopLoading();
                CarDialogs.showTokenInvaldDialog(context);
            }
        });
    }
}
