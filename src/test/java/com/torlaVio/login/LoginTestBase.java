package com.torlaVio.login;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.torlaVio.AppTestBase;
import com.torlaVio.R;
import com.torlaVio.view.activity.HomeActivity;
import com.torlaVio.view.activity.login.PhoneLoginActivity;
import com.torlaVio.view.activity.login.SmsCodeActivity;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;


/** What the login tests share: toasts, Wi-Fi instead of mobile data, an SMS-code login. */
abstract class LoginTestBase extends AppTestBase {

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** No mobile data: the app chooses the phone-number login instead of the one-key login. */
    static void useWifi() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** Logs in through the phone and code screens as the user would, and returns the home screen. */
    static HomeActivity smsLogin(PhoneLoginActivity phone, String mobile) {
        type(phone, R.id.phone_login_et, mobile);
        click(phone, R.id.phone_login_next);
        SmsCodeActivity code = nextActivity(SmsCodeActivity.class);
        assertEquals("验证码已发送", toast());
        type(code, R.id.sms_code_et, backend().smsCode(mobile));
        click(code, R.id.sms_code_login);
        return nextActivity(HomeActivity.class);
    }
}
