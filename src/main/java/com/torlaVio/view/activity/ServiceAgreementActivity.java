/*
 * Shows the service agreement screen with a titled navigation bar. Its back action closes the
 * activity, and its right action does nothing.
 */
package com.torlaVio.view.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.cydavel.core.widget.NavigationBarView;
import com.torlaVio.R;
import com.torlaVio.base.BaseActivity;

/**
 * description:服务协议
 */

public class ServiceAgreementActivity extends BaseActivity {
    private NavigationBarView service_agreement_bar;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service_agreement);
        initView();
    }

    private void initView() {
        service_agreement_bar = (NavigationBarView) findViewById(R.id.service_agreement_bar);
        service_agreement_bar.setTitle("星程服务协议");
        // The only interaction is going back, which finishes this activity.
        service_agreement_bar.setClickCallback(new NavigationBarView.ClickCallback() {
            @Override
            public void onBackClick() {
                finish();
            }

            @Override
            public void onRightClick() {

            }
        });
    }
}
