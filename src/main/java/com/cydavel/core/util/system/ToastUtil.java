/*
 * Shows short toasts and does nothing for a null context or message.
 */
package com.cydavel.core.util.system;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {

    public static void showToast(Context context, String message) {
        if (context == null || message == null) {
            return;
        }
        // The application context lets callers pass an Activity that is already finishing.
        Toast.makeText(context.getApplicationContext(), message, Toast.LENGTH_SHORT).show();
    }
}
