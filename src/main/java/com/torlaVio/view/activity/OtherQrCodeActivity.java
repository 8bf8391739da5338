/*
 * Shows the raw text of a QR scan, taken from the "result" extra, under the title "扫描结果"; the back
 * button closes the screen.
 */
package com.torlaVio.view.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.widget.TextView;

import com.cydavel.core.widget.NavigationBarView;
import com.torlaVio.R;
import com.torlaVio.base.BaseActivity;

public class OtherQrCodeActivity extends BaseActivity {
    private NavigationBarView ohter_qrcode_bar;
    private TextView ohter_qrcode_content;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_other_qrcode);

        ohter_qrcode_bar = findViewById(R.id.ohter_qrcode_bar);
        ohter_qrcode_bar.setTitle("扫描结果");

        ohter_qrcode_bar.setClickCallback(new NavigationBarView.ClickCallback() {
            @Override
            public void onBackClick() {
                finish();
            }

            @Override
            public void onRightClick() {

            }
        });

        ohter_qrcode_content = findViewById(R.id.ohter_qrcode_content);
        // A missing "result" extra gives null, which TextView shows as empty text.
        ohter_qrcode_content.setText(getIntent().getStringExtra("result"));
    }
}
