/*
 * Clickable span for agreement links. Type 0 opens ServiceAgreementActivity and any other value,
 * not only 1, opens PrivacyActivity. The link is drawn in a fixed colour with no underline.
 */
package com.torlaVio.uitl;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.torlaVio.view.activity.PrivacyActivity;
import com.torlaVio.view.activity.ServiceAgreementActivity;

/**
 * 协议链接：type 0 打开服务协议，1 打开隐私政策；主题色、无下划线。
 */
public class MyClickableSpan extends ClickableSpan {

    private Context context;
    private int type;

    public MyClickableSpan(Context context, String text, int type) {
        this.context = context;
        this.type = type;
    }

    @Override
    public void onClick(@NonNull View widget) {
        Class<?> target = type == 0 ? ServiceAgreementActivity.class : PrivacyActivity.class;
        context.startActivity(new Intent(context, target));
    }

    @Override
    public void updateDrawState(@NonNull TextPaint ds) {
        // Opaque ARGB, the same purple as the selected tab colour used elsewhere.
        ds.setColor(0xFF7D3DFF);
        ds.setUnderlineText(false);
    }
}
