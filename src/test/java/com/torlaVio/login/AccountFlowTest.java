/*
 * Drives the account screens end to end against the test backend reached through backend(). The
 * screens covered are logout from the settings page, setting and changing the login and pay
 * passwords, and the dialog shown when the stored token is no longer accepted. Each test first
 * seeds the stored preferences as a logged-in driver with loggedInAs, then builds an activity and
 * clicks and types through its views. It then checks the toasts, the activity that opens next, and
 * the password hash the backend keeps. Local input checks are read at once with toast(), while
 * answers that need a backend round trip are awaited with waitForToast.
 */
package com.torlaVio.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.cydavel.core.util.PyUtils;
import com.torlaVio.R;
import com.torlaVio.uitl.storage.CarPreferences;
import com.torlaVio.view.activity.HomeActivity;
import com.torlaVio.view.activity.SetActivity;
import com.torlaVio.view.activity.account.AccountSecurityActivity;
import com.torlaVio.view.activity.account.ModLoginPwdActivity;
import com.torlaVio.view.activity.account.ModPayPwdActivity;
import com.torlaVio.view.activity.account.SetLoginPwdActivity;
import com.torlaVio.view.activity.account.SetPayPwdActivity;
import com.torlaVio.view.activity.login.LoginActivity;
import com.torlaVio.view.activity.login.PhoneLoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/** Log out, login password, pay password, the token-invalid reply. */
public class AccountFlowTest extends LoginTestBase {

    /**
     * Fills the preferences as if a login had already happened, without calling the backend. The
     * driver id is read from the backend's seed record, so the mobile must already exist there or
     * getString fails on a null record.
     */
    private static void loggedInAs(String mobile) {
        CarPreferences.setIsFirstStart(false);
        CarPreferences.setToken("seed-token-" + mobile);
        CarPreferences.setUserID(backend().driver(mobile).getString("driverId"));
        CarPreferences.setUserPhone(mobile);
    }

