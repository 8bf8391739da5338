/*
 * Feedback screen with a text field and a submit button. A non-empty entry shows a loader; one
 * second later a confirmation toast appears, the field is cleared and the loader stops. An empty
 * entry only shows a toast asking for content.
 */
package com.torlaVio.view.activity;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.cydavel.core.util.system.ToastUtil;
import com.cydavel.core.widget.NavigationBarView;
import com.cydavel.core.widget.loader.Loader;
import com.torlaVio.R;
import com.torlaVio.base.BaseActivity;

public class ProposalActivity extends BaseActivity {

    private NavigationBarView proposal_bar;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_proposal);
        initView();
    }

    private void initView() {
        proposal_bar = findViewById(R.id.proposal_bar);
        proposal_bar.getTitleView().setText("帮助与反馈");
        proposal_bar.setClickCallback(new NavigationBarView.ClickCallback() {
            @Override
            public void onBackClick() {
                finish();
            }

            @Override
            public void onRightClick() {

            }
        });

        findViewById(R.id.proposal_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // TextUtils.isEmpty only checks length, so input made of whitespace alone counts
                // as content and is accepted.
                if (!TextUtils.isEmpty(((EditText) findViewById(R.id.proposal_content)).getText().toString())) {
                    Loader.showLoading(context, getApplication());
                    // The Handler is created on the main thread inside onClick, so the delayed
                    // Runnable can update the EditText and show toasts directly.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtil.showToast(context, "已提交，后台工作人员将及时为您处理");
                            ((EditText) findViewById(R.id.proposal_content)).setText("");
                            Loader.stopLoading();
                        }
                    }, 1000);


                }else {
                    ToastUtil.showToast(context,"请输入内容");
                }

            }
        });

    }
}
