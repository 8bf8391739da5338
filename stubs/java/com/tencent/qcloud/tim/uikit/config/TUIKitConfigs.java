// Stand-in for TUIKit 4.x's TUIKitConfigs, written for this project: the configuration object that
// TUIKit.init takes. The stand-in has no settings of its own.
package com.tencent.qcloud.tim.uikit.config;

public class TUIKitConfigs {
    private static final TUIKitConfigs sConfigs = new TUIKitConfigs();

    public static TUIKitConfigs getConfigs() {
        return sConfigs;
    }
}
