/*
 * Edits the driver's nickname. The field is prefilled from CarPreferences and limited by
 * inputFilter. On confirm, an empty name gets a toast and an unchanged name just closes the
 * screen. Any other name is sent to the server, and on success the screen finishes with result
 * code 10002. An invalid token opens the token dialog instead.
 */
package com.torlaVio.view.activity.user;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.InputFilter;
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
import com.torlaVio.uitl.storage.CarPreferences;
import com.torlaVio.widget.CarDialogs;

/**
 * 修改昵称页面
 */
public class ChangeNickNameActivity extends BaseActivity implements View.OnClickListener {
    private EditText change_nike_name_et;
    private NavigationBarView change_nike_name_bar;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_nick_name);
        initView();

    }

    private void initView() {
        change_nike_name_bar = findViewById(R.id.change_nike_name_bar);
        change_nike_name_bar.setTitle("修改昵称");
        change_nike_name_bar.setClickCallback(new NavigationBarView.ClickCallback() {
            @Override
            public void onBackClick() {
                finish();
            }

            @Override
            public void onRightClick() {
            }
        });
        change_nike_name_et = findViewById(R.id.change_nike_name_et);
        change_nike_name_et.setText(CarPreferences.getNikeName());
        // setFilters replaces any filters already on the field, including a maxLength set in the
        // layout.
        change_nike_name_et.setFilters(new InputFilter[]{inputFilter});
        showSoftInputFromWindow(context, change_nike_name_et);
        findViewById(R.id.change_nike_name_btn).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.change_nike_name_btn:
                checkNikeName();
                break;
        }
    }

    /**
     * 验证用户昵称
     */
    private void checkNikeName() {
        // An empty field is rejected with a toast and no request is made.
        if (PyUtils.isEmpty(change_nike_name_et.getText().toString())) {
            ToastUtil.showToast(context, "昵称不能为空");
            return;
        } else if (CarPreferences.getNikeName().equals(change_nike_name_et.getText().toString())) {
            finish();
        } else {
            // Each of the three callbacks in changeNikeName stops this loader.
            Loader.showLoading(context, getApplication());
            changeNikeName();
        }
    }

    /**
     * 修改司机昵称
     */
    private void changeNikeName() {
        // The new name is the request's second argument. On success the screen finishes with
        // result code 10002 and an empty Intent.
        RequestCenter.changeNickName(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                Loader.stopLoading();
                Intent intent = new Intent();
                setResult(10002, intent);
                finish();
            }

            @Override
            public void onFailure(OkHttpException reasonObj) {
                Loader.stopLoading();
                ToastUtil.showToast(context, reasonObj.getEmsg().toString());
            }

            @Override
            public void onTokenInvald() {
                // An invalid token stops the loader and opens the token dialog from CarDialogs;
                // the screen stays open.
                Loader.stopLoading();
                CarDialogs.showTokenInvaldDialog(context);
            }
        }, change_nike_name_et.getText().toString());
    }
}
