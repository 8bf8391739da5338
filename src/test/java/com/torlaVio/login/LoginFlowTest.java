/*
 * Drives each login path end to end against the test backend: deep link, one-key, SMS code,
 * password and forgotten-password reset. It also covers the input rules of each screen and the
 * agreement and privacy pages. Most tests start from a freshly built login activity, type into its
 * fields and click its buttons, then follow the chain of started activities with nextActivity. A
 * successful login is checked with assertLoggedIn, which compares the stored preferences against
 * the backend's driver record and checks the push and IM registrations. Answers that depend on the
 * backend are awaited with waitForToast, while local validation is read at once with toast().
 */
package com.torlaVio.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.cydavel.core.util.PyUtils;
import com.cydavel.core.widget.NavigationBarView;
import com.mobile.auth.gatewayauth.LoginAuthActivity;
import com.tencent.imsdk.StandInService;
import com.torlaVio.R;
import com.torlaVio.uitl.storage.CarPreferences;
import com.torlaVio.view.activity.HomeActivity;
import com.torlaVio.view.activity.PrivacyActivity;
import com.torlaVio.view.activity.SchemeActivity;
import com.torlaVio.view.activity.ServiceAgreementActivity;
import com.torlaVio.view.activity.login.CheckSmsCodeActivity;
import com.torlaVio.view.activity.login.LoginActivity;
import com.torlaVio.view.activity.login.PasswordLoginActivity;
import com.torlaVio.view.activity.login.PhoneLoginActivity;
import com.torlaVio.view.activity.login.ResetPasswordActivity;
import com.torlaVio.view.activity.login.SmsCodeActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import cn.jpush.android.api.JPushInterface;

/** Deep link, one-key, SMS code, password and forgotten-password logins, the agreement pages. */
public class LoginFlowTest extends LoginTestBase {

    /** What every login must leave: the reply stored, the push id at the backend, IM as d_ + id. */
    private static void assertLoggedIn(String mobile) {
        // Reads the driver record created or updated by the login; every login must leave one, so
        // a null record fails here.
        JSONObject driver = backend().driver(mobile);
        assertEquals(driver.getString("driverId"), CarPreferences.getUserID());
        assertEquals(mobile, CarPreferences.getUserPhone());
        assertEquals(driver.getString("inviteCode"), CarPreferences.getInvitCode());
        assertEquals(driver.getIntValue("auditStatus"), CarPreferences.getDriverAudit());
        assertFalse(CarPreferences.getToken().isEmpty());
        // The push registration id of this app must have been sent to the backend during login and
        // stored as regId.
        assertEquals(JPushInterface.getRegistrationID(RuntimeEnvironment.getApplication()), driver.getString("regId"));
        assertEquals("d_" + driver.getString("driverId"), StandInService.loginUser());
    }

    @Test
    public void smsCodeLoginOfANewNumberCreatesTheDriver() {
        // The number has no driver record yet; the SMS login creates one, with an audit status of
        // 0.
        assertNull(backend().driver("13900000006"));
        PhoneLoginActivity phone = Robolectric.buildActivity(PhoneLoginActivity.class).setup().get();
        smsLogin(phone, "13900000006");
        assertLoggedIn("13900000006");
        assertEquals(0, CarPreferences.getDriverAudit());
    }

    @Test
    public void passwordLoginOfANumberWithAPassword() {
        PhoneLoginActivity phone = Robolectric.buildActivity(PhoneLoginActivity.class).setup().get();
        type(phone, R.id.phone_login_et, "13800000001");
        // For a number whose record has a password, "next" opens the password screen.
        // phoneAndCodeRules shows an unknown number going to the SMS code screen instead.
        click(phone, R.id.phone_login_next);
        PasswordLoginActivity password = nextActivity(PasswordLoginActivity.class);
        type(password, R.id.password_et, "123456");
        click(password, R.id.password_login);
        nextActivity(HomeActivity.class);
        assertLoggedIn("13800000001");
        assertEquals("张伟", CarPreferences.getUserName());
        assertEquals("老张", CarPreferences.getNikeName());
    }

    @Test
    public void oneKeyLoginWithTheSimNumber() {
        // The one-key login page takes its number from this system property. It is cleared in the
        // finally block so later tests in the same JVM do not see it.
        System.setProperty("onekey.mobile", "13900000005");
        try {
            Robolectric.buildActivity(LoginActivity.class).setup();
            LoginAuthActivity page = nextActivity(LoginAuthActivity.class);
            // The one-key page is searched by type rather than by id; its first Button in view
            // order is the login button.
            Button login = findButton((ViewGroup) page.getWindow().getDecorView());
            assertEquals("本机一键登录", login.getText().toString());
            login.performClick();
            nextActivity(HomeActivity.class);
            assertLoggedIn("13900000005");
        } finally {
            System.clearProperty("onekey.mobile");
        }
    }

