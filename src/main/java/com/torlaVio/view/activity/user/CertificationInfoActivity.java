/*
 * Shows saved certification details, read-only, from a JSON string passed as the "data" extra.
 * Name, licence number and plate number are masked, leaving only their edge characters. The
 * trailer row is shown only when a trailer licence image URL is present.
 */
package com.torlaVio.view.activity.user;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.cydavel.core.util.PyUtils;
import com.cydavel.core.widget.NavigationBarView;
import com.torlaVio.R;
import com.torlaVio.base.BaseActivity;

/**
 * 认证信息查看
 */
public class CertificationInfoActivity extends BaseActivity {

    private TextView certification_info_name;
    private TextView certification_info_id;
    private TextView certification_info_car;
    private TextView certification_info_car_number;
    /**
     * Parsed once from the extra; the reads below assume each field is present and non-empty.
     */
    private JSONObject data;
    private LinearLayout certification_info_trailer_layout;
    private NavigationBarView certification_info_bar;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_certification_info);
        initView();
    }

    private void initView() {
        data = JSONObject.parseObject(getIntent().getStringExtra("data"));
        certification_info_bar = findViewById(R.id.certification_info_bar);
        certification_info_bar.setTitle("用户认证");
        certification_info_bar.setClickCallback(new NavigationBarView.ClickCallback() {
            @Override
            public void onBackClick() {
                finish();
            }

            @Override
            public void onRightClick() {
            }
        });
        certification_info_name = findViewById(R.id.certification_info_name);
        String name = data.getString("driverName");
        StringBuilder stringBuilder = new StringBuilder();
        // One asterisk per character, then the last character appended, so the result is one
        // longer than the name: "ABC" becomes "***C".
        for (int i = 0; i < name.length(); i++) {
            stringBuilder.append("*");
        }
        String result = stringBuilder + name.substring(name.length() - 1);
        certification_info_name.setText(result);
        certification_info_id = findViewById(R.id.certification_info_id);
        String certificateNumber = data.getString("driverLicenseNumber");
        // Keeps the first and last characters around a fixed run of 16 asterisks, whatever the
        // length: "X123Y" becomes "X****************Y".
        certification_info_id.setText(certificateNumber.substring(0, 1) + "****************" + certificateNumber.substring(certificateNumber.length() - 1));
        certification_info_car = findViewById(R.id.certification_info_car);
        certification_info_car.setText(data.getString("carTypeName"));
        certification_info_car_number = findViewById(R.id.certification_info_car_number);
        String carNumber = data.getString("carPlateNumber");
        // Keeps the first two characters and the last one around four asterisks: "AB12345" becomes
        // "AB****5".
        certification_info_car_number.setText(carNumber.substring(0, 2) + "****" + carNumber.substring(carNumber.length() - 1));
        certification_info_trailer_layout = findViewById(R.id.certification_info_trailer_layout);
        // Hides the trailer row when no trailer licence image URL was saved, and shows it
        // otherwise.
        if (PyUtils.isEmpty(data.getString("trailerDrivingLicenseImageUrl"))) {
            certification_info_trailer_layout.setVisibility(View.GONE);
        } else {
            certification_info_trailer_layout.setVisibility(View.VISIBLE);
        }
    }
}
