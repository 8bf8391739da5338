/*
 * Lets the user change the payment password through the same flow as the login screen. The submit
 * button runs check, which requires both fields to be filled and the new value to be exactly 6
 * characters. check then shows the loader and passes both values through PyUtils.getMD5 to
 * modifyPayPwd. modifyPayPwd sends them with RequestCenter.modifyPayPwd, and every callback stops
 * the loader. On success it toasts and closes the screen, on a server error it toasts the error
 * message, and on an invalid token it opens the token dialog.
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
 * @描述 修改支付密码
 */
public class ModPayPwdActivity extends BaseActivity {
    private NavigationBarView mod_pay_pwd_bar;
    private EditText mod_old_pay_pwd_et,mod_new_pay_pwd_et;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mod_pay_pwd);
        // The views must exist before initView looks them up.
        initView();
    }

    private void initView() {
        mod_pay_pwd_bar = findViewById(R.id.mod_pay_pwd_bar);
        mod_pay_pwd_bar.setTitle("修改密码");
        mod_pay_pwd_bar.setClickCallback(new NavigationBarView.ClickCallback() {
            @Override
            public void onBackClick() {
                finish();
            }

            @Override
            public void onRightClick() {

            }
        });

        mod_old_pay_pwd_et = findViewById(R.id.mod_old_pay_pwd_et);
        mod_new_pay_pwd_et = findViewById(R.id.mod_new_pay_pwd_et);
        findViewById(R.id.mod_pay_pwd_btn).setOnClickListener(new View.OnClickListener() {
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
        String oldPwd = mod_old_pay_pwd_et.getText().toString();
        String newPwd = mod_new_pay_pwd_et.getText().toString();
        if (PyUtils.isEmpty(oldPwd) || PyUtils.isEmpty(newPwd)){
            ToastUtil.showToast(context,"密码不能为空");
            return;
        }
        // This is an exact length, not a minimum: "12345" and "1234567" are both rejected and only
        // 6 characters go on. The old value gets no length check.
        if (newPwd.length()!=6){
            ToastUtil.showToast(context,"支付密码长度6位");
            return;
        }
        Loader.showLoading(context,getApplication());
        // The old value comes first here, matching modifyPayPwd's (old, new) order, which is the
        // reverse of the login screen's method.
        modifyPayPwd(PyUtils.getMD5(oldPwd),PyUtils.getMD5(newPwd));
    }

    /**
     * 调用接口修改支付密码
     */
    private void modifyPayPwd(String oldPassword,String newPassword) {
        RequestParams params = new RequestParams();
        params.put("oldPassword",oldPassword);
        params.put("newPassword",newPassword);
        RequestCenter.modifyPayPwd(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObject) {
                Loader.stopLoading();
                ToastUtil.showToast(context,"修改成功");
                finish();
            }

            @Override
            public void onFailure(OkHttpException failure) {
                // The loader is stopped on every path, so the screen is usable again after an
                // error.
                Loader.stopLoading();
                ToastUtil.showToast(context,failure.getEmsg().toString());
            }

            @Override
            public void onTokenInvald() {
                // An expired token shows a dialog instead of closing, and the activity stays open
                // underneath it.
                Loader.stopLoading();
                CarDialogs.showTokenInvaldDialog(context);
            }
        },params);
    }
}
