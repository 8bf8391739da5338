// Stand-in for the Tencent IM SDK's TIMCallBack, written for this project (called on the main looper).
package com.tencent.imsdk;

public interface TIMCallBack {
    void onError(int code, String desc);

    void onSuccess();
}
