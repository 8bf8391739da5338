/*
 * A static privacy-policy screen: it sets the navigation title and finishes on back. All of the
 * policy content comes from the activity_privacy layout.
 */
package com.torlaVio.view.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.cydavel.core.widget.NavigationBarView;
import com.torlaVio.R;
import com.torlaVio.base.BaseActivity;

public class PrivacyActivity extends BaseActivity {
    private NavigationBarView privacy_bar;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy);

        privacy_bar = findViewById(R.id.privacy_bar);
        privacy_bar.setTitle("隐私政策");
        privacy_bar.setClickCallback(new NavigationBarView.ClickCallback() {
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
