// Stand-in for the Aliyun number-auth SDK's auth page (one-key login), written for this project:
// shows the masked number from onekey.mobile, the login button and privacy line styled by the
// AuthUIConfig, and the layouts of the AuthRegisterXmlConfigs (inflated into a FrameLayout, so
// their layout_gravity applies). The button hands back the token, back cancels.
// Manifest: <activity android:name="com.mobile.auth.gatewayauth.LoginAuthActivity"/>
package com.mobile.auth.gatewayauth;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

public class LoginAuthActivity extends Activity {
    private PhoneNumberAuthHelper helper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        helper = PhoneNumberAuthHelper.current();
        if (helper == null) {
            finish();
            return;
        }
        AuthUIConfig c = helper.uiConfig;
        if (c.statusBarHidden) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        setRequestedOrientation(c.screenOrientation);

        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.WHITE);

        ImageView logo = new ImageView(this);
        int logoRes = drawable(c.logoImgPath);
        if (logoRes != 0) {
            logo.setImageResource(logoRes);
        }
        root.addView(logo, params(dp(c.logoWidth), dp(c.logoHeight), Gravity.CENTER_HORIZONTAL | Gravity.TOP, c.logoOffsetY, 0));

        TextView number = new TextView(this);
        number.setText(PhoneNumberAuthHelper.maskedNumber());
        number.setTextColor(c.numberColor);
        number.setTextSize(TypedValue.COMPLEX_UNIT_SP, c.numberSize);
        root.addView(number, params(-2, -2, Gravity.CENTER_HORIZONTAL | Gravity.TOP, c.numFieldOffsetY, 0));

        Button login = new Button(this);
        login.setText(c.logBtnText);
        login.setTextColor(c.logBtnTextColor);
        login.setTextSize(TypedValue.COMPLEX_UNIT_SP, c.logBtnTextSize);
        int buttonRes = drawable(c.logBtnBackgroundPath);
        if (buttonRes != 0) {
            login.setBackgroundResource(buttonRes);
        }
        login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                helper.onLoginClick(LoginAuthActivity.this);
            }
        });
        FrameLayout.LayoutParams lp = params(-1, dp(48), Gravity.TOP, c.logBtnOffsetY, 0);
        lp.leftMargin = lp.rightMargin = dp(32);
        root.addView(login, lp);

        SpannableStringBuilder privacy = new SpannableStringBuilder(c.privacyBefore);
        int start = privacy.length();
        // The vendor link is the fixed text 认证服务条款 and is only coloured, not clickable, while the
        // real SDK's auth page names the carrier's own terms and opens them when tapped.
        privacy.append(c.vendorPrivacyPrefix).append("认证服务条款").append(c.vendorPrivacySuffix);
        privacy.setSpan(new ForegroundColorSpan(c.privacyProtocolColor), start, privacy.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        privacy.append(c.privacyEnd);
        TextView privacyText = new TextView(this);
        privacyText.setText(privacy);
        privacyText.setTextColor(c.privacyBaseColor);
        privacyText.setTextSize(TypedValue.COMPLEX_UNIT_SP, c.privacyTextSize);
        privacyText.setGravity(Gravity.CENTER);
        lp = params(-1, -2, Gravity.BOTTOM, 0, c.privacyOffsetY_B);
        lp.leftMargin = lp.rightMargin = dp(c.privacyMargin);
        root.addView(privacyText, lp);

        setContentView(root);
        for (AuthRegisterXmlConfig xml : helper.xmlConfigs) {
            View view = LayoutInflater.from(this).inflate(xml.layoutId, root, false);
            root.addView(view);
            if (xml.delegate != null) {
                xml.delegate.attach(view);
            }
        }
        helper.onPageShown(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        closeIfOwnerGone();
    }

    @Override
    protected void onStop() {
        super.onStop();
        closeIfOwnerGone();
    }

    @Override
    public void onBackPressed() {
        helper.onCancel(this);
        super.onBackPressed();
    }

    /** The app left the screen that asked for the page (e.g. "other login"): close with it. */
    private void closeIfOwnerGone() {
        if (helper != null && helper.ownerGone() && !isFinishing()) {
            finish();
        }
    }

    private int drawable(String name) {
        if (name == null || name.isEmpty()) {
            return 0;
        }
        int id = getResources().getIdentifier(name, "drawable", getPackageName());
        return id != 0 ? id : getResources().getIdentifier(name, "mipmap", getPackageName());
    }

    private FrameLayout.LayoutParams params(int width, int height, int gravity, int topDp, int bottomDp) {
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(width, height, gravity);
        lp.topMargin = dp(topDp);
        lp.bottomMargin = dp(bottomDp);
        return lp;
    }

    private int dp(int value) {
        return value < 0 ? value : Math.round(value * getResources().getDisplayMetrics().density);
    }
}
