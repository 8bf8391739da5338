/*
 * Walks driver earnings and withdrawals through Robolectric: each test opens the earning center
 * from the Me tab with earnings, then moves through the withdrawal form, the card picker and the
 * pay password dialog. Along the way it checks balances on screen and entries in the withdrawal
 * history. pickCard and payPassword wrap the two dialogs that the form raises, and each waits for
 * its dialog before acting, so no step fires into a screen that is still loading. Some tests first
 * write backend state with post, or make an endpoint answer a fixed status, before any activity is
 * built. Balances asserted later depend on those earlier calls.
 */
package com.torlaVio.money;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.widget.Spinner;

import com.cydavel.core.util.PyUtils;
import com.torlaVio.R;
import com.torlaVio.uitl.storage.CarPreferences;
import com.torlaVio.view.activity.HomeActivity;
import com.torlaVio.view.activity.StoreInfoActivity;
import com.torlaVio.view.activity.account.AddBankCardActivity;
import com.torlaVio.view.activity.account.SetPayPwdActivity;
import com.torlaVio.view.activity.earn.ApplyExtractActivity;
import com.torlaVio.view.activity.earn.EarningCenterActivity;
import com.torlaVio.view.activity.earn.ExtractDetailActivity;
import com.torlaVio.widget.PayPsdInputView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Earnings, withdrawal, withdrawal history, and the amount and pay password rules. */
public class EarningsTest extends MoneyTestBase {

    /**
     * Opens the earning center and waits until the available balance equals the given text, so the
     * caller passes the balance it expects after any seeding.
     */
    private static EarningCenterActivity earnings(HomeActivity home, String available) {
        click(home, R.id.fg_me_price_layout);
        EarningCenterActivity earning = nextActivity(EarningCenterActivity.class);
        awaitText(text(earning, R.id.earning_center_can_price), available);
        return earning;
    }

    /** Opens the card picker and picks the card at position of count. */
    private static void pickCard(ApplyExtractActivity apply, int count, int position) {
        click(apply, R.id.apply_extract_bank_card_layout);
        Dialog picker = dialogWith("选择银行卡");
        RecyclerView cards = picker.findViewById(R.id.custom_bank_picker_rv);
        // Waits for exactly count cards before clicking, so a wrong count fails here instead of
        // picking from a partly loaded list.
        rows(cards, count, R.id.item_bank_select_text);
        clickRow(cards, position, R.id.item_bank_select_layout);
    }