    @Test
    public void loginReplyWithoutDataStopsTheLoader() {
        // The login endpoint answers 200 with no data. The screen shows "token null" and must
        // dismiss its loading dialog instead of leaving it up.
        backend().answerWith("/v4/login/password", 200, 0);
        PasswordLoginActivity password = Robolectric.buildActivity(PasswordLoginActivity.class,
                new Intent().putExtra("phone", "13800000001")).setup().get();
        type(password, R.id.password_et, "123456");
        click(password, R.id.password_login);
        waitForToast("token null");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // Clears the toasts already shown, so the next waitForToast cannot match the "token null"
        // toast from the password login above.
        ShadowToast.reset();
        backend().answerWith("/v4/login/onekey", 200, 0);
        System.setProperty("onekey.mobile", "13900000005");
        try {
            Robolectric.buildActivity(LoginActivity.class).setup();
            LoginAuthActivity page = nextActivity(LoginAuthActivity.class);
            findButton((ViewGroup) page.getWindow().getDecorView()).performClick();
            waitForToast("token null");
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
        } finally {
            System.clearProperty("onekey.mobile");
        }
    }

    /**
     * Depth-first search in child order that returns the first Button found, or null when the tree
     * has none.
     */
    private static Button findButton(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            // A Button is taken as is; any other view group is searched recursively before moving
            // to the next sibling.
            Button found = child instanceof Button ? (Button) child
                    : child instanceof ViewGroup ? findButton((ViewGroup) child) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void forgottenPasswordIsResetAfterTheSmsCheck() {
        PasswordLoginActivity login = Robolectric.buildActivity(PasswordLoginActivity.class,
                new Intent().putExtra("phone", "13800000003")).setup().get();
        click(login, R.id.password_forget);
        CheckSmsCodeActivity check = nextActivity(CheckSmsCodeActivity.class);
        type(check, R.id.check_sms_code_phone, "13800000003");
        click(check, R.id.check_sms_code_send_sms_code);
        waitForToast("验证码已发送");
        // The code the backend generated for this number is typed back, which passes the SMS
        // check.
        type(check, R.id.check_sms_code_sms_code, backend().smsCode("13800000003"));
        click(check, R.id.check_sms_code_next);

        ResetPasswordActivity reset = nextActivity(ResetPasswordActivity.class);
        // The number is shown masked, keeping the first three and last four digits.
        assertEquals("请为你的账号138****0003设置密码", ((TextView) reset.findViewById(R.id.reset_password_phone)).getText().toString());
        type(reset, R.id.reset_password_et, "abc12345");
        click(reset, R.id.reset_password_sure);
        waitForToast("设置成功");
        assertTrue(reset.isFinishing());
        assertEquals(PyUtils.getMD5("abc12345"), backend().driver("13800000003").getString("password"));

        // After the reset screen finishes, the password screen built at the start is still there
        // and logs in with the new password.
        type(login, R.id.password_et, "abc12345");
        click(login, R.id.password_login);
        nextActivity(HomeActivity.class);
        assertLoggedIn("13800000003");
    }

    @Test
    public void agreementAndPrivacyOpenFromTheLoginScreen() {
        PhoneLoginActivity phone = Robolectric.buildActivity(PhoneLoginActivity.class).setup().get();
        click(phone, R.id.phone_login_agreement);
        ServiceAgreementActivity agreement = nextActivity(ServiceAgreementActivity.class);
        NavigationBarView bar = agreement.findViewById(R.id.service_agreement_bar);
        assertEquals("星程服务协议", bar.getTitleView().getText().toString());
        // The bar's back view finishes the agreement page. The privacy link is then clicked on the
        // same phone-login screen.
        bar.getBackView().performClick();
        assertTrue(agreement.isFinishing());
        click(phone, R.id.phone_login_privacy);
        PrivacyActivity privacy = nextActivity(PrivacyActivity.class);
        assertEquals("隐私政策", ((NavigationBarView) privacy.findViewById(R.id.privacy_bar)).getTitleView().getText().toString());
    }

    @Test
    public void deepLinkBeforeLoginKeepsTheInviteCodeForTheNextLogin() {
        useWifi();
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("torlavio://open?invitCode=ZW8A01"));
        // Checks that the manifest routes this scheme URI to SchemeActivity, so the deep link
        // reaches the activity built below.
        assertEquals(SchemeActivity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(link, 0).activityInfo.name);
        Robolectric.buildActivity(SchemeActivity.class, link).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)); // the splash stays two seconds
        PhoneLoginActivity phone = nextActivity(PhoneLoginActivity.class);
        // The invite code from the link's query is kept in preferences until the next login.
        assertEquals("ZW8A01", CarPreferences.getRecommend());

        smsLogin(phone, "13900000004");
        // The login sends the kept code, the backend records it as the referrer, and the
        // preference is emptied afterwards.
        assertEquals("ZW8A01", backend().driver("13900000004").getString("referrer"));
        assertEquals("", CarPreferences.getRecommend());
    }

    @Test
    public void deepLinkWhenLoggedInGoesHomeAndKeepsNoRecommender() {
        // Only a token is set; that alone makes the splash go home, and the invite code in the
        // link is not kept.
        CarPreferences.setToken("seed-token-13800000001");
        Robolectric.buildActivity(SchemeActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("torlavio://open?invitCode=LQ8B02"))).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        nextActivity(HomeActivity.class);
        assertEquals("", CarPreferences.getRecommend());
    }

    @Test
    public void phoneAndCodeRules() {
        PhoneLoginActivity phone = Robolectric.buildActivity(PhoneLoginActivity.class).setup().get();
        // Seven digits fail the phone-format check, so no activity is started.
        type(phone, R.id.phone_login_et, "1390000");
        click(phone, R.id.phone_login_next);
        assertEquals("手机号格式错误", toast());
        assertNull(shadowOf(phone).getNextStartedActivity());

        type(phone, R.id.phone_login_et, "13900000007");
        click(phone, R.id.phone_login_next);
        SmsCodeActivity code = nextActivity(SmsCodeActivity.class);
        assertEquals(code.getResources().getColor(R.color.color666666), ((TextView) code.findViewById(R.id.sms_code_time)).getCurrentTextColor());
        String sent = backend().smsCode("13900000007");
        click(code, R.id.sms_code_login);
        assertEquals("验证码格式错误", toast());
        // Picks a code that surely differs from the one sent: "111111" if the sent code is
        // "000000", otherwise "000000".
        type(code, R.id.sms_code_et, sent.equals("000000") ? "111111" : "000000");
        click(code, R.id.sms_code_login);
        waitForToast("验证码错误");
        assertEquals("", CarPreferences.getToken());
        // A failed code check neither stores a token nor creates the driver.
        assertNull(backend().driver("13900000007"));

        // a second request inside the minute is refused, and the code screen opens all the same
        click(phone, R.id.phone_login_next);
        waitForToast("您已获取过验证码！");
        nextActivity(SmsCodeActivity.class);
        // The refused second request leaves the first code in place at the backend.
        assertEquals(sent, backend().smsCode("13900000007"));
    }

    @Test
    public void passwordRules() {
        PasswordLoginActivity login = Robolectric.buildActivity(PasswordLoginActivity.class,
                new Intent().putExtra("phone", "13800000001")).setup().get();
        // An empty password fails the format check locally; a well-formed wrong one is refused by
        // the backend and no token is stored.
        click(login, R.id.password_login);
        assertEquals("密码格式错误", toast());
        type(login, R.id.password_et, "654321");
        click(login, R.id.password_login);
        waitForToast("账号或密码错误");
        assertEquals("", CarPreferences.getToken());

        ResetPasswordActivity reset = Robolectric.buildActivity(ResetPasswordActivity.class,
                new Intent().putExtra("phone", "13800000001")).setup().get();
        click(reset, R.id.reset_password_sure);
        assertEquals("密码不能为空", toast());
        type(reset, R.id.reset_password_et, "12345");
        click(reset, R.id.reset_password_sure);
        assertEquals("密码过短", toast());
        // without the SMS check the backend refuses a new password
        type(reset, R.id.reset_password_et, "abcdef");
        click(reset, R.id.reset_password_sure);
        waitForToast("请先验证手机号");
        assertEquals(PyUtils.getMD5("123456"), backend().driver("13800000001").getString("password"));

        CheckSmsCodeActivity check = Robolectric.buildActivity(CheckSmsCodeActivity.class).setup().get();
        type(check, R.id.check_sms_code_phone, "13800000001");
        click(check, R.id.check_sms_code_send_sms_code);
        waitForToast("验证码已发送");
        // The same trick as in phoneAndCodeRules: a code that differs from the sent one, so the
        // check fails and the screen stays open.
        type(check, R.id.check_sms_code_sms_code, backend().smsCode("13800000001").equals("000000") ? "111111" : "000000");
        click(check, R.id.check_sms_code_next);
        waitForToast("验证码错误");
        assertFalse(check.isFinishing());
    }
}
