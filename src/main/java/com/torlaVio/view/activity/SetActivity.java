/*
 * Drives the settings screen. Four rows open the feedback, contact, service agreement and privacy
 * screens, and a label shows the installed version name. The logout button resets the badge count
 * to 0 and removes the stored CarPreferences data. It then starts one of two login screens through
 * ActivityCollector.startCleanActivity, chosen by the hasSimCard and isMobile checks.
 */
package com.torlaVio.view.activity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.cydavel.core.app.ActivityCollector;
import com.cydavel.core.widget.NavigationBarView;
import com.torlaVio.R;
import com.torlaVio.base.BaseActivity;
import com.torlaVio.uitl.BadgesUtils;
import com.torlaVio.uitl.storage.CarPreferences;
import com.torlaVio.view.activity.login.LoginActivity;
import com.torlaVio.view.activity.login.PhoneLoginActivity;

/**
 * description:设置界面
 */

public class SetActivity extends BaseActivity implements View.OnClickListener {
    private NavigationBarView set_bar;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set);
        initView();
    }

    private void initView() {
        set_bar = (NavigationBarView) findViewById(R.id.set_bar);
        set_bar.setTitle("设置");
        set_bar.setClickCallback(new NavigationBarView.ClickCallback() {
            @Override
            public void onBackClick() {
                finish();
            }

            @Override
            public void onRightClick() {

            }
        });
        // These four rows share this activity's onClick. The logout button has its own listener.
        findViewById(R.id.set_help_feedback).setOnClickListener(this);
        findViewById(R.id.set_contact_us).setOnClickListener(this);
        findViewById(R.id.set_service_agreement).setOnClickListener(this);
        findViewById(R.id.set_service_privacy).setOnClickListener(this);
        // Reads versionName from the PackageManager. On any exception the trace is printed and the
        // label keeps its layout text.
        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            TextView set_virsion = (TextView)findViewById(R.id.set_virsion);
            set_virsion.setText(packageInfo.versionName);
        } catch (Exception e) {
            e.printStackTrace();
        }

        findViewById(R.id.set_out_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the badge and stored data before moving on, so the login screen starts
                // without the previous session's data.
                BadgesUtils.setBadges(context,0);
                CarPreferences.removeData();
                // LoginActivity is used only when both hasSimCard and isMobile are true. Otherwise
                // PhoneLoginActivity opens.
                if(hasSimCard(context) && isMobile(context)){
                    ActivityCollector.startCleanActivity(new Intent(context, LoginActivity.class), context);
                }else{
                    ActivityCollector.startCleanActivity(new Intent(context, PhoneLoginActivity.class), context);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Each row opens its screen on top of this one, so pressing back returns to settings.
        switch (v.getId()){
            case R.id.set_help_feedback:
                startActivity(new Intent(context,ProposalActivity.class));
                break;
            case R.id.set_contact_us:
                startActivity(new Intent(context,ContactActivity.class));
                break;
            case R.id.set_service_agreement:
                startActivity(new Intent(context,ServiceAgreementActivity.class));
                break;
            case R.id.set_service_privacy:
                startActivity(new Intent(context,PrivacyActivity.class));
                break;
            default:
                break;
        }
    }
}
