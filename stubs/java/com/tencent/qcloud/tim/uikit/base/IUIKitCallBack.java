// Stand-in for TUIKit's IUIKitCallBack, written for this project (called on the main looper).
package com.tencent.qcloud.tim.uikit.base;

public interface IUIKitCallBack {
    void onSuccess(Object data);

    void onError(String module, int errCode, String errMsg);
}
