// Stand-in for the Aliyun number-auth SDK (one-key login), written for this project:
// the look of LoginAuthActivity. Offsets and sizes are dp/sp. The page has no nav bar, slogan,
// switch-account link or privacy checkbox (the app hides them all), so those setters and the
// status bar colour/flags are accepted and not drawn.
package com.mobile.auth.gatewayauth;

import android.content.pm.ActivityInfo;
import android.graphics.Color;

public class AuthUIConfig {
    boolean statusBarHidden;
    String logoImgPath;
    int logoOffsetY = 80, logoWidth = 80, logoHeight = 80;
    int numberColor = Color.BLACK, numberSize = 24, numFieldOffsetY = 200;
    String logBtnText = "本机号码一键登录", logBtnBackgroundPath;
    int logBtnTextSize = 16, logBtnTextColor = Color.WHITE, logBtnOffsetY = 260;
    int privacyBaseColor = Color.GRAY, privacyProtocolColor = Color.BLUE, privacyTextSize = 12;
    int privacyMargin = 28, privacyOffsetY_B = 20;
    String privacyBefore = "登录即同意", privacyEnd = "", vendorPrivacyPrefix = "《", vendorPrivacySuffix = "》";
    int screenOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;

    public static class Builder {
        private final AuthUIConfig c = new AuthUIConfig();

        public Builder setStatusBarHidden(boolean v) { c.statusBarHidden = v; return this; }
        public Builder setStatusBarColor(int v) { return this; }
        public Builder setStatusBarUIFlag(int v) { return this; }
        public Builder setNavHidden(boolean v) { return this; }
        public Builder setLogoImgPath(String v) { c.logoImgPath = v; return this; }
        public Builder setLogoOffsetY(int v) { c.logoOffsetY = v; return this; }
        public Builder setLogoHeight(int v) { c.logoHeight = v; return this; }
        public Builder setLogoWidth(int v) { c.logoWidth = v; return this; }
        public Builder setSloganHidden(boolean v) { return this; }
        public Builder setSloganTextColor(int v) { return this; }
        public Builder setSloganTextSize(int v) { return this; }
        public Builder setSloganOffsetY(int v) { return this; }
        public Builder setNumberColor(int v) { c.numberColor = v; return this; }
        public Builder setNumberSize(int v) { c.numberSize = v; return this; }
        public Builder setNumFieldOffsetY(int v) { c.numFieldOffsetY = v; return this; }
        public Builder setLogBtnText(String v) { c.logBtnText = v; return this; }
        public Builder setLogBtnBackgroundPath(String v) { c.logBtnBackgroundPath = v; return this; }
        public Builder setLogBtnTextSize(int v) { c.logBtnTextSize = v; return this; }
        public Builder setLogBtnTextColor(int v) { c.logBtnTextColor = v; return this; }
        public Builder setLogBtnOffsetY(int v) { c.logBtnOffsetY = v; return this; }
        public Builder setSwitchAccHidden(boolean v) { return this; }
        public Builder setAppPrivacyColor(int base, int protocol) { c.privacyBaseColor = base; c.privacyProtocolColor = protocol; return this; }
        public Builder setPrivacyTextSize(int v) { c.privacyTextSize = v; return this; }
        public Builder setPrivacyMargin(int v) { c.privacyMargin = v; return this; }
        public Builder setPrivacyBefore(String v) { c.privacyBefore = v; return this; }
        public Builder setPrivacyEnd(String v) { c.privacyEnd = v; return this; }
        public Builder setPrivacyState(boolean v) { return this; }
        public Builder setPrivacyOffsetY_B(int v) { c.privacyOffsetY_B = v; return this; }
        public Builder setCheckboxHidden(boolean v) { return this; }
        public Builder setLightColor(boolean v) { return this; }
        public Builder setVendorPrivacyPrefix(String v) { c.vendorPrivacyPrefix = v; return this; }
        public Builder setVendorPrivacySuffix(String v) { c.vendorPrivacySuffix = v; return this; }
        public Builder setScreenOrientation(int v) { c.screenOrientation = v; return this; }

        public AuthUIConfig create() {
            return c;
        }
    }
}
