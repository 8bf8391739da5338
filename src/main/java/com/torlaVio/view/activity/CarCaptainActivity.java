/*
 * Shows a titled screen whose back action closes it and whose single button hands a fixed phone
 * number to the system dialer.
 */
package com.torlaVio.view.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.cydavel.core.widget.NavigationBarView;
import com.torlaVio.R;
import com.torlaVio.base.BaseActivity;

public class CarCaptainActivity extends BaseActivity {

    private NavigationBarView car_captain_bar;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_car_captain);
        initView();
    }

    private void initView(){
        car_captain_bar = (NavigationBarView) findViewById(R.id.car_captain_bar);
        car_captain_bar.setTitle("车辆队长");
        car_captain_bar.setClickCallback(new NavigationBarView.ClickCallback() {
            @Override
            public void onBackClick() {
                finish();
            }

            // Left empty, so a tap on the bar's right side does nothing.
            @Override
            public void onRightClick() {

            }
        });

        findViewById(R.id.car_captain_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // ACTION_DIAL only opens the dialer with the number filled in, so no call is
                // placed until the user confirms; NEW_TASK starts the dialer in a separate task.
                startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + "000-00000000")).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }
        });
    }
}
