/*
 * Shared screen base. Besides its lifecycle setup, it offers an InputFilter that strips emoji and
 * a fixed set of symbols from typed text. It also has helpers that check SIM readiness, check
 * whether the active network is mobile data, and force the soft keyboard up for an EditText.
 * Subclasses must call super.onCreate before they read context, buffer1 or buffer2, because those
 * are set there.
 */
package com.torlaVio.base;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.telephony.TelephonyManager;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.cydavel.core.app.ActivityCollector;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;

/**
 * Base of every screen: sets {@link #context}, registers with ActivityCollector, makes the status
 * bar translucent (screens put a status-bar-high view or a NavigationBarView at the top), and
 * loads the custom AMap style (assets style.data and style_extra.data).
 */
public class BaseActivity extends AppCompatActivity {

    protected Activity context;
    /**
     * The runtime subclass's simple name, so each screen logs under its own tag.
     */
    protected String TAG = getClass().getSimpleName();
    /**
     * Always two decimals with at least one integer digit: 3.5 gives "3.50" and 0.456 gives
     * "0.46".
     */
    protected DecimalFormat df = new DecimalFormat("######0.00");
    /** 地图自定义样式 */
    protected byte[] buffer1;
    /**
     * Null when the asset could not be read.
     */
    protected byte[] buffer2;

    /**
     * 过滤表情和特殊字符
     */
    protected InputFilter inputFilter = new InputFilter() {
        // Every character listed here is removed wherever it appears in typed or pasted text.
        private static final String SPECIAL = "`~@#$%^&*+=|{}[]<>/\\￥…【】“”‘’";

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            StringBuilder kept = new StringBuilder();
            boolean removed = false;
            int i = start;
            while (i < end) {
                int cp = Character.codePointAt(source, i);
                int len = Character.charCount(cp);
                if (isBlocked(cp)) {
                    removed = true;
                } else {
                    kept.appendCodePoint(cp);
                }
                i += len;
            }
            return removed ? kept.toString() : null;
        }

        private boolean isBlocked(int cp) {
            // Any code point above 0xFFFF is blocked, which covers most emoji.
            if (cp > 0xFFFF || SPECIAL.indexOf(cp) >= 0) {
                return true;
            }
            int type = Character.getType(cp);
            // OTHER_SYMBOL catches BMP pictographs such as ☀. 0xFE0F (variation selector) and
            // 0x200D (zero-width joiner) are pieces of emoji sequences, so removing them leaves no
            // stray joiners.
            return type == Character.OTHER_SYMBOL || type == Character.SURROGATE
                    || type == Character.PRIVATE_USE || cp == 0xFE0F || cp == 0x200D;
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        // Registered right after super.onCreate; onDestroy removes it, so the collector only holds
        // live screens.
        ActivityCollector.addActivity(this);
        translucentStatusBar();
        buffer1 = readAsset("style.data");
        buffer2 = readAsset("style_extra.data");
    }

    @Override
    protected void onDestroy() {
        ActivityCollector.removeActivity(this);
        super.onDestroy();
    }

    private void translucentStatusBar() {
        // setStatusBarColor needs Lollipop, so older devices keep the default bar.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        Window window = getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // LAYOUT_FULLSCREEN lets content draw under the status bar, which is why the top views
        // must add the status-bar height themselves.
        int flags = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // From Marshmallow the status-bar icons turn dark so they stay readable on a light
            // screen behind the transparent bar.
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        window.getDecorView().setSystemUiVisibility(flags);
        window.setStatusBarColor(Color.TRANSPARENT);
    }

    /**
     * Copies the asset in 4 KB chunks and returns null on any IOException, including a missing
     * asset; the stream is closed in finally on both paths.
     */
    private byte[] readAsset(String name) {
        InputStream in = null;
        try {
            in = getAssets().open(name);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        } catch (IOException e) {
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /**
     * 是否有可用的SIM卡
     */
    public boolean hasSimCard(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Only SIM_STATE_READY counts; an absent, locked or unknown SIM gives false.
        return tm != null && tm.getSimState() == TelephonyManager.SIM_STATE_READY;
    }

    /**
     * 当前网络是否是移动数据
     */
    public boolean isMobile(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        // False when there is no active network, it is not connected, or it is Wi-Fi or any other
        // non-mobile type.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE;
    }

    /**
     * EditText获取焦点并显示软键盘
     */
    public void showSoftInputFromWindow(Activity activity, EditText editText) {
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
        // The window is set to keep the keyboard visible, and showSoftInput then raises it for the
        // focused field.
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
        }
    }
}
