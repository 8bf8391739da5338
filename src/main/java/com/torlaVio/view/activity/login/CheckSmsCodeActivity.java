/*
 * Lets a user confirm a phone number by SMS code before resetting the password. Tapping send
 * requires an 11-character number, shows a loader and asks the server for a code with the "login"
 * template. When the server accepts, a one-second Timer counts the send button down from 60 and
 * then re-enables it. Tapping next sends the number captured at the last successful send tap along
 * with the typed code. On success it opens ResetPasswordActivity with both values as extras and
 * closes this screen, and onDestroy cancels any running Timer.
 */
package com.torlaVio.view.activity.login;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.cydavel.core.http.exception.OkHttpException;
import com.cydavel.core.http.listener.DisposeDataListener;
import com.cydavel.core.http.request.RequestParams;
import com.cydavel.core.util.PyUtils;
import com.cydavel.core.util.system.ToastUtil;
import com.cydavel.core.util.timer.BaseTimerTask;
import com.cydavel.core.util.timer.ITimerListener;
import com.cydavel.core.widget.loader.Loader;
import com.torlaVio.R;
import com.torlaVio.base.BaseActivity;
import com.torlaVio.net.RequestCenter;

import java.text.MessageFormat;
import java.util.Timer;

/**
 * 验证短信验证码
 * */
public class CheckSmsCodeActivity extends BaseActivity implements View.OnClickListener, ITimerListener {

    private EditText check_sms_code_phone, check_sms_code_sms_code;
    private TextView check_sms_code_send_sms_code;
    /**
     * inputPhone is set only when a send tap passes validation, so checkSmsCode uses that captured
     * number rather than re-reading the field, and it is null before any such tap.
     */
    private String inputPhone, inputSmsCode;

    /**
     * mTimer is non-null only while a countdown runs; mCount is the number shown on the next tick
     * and goes back to 60 when the countdown ends.
     */
    private Timer mTimer       = null;//定时器
    private int   mCount       = 60;//时长

    /**
     * Disables and greys the send button so no second code can be requested mid-countdown, then
     * runs onTimer at once and every 1000 ms after that.
     */
    private void initTimer(){
        check_sms_code_send_sms_code.setEnabled(false);
        check_sms_code_send_sms_code.setTextColor(getResources().getColor(R.color.color666666));
        mTimer = new Timer();
        BaseTimerTask task = new BaseTimerTask(this);
        mTimer.schedule(task, 0, 1000);
    }
    @Override
    public void onTimer() {
        // onTimer is called from the Timer's background thread, so all view and counter work is
        // posted to the UI thread.
        if (check_sms_code_send_sms_code != null) {
            runOnUiThread(new Runnable() {
                public void run() {
                    // The count is shown before it is decremented, so the button reads 60, 59 … 0
                    // over 61 ticks; after 0 is shown mCount drops to -1 and the block below
                    // restores the button.
                    check_sms_code_send_sms_code.setText(MessageFormat.format("重新发送 ({0}s) ", mCount));
                    mCount--;

                    if (mCount < 0){
                        mTimer.cancel();
                        mTimer = null;
                        check_sms_code_send_sms_code.setEnabled(true);
                        check_sms_code_send_sms_code.setTextColor(getResources().getColor(R.color.color7D3DFF));
                        check_sms_code_send_sms_code.setText("重新发送");
                        mCount = 60;
                    }

                }
            });
        }

    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_sms_code);
        initView();
    }

    private void initView() {
        check_sms_code_phone = findViewById(R.id.check_sms_code_phone);
        check_sms_code_sms_code = findViewById(R.id.check_sms_code_sms_code);
        check_sms_code_send_sms_code = findViewById(R.id.check_sms_code_send_sms_code);

        findViewById(R.id.check_sms_code_return).setOnClickListener(this);
        check_sms_code_send_sms_code.setOnClickListener(this);
        findViewById(R.id.check_sms_code_next).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.check_sms_code_return:
                finish();
                break;
            case R.id.check_sms_code_send_sms_code:
                inputPhone = check_sms_code_phone.getText().toString();
                // Only emptiness and length are checked, so any 11-character text passes and
                // anything shorter or longer is rejected with a toast.
                if (PyUtils.isEmpty(inputPhone) || inputPhone.length() != 11) {
                    ToastUtil.showToast(context, "手机号格式错误");
                    return;
                }

                // Both sendSmsCode callbacks stop this loader.
                Loader.showLoading(context, getApplication());
                sendSmsCode();

                break;
            case R.id.check_sms_code_next:
                inputSmsCode = check_sms_code_sms_code.getText().toString();
                // Only emptiness is checked here; whether the code matches is left to the server.
                if (PyUtils.isEmpty(inputSmsCode)) {
                    ToastUtil.showToast(context, "验证码格式错误");
                    return;
                }

                Loader.showLoading(context, getApplication());

                checkSmsCode();
                break;
        }
    }

    /**
     * 校验验证码
     * */
    private void checkSmsCode(){
        RequestParams requestParams = new RequestParams();
        requestParams.put("mobile", inputPhone);
        requestParams.put("code", inputSmsCode);

        RequestCenter.checkSmsCode(new DisposeDataListener() {
            @Override
            public void onSuccess(Object success) {
                Loader.stopLoading();
                // The next screen receives the phone and code under the extras "phone" and
                // "smsCode", and finish keeps this screen out of the back stack.
                startActivity(new Intent(context,ResetPasswordActivity.class).putExtra("phone",inputPhone).putExtra("smsCode",inputSmsCode));
                finish();
            }

            @Override
            public void onFailure(OkHttpException failure) {
                Loader.stopLoading();
                ToastUtil.showToast(context, failure.getEmsg().toString());
            }

            @Override
            public void onTokenInvald() {

            }
        }, requestParams);

    }

    /**
     * 发送短信验证码
     * */
    private void sendSmsCode() {
        RequestParams requestParams = new RequestParams();
        requestParams.put("mobile", inputPhone);
        // The request carries the captured number and the fixed template name "login".
        requestParams.put("template", "login");

        RequestCenter.requestsendSmsCode(new DisposeDataListener() {
            @Override
            public void onSuccess(Object success) {
                Loader.stopLoading();
                ToastUtil.showToast(context, "验证码已发送");
                // The countdown starts only after the server accepts, so a failed send leaves the
                // button enabled for another try.
                initTimer();
            }

            @Override
            public void onFailure(OkHttpException failure) {
                Loader.stopLoading();
                ToastUtil.showToast(context, failure.getEmsg().toString());
            }

            @Override
            public void onTokenInvald() {

            }
        }, requestParams);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling here stops the scheduled task from posting updates after the screen is gone.
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }
}