    private static void payPassword(String pwd) {
        // Waits until the latest dialog shows the password field, then types pwd into it; no
        // confirm button is pressed afterwards, so filling the field is what sends the request.
        await("the pay password dialog", () -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d.isShowing() && d.findViewById(R.id.dialog_password) != null;
        });
        ((PayPsdInputView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_password)).setText(pwd);
    }

    @Test
    public void earningsShowBalancesAndFreightRowsLeadingToTheStation() {
        // For driver 1 the cumulative total is 2868.00, which equals 1368.00 available plus
        // 1500.00 already used.
        HomeActivity home = me(1);
        awaitText(text(home, R.id.fg_me_price), "2868.00");
        EarningCenterActivity earning = earnings(home, "1368.00");
        assertEquals("2868.00", text(earning, R.id.earning_center_cumulative).getText().toString());
        assertEquals("1500.00", text(earning, R.id.earning_center_use).getText().toString());

        RecyclerView list = earning.findViewById(R.id.earning_center_rv);
        assertArrayEquals(new String[]{"￥68.00", "￥2800.00"}, rows(list, 2, R.id.item_earning_price));
        assertEquals("城配", rows(list, 2, R.id.item_find_goods_order_type_label)[0]);
        assertEquals("广州市天河区 → 广州市海珠区", rows(list, 2, R.id.item_earning_address)[0]);
        // The store button on the second row opens the station screen with storeId 101.
        clickRow(list, 1, R.id.item_find_goods_in_store_btn);
        assertEquals("101", nextActivity(StoreInfoActivity.class).getIntent().getStringExtra("storeId"));
    }

    @Test
    public void newDriverBindsACardSetsAPayPasswordAndWithdrawsPartOfTheBalance() {
        // Driver 5 has 1500.00 available, with no card and no pay password yet.
        HomeActivity home = me(5);
        EarningCenterActivity earning = earnings(home, "1500.00");
        click(earning, R.id.earning_center_extract_btn);
        ApplyExtractActivity apply = nextActivity(ApplyExtractActivity.class);
        assertEquals("可用余额 1500.00元", text(apply, R.id.apply_extract_carriage_balance).getText().toString());

        // no card yet: the app leads to binding one
        click(apply, R.id.apply_extract_bank_card_layout);
        clickText(dialogWith("您还没有绑定银行卡，请先绑定银行卡"), "绑定");
        AddBankCardActivity add = nextActivity(AddBankCardActivity.class);
        awaitShown(add, R.id.add_bankcard_content_layout);
        assertEquals("陈刚", text(add, R.id.add_bankcard_name).getText().toString());
        ((Spinner) add.findViewById(R.id.add_bankcard_spinner)).setSelection(2);
        type(add, R.id.add_bankcard_number, "6217000010001234567");
        click(add, R.id.add_bankcard_btn);
        awaitToast("绑定成功");
        // A successful bind closes the add screen, and the form's picker then lists the new card
        // as its only entry.
        assertTrue(add.isFinishing());

        pickCard(apply, 1, 0);
        assertEquals("中国建设银行(4567)", text(apply, R.id.apply_extract_bank_card).getText().toString());
        type(apply, R.id.apply_extract_money, "300.5");

        // no pay password yet: the app leads to setting one
        click(apply, R.id.apply_extract_btn);
        // With no pay password set, submitting opens the set password screen with a toast; both
        // fields carry the same six digits.
        SetPayPwdActivity set = nextActivity(SetPayPwdActivity.class);
        assertEquals("交易密码未设置,请先设置交易密码!", ShadowToast.getTextOfLatestToast());
        type(set, R.id.set_pay_pwd_et, "654321");
        type(set, R.id.set_pay_pwd_reet, "654321");
        click(set, R.id.set_pay_pwd_btn);
        awaitToast("设置成功");

        // The second submit asks for the password. After the success dialog the result is handed
        // back so the earning center reloads: 1500.00 − 300.50 = 1199.50 available and 300.50
        // used.
        click(apply, R.id.apply_extract_btn);
        payPassword("654321");
        clickText(dialogWith("申请成功"), "确定");
        assertTrue(apply.isFinishing());
        returnResult(earning, apply);
        awaitText(text(earning, R.id.earning_center_can_price), "1199.50");
        assertEquals("300.50", text(earning, R.id.earning_center_use).getText().toString());

        click(earning, R.id.earning_center_extract_detail);
        ExtractDetailActivity detail = nextActivity(ExtractDetailActivity.class);
        RecyclerView list = detail.findViewById(R.id.extract_detail_rv);
        assertArrayEquals(new String[]{"中国建设银行（尾号4567）"}, rows(list, 1, R.id.item_extract_detail_bank));
        assertEquals("￥300.50", rows(list, 1, R.id.item_extract_detail_price)[0]);
        assertEquals("处理中", rows(list, 1, R.id.item_extract_detail_state)[0]);
    }

    @Test
    public void historyPagesWithdrawalsNewestFirstWithTheirState() throws Exception {
        // The amount is sent in cents: 100 shows in the history as ￥1.00, and eight such
        // withdrawals take the balance from 1368.00 down to 1360.00.
        for (int i = 0; i < 8; i++) {
            post(1, "/v4/account/withdrawal/apply", "amount", "100", "cardId", "1", "payPassword", PyUtils.getMD5("123456"));
        }
        EarningCenterActivity earning = earnings(me(1), "1360.00");
        click(earning, R.id.earning_center_extract_detail);
        ExtractDetailActivity detail = nextActivity(ExtractDetailActivity.class);
        RecyclerView list = detail.findViewById(R.id.extract_detail_rv);
        // The first page holds ten rows, newest first: the eight new withdrawals, then the older
        // seeded ones at positions 8 and 9.
        String[] states = rows(list, 10, R.id.item_extract_detail_state);
        assertEquals("处理中", states[8]);
        assertEquals("提现失败", states[9]);
        assertEquals("￥1.00", rows(list, 10, R.id.item_extract_detail_price)[0]);
        assertEquals("招商银行（尾号7788）", rows(list, 10, R.id.item_extract_detail_bank)[8]);

        // the user scrolls from the top to the bottom: the second page follows
        list.scrollToPosition(0);
        await("the top", () -> list.findViewHolderForAdapterPosition(0) != null);
        // Scrolling to the last row loads the next page, which adds an eleventh row.
        list.smoothScrollToPosition(9);
        assertEquals("提现成功", rows(list, 11, R.id.item_extract_detail_state)[10]);
        assertEquals("￥1000.00", rows(list, 11, R.id.item_extract_detail_price)[10]);
    }

    @Test
    public void historyReplyWithoutDataStopsTheRefresh() {
        CarPreferences.setToken("seed-token-13800000001");
        // The withdrawal log endpoint answers 200 with no data; the screen shows a toast and must
        // stop its refresh spinner.
        backend().answerWith("/v4/account/withdrawal/log", 200, 0);
        ExtractDetailActivity detail = Robolectric.buildActivity(ExtractDetailActivity.class).setup().get();
        awaitToast("data null");
        assertFalse(((SwipeRefreshLayout) detail.findViewById(R.id.extract_detail_sr)).isRefreshing());
    }

    @Test
    public void withdrawalRefusesBadAmountsAndAWrongPayPassword() {
        EarningCenterActivity earning = earnings(me(1), "1368.00");
        click(earning, R.id.earning_center_extract_btn);
        ApplyExtractActivity apply = nextActivity(ApplyExtractActivity.class);

        // The checks run in order: empty amount, then zero, then card. A third decimal is dropped
        // as it is typed, so 12.345 becomes 12.34.
        click(apply, R.id.apply_extract_btn);
        assertEquals("请输入提现金额", ShadowToast.getTextOfLatestToast());
        type(apply, R.id.apply_extract_money, "0");
        click(apply, R.id.apply_extract_btn);
        assertEquals("提现金额需大于0", ShadowToast.getTextOfLatestToast());
        type(apply, R.id.apply_extract_money, "12.345");
        assertEquals("12.34", text(apply, R.id.apply_extract_money).getText().toString());
        click(apply, R.id.apply_extract_btn);
        assertEquals("请选择银行卡", ShadowToast.getTextOfLatestToast());

        pickCard(apply, 2, 1);
        // 1368.01 is one cent over the 1368.00 balance and is refused; exactly 1368 passes on to
        // the password step.
        type(apply, R.id.apply_extract_money, "1368.01");
        click(apply, R.id.apply_extract_btn);
        assertEquals("余额不足", ShadowToast.getTextOfLatestToast());

        type(apply, R.id.apply_extract_money, "1368");
        click(apply, R.id.apply_extract_btn);
        // A wrong password gives a toast and leaves the withdrawal form open.
        payPassword("111111");
        awaitToast("交易密码错误");
        assertFalse(apply.isFinishing());
    }
}
