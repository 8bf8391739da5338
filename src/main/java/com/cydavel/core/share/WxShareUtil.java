package com.cydavel.core.share;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public class WxShareUtil {

    /**
     * PNG bytes of a bitmap (WeChat's thumbData); null for a null bitmap.
     */
    public static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
        if (bmp == null) {
            return null;
        }
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
        if (needRecycle) {
            bmp.recycle();
        }
        return output.toByteArray();
    }
}