    @Test
    public void logoutFromSettingsClearsTheLoginAndTheBadge() {
        loggedInAs("13800000001");
        CarPreferences.setUserName("张伟");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        click(home, R.id.home_tab_me);
        awaitShown(home, R.id.fg_me_content_layout);
        click(home, R.id.fg_me_set);
        SetActivity set = nextActivity(SetActivity.class);
        click(set, R.id.set_out_btn);

        assertEquals("", CarPreferences.getToken());
        assertEquals("", CarPreferences.getUserID());
        assertEquals("", CarPreferences.getUserName());
        Intent badge = null;
        // Keeps the last BADGE_COUNT_UPDATE broadcast seen. If none was sent, badge stays null and
        // the assertion below fails with a NullPointerException rather than a mismatch.
        for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            badge = "android.intent.action.BADGE_COUNT_UPDATE".equals(sent.getAction()) ? sent : badge;
        }
        assertEquals(0, badge.getIntExtra("badge_count", -1));
        // SIM and mobile data (the emulated phone's default): the one-key login is tried first, and
        // without a number from the carrier it hands over to the phone-number login
        nextActivity(LoginActivity.class);
        nextActivity(PhoneLoginActivity.class);
    }

    @Test
    public void loginPasswordIsSetThenChanged() {
        loggedInAs("13800000002");
        AccountSecurityActivity security = Robolectric.buildActivity(AccountSecurityActivity.class).setup().get();
        click(security, R.id.account_securit_login_pwd);
        SetLoginPwdActivity set = nextActivity(SetLoginPwdActivity.class);
        type(set, R.id.set_login_pwd_et, "qwe123");
        type(set, R.id.set_login_pwd_reet, "qwe123");
        click(set, R.id.set_login_pwd_btn);
        waitForToast("设置成功");
        assertTrue(set.isFinishing());
        // The backend stores the MD5 of the typed password, so the check compares hashes rather
        // than the text.
        assertEquals(PyUtils.getMD5("qwe123"), backend().driver("13800000002").getString("password"));

        // The same row now opens the change screen instead of the set screen, because the password
        // set above is now on record.
        click(security, R.id.account_securit_login_pwd);
        ModLoginPwdActivity mod = nextActivity(ModLoginPwdActivity.class);
        type(mod, R.id.mod_old_et, "qwe123");
        type(mod, R.id.mod_new_et, "asd456");
        click(mod, R.id.mod_login_pwd_btn);
        waitForToast("修改成功");
        assertTrue(mod.isFinishing());
        assertEquals(PyUtils.getMD5("asd456"), backend().driver("13800000002").getString("password"));
    }

    @Test
    public void payPasswordIsSetThenChanged() {
        loggedInAs("13800000002");
        AccountSecurityActivity security = Robolectric.buildActivity(AccountSecurityActivity.class).setup().get();
        click(security, R.id.account_securit_pay_pwd);
        SetPayPwdActivity set = nextActivity(SetPayPwdActivity.class);
        type(set, R.id.set_pay_pwd_et, "258369");
        type(set, R.id.set_pay_pwd_reet, "258369");
        click(set, R.id.set_pay_pwd_btn);
        waitForToast("设置成功");
        assertTrue(set.isFinishing());
        assertEquals(PyUtils.getMD5("258369"), backend().driver("13800000002").getString("payPassword"));

        // As with the login password, the second click on the same row opens the change screen
        // once a pay password exists.
        click(security, R.id.account_securit_pay_pwd);
        ModPayPwdActivity mod = nextActivity(ModPayPwdActivity.class);
        type(mod, R.id.mod_old_pay_pwd_et, "258369");
        type(mod, R.id.mod_new_pay_pwd_et, "147036");
        click(mod, R.id.mod_pay_pwd_btn);
        waitForToast("修改成功");
        assertTrue(mod.isFinishing());
        assertEquals(PyUtils.getMD5("147036"), backend().driver("13800000002").getString("payPassword"));
    }

    @Test
    public void payPasswordCheckWithoutDataLeadsToSettingOne() {
        loggedInAs("13800000002");
        // The password-status endpoint answers with status 200 and no data. The row treats that as
        // "no pay password" and opens the set screen.
        backend().answerWith("/v4/account/password/whether", 200, 0);
        AccountSecurityActivity security = Robolectric.buildActivity(AccountSecurityActivity.class).setup().get();
        click(security, R.id.account_securit_pay_pwd);
        nextActivity(SetPayPwdActivity.class);
    }

    @Test
    public void loginPasswordRules() {
        loggedInAs("13800000001");
        SetLoginPwdActivity set = Robolectric.buildActivity(SetLoginPwdActivity.class).setup().get();
        // Nothing is typed yet, so the empty check fires first. The next steps show the order of
        // checks: length (five characters is too short), then whether the two entries match.
        click(set, R.id.set_login_pwd_btn);
        assertEquals("密码不能为空", toast());
        type(set, R.id.set_login_pwd_et, "12345");
        type(set, R.id.set_login_pwd_reet, "12345");
        click(set, R.id.set_login_pwd_btn);
        assertEquals("密码过短", toast());
        type(set, R.id.set_login_pwd_et, "123456");
        type(set, R.id.set_login_pwd_reet, "123457");
        click(set, R.id.set_login_pwd_btn);
        assertEquals("两次输入密码不一致", toast());

        // On the change screen the new password's length is checked locally, before any request. A
        // wrong old password is only found by the backend, so that case waits for the toast.
        ModLoginPwdActivity mod = Robolectric.buildActivity(ModLoginPwdActivity.class).setup().get();
        type(mod, R.id.mod_old_et, "123456");
        type(mod, R.id.mod_new_et, "12345");
        click(mod, R.id.mod_login_pwd_btn);
        assertEquals("新密码过短", toast());
        type(mod, R.id.mod_old_et, "000000");
        type(mod, R.id.mod_new_et, "asd456");
        click(mod, R.id.mod_login_pwd_btn);
        waitForToast("原密码错误");
        assertFalse(mod.isFinishing());
        // The failed change leaves the seed password, whose hash is MD5 of "123456", and the
        // screen stays open.
        assertEquals(PyUtils.getMD5("123456"), backend().driver("13800000001").getString("password"));
    }

    @Test
    public void payPasswordRules() {
        loggedInAs("13800000001");
        SetPayPwdActivity set = Robolectric.buildActivity(SetPayPwdActivity.class).setup().get();
        // A pay password must have exactly six characters, so "12345" is refused before the match
        // check.
        type(set, R.id.set_pay_pwd_et, "12345");
        type(set, R.id.set_pay_pwd_reet, "12345");
        click(set, R.id.set_pay_pwd_btn);
        assertEquals("密码为6位", toast());
        type(set, R.id.set_pay_pwd_et, "123456");
        type(set, R.id.set_pay_pwd_reet, "654321");
        click(set, R.id.set_pay_pwd_btn);
        assertEquals("两次输入密码不一致", toast());
        // the seed driver has one already: the backend refuses a second
        type(set, R.id.set_pay_pwd_reet, "123456");
        click(set, R.id.set_pay_pwd_btn);
        waitForToast("交易密码已设置");

        ModPayPwdActivity mod = Robolectric.buildActivity(ModPayPwdActivity.class).setup().get();
        click(mod, R.id.mod_pay_pwd_btn);
        assertEquals("密码不能为空", toast());
        type(mod, R.id.mod_old_pay_pwd_et, "123456");
        type(mod, R.id.mod_new_pay_pwd_et, "12345");
        click(mod, R.id.mod_pay_pwd_btn);
        assertEquals("支付密码长度6位", toast());
        type(mod, R.id.mod_old_pay_pwd_et, "000000");
        type(mod, R.id.mod_new_pay_pwd_et, "147036");
        click(mod, R.id.mod_pay_pwd_btn);
        waitForToast("原密码错误");
        // The wrong old pay password leaves the stored hash at the seed value, MD5 of "123456".
        assertEquals(PyUtils.getMD5("123456"), backend().driver("13800000001").getString("payPassword"));
    }

    @Test
    public void loginOnAnotherPhoneMakesTheNextCallShowTheTokenDialog() throws Exception {
        // On Wi-Fi the one-key login is skipped, so after the dialog the phone-number login is the
        // next activity, as checked at the end.
        useWifi();
        loggedInAs("13800000001");
        // Logs the same number in again by a direct HTTP call to the backend, as a second phone
        // would. This gives the account a new token, and the next app request carries the old
        // seeded one. The response is closed so the connection is released.
        new OkHttpClient().newCall(new Request.Builder()
                .url("http://127.0.0.1:" + backend().port() + "/v4/login/password")
                .post(new FormBody.Builder().add("mobile", "13800000001").add("password", PyUtils.getMD5("123456")).build())
                .build()).execute().close();

        AccountSecurityActivity security = Robolectric.buildActivity(AccountSecurityActivity.class).setup().get();
        click(security, R.id.account_securit_pay_pwd);
        // Polls until a dialog is showing that has the single-button layout; the pay-password
        // row's request triggers it asynchronously.
        waitFor("the token dialog", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Dialog dialog = ShadowDialog.getLatestDialog();
                return dialog != null && dialog.isShowing() && dialog.findViewById(R.id.custom_single_button_dialog_btn) != null;
            }
        });
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("登录已失效，请重新登录",
                ((TextView) dialog.findViewById(R.id.custom_single_button_dialog_message)).getText().toString());
        // Confirming the dialog clears the stored token and user id and opens the phone-number
        // login.
        dialog.findViewById(R.id.custom_single_button_dialog_btn).performClick();
        assertEquals("", CarPreferences.getToken());
        assertEquals("", CarPreferences.getUserID());
        nextActivity(PhoneLoginActivity.class);
    }
}
