/*
 * Drives the money screens end to end through Robolectric: each test logs in a seed driver with
 * me(n), then walks from the Me tab into bank cards, deposit payment, deposit refund or coupons.
 * Each test checks both the views on screen and the driver record the backend holds. The helpers
 * cards, deposit and shownList build on the shared waiting, row and dialog helpers of
 * MoneyTestBase. Tests that skip the Me tab set the token in CarPreferences themselves before
 * building an activity. Steps must run in the written order: each click opens the activity or
 * dialog that the next step waits for, and later assertions read backend state (a bound card, a
 * paid deposit) written by earlier steps.
 */
package com.torlaVio.money;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;

import com.alibaba.fastjson.JSONObject;
import com.torlaVio.R;
import com.torlaVio.uitl.storage.CarPreferences;
import com.torlaVio.view.activity.CouponActivity;
import com.torlaVio.view.activity.DepositActivity;
import com.torlaVio.view.activity.DepositInfoActivity;
import com.torlaVio.view.activity.HomeActivity;
import com.torlaVio.view.activity.account.AddBankCardActivity;
import com.torlaVio.view.activity.account.BankCardActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Bank cards, paying the deposit and refunding it, coupons; card limits, coupon thresholds, deposit states. */
public class CardsDepositCouponsTest extends MoneyTestBase {

    /**
     * Tab titles listed in the same order as the tab layout ids in couponsShowUnderEachTab; each
     * title also labels the wait and the assertion for its tab, so changing the order of one array
     * without the other mislabels failures.
     */
    private static final String[] COUPON_TABS = {"待使用", "已使用", "已过期"};

    /**
     * Opens the bank card screen from the Me tab and waits until it has settled: with count 0 it
     * waits for the empty view, otherwise for the list to report exactly count rows, so the caller
     * never acts on a half-loaded list.
     */
    private static BankCardActivity cards(HomeActivity home, int count) {
        click(home, R.id.fg_me_bank_layout);
        BankCardActivity cards = nextActivity(BankCardActivity.class);
        if (count == 0) {
            awaitShown(cards, R.id.bank_card_null_view);
        } else {
            rows(cards.findViewById(R.id.bank_card_rv), count, R.id.item_bank_card_number);
        }
        return cards;
    }

    /**
     * Reads the deposit object from the backend's record for the driver with this mobile, so
     * assertions check what the server stored rather than what the screen shows.
     */
    private static JSONObject deposit(String mobile) {
        return backend().driver(mobile).getJSONObject("deposit");
    }

    /** The shown coupon list inside root (each tab has its own). */
    private static RecyclerView shownList(View root) {
        // Walks the view tree depth first and returns the first visible fg_coupon_rv; a hidden
        // subtree is skipped whole, so the list of a tab that is not shown is never returned.
        // Returns null while no shown list exists yet, which is the condition the caller's await
        // polls on.
        if (root.getId() == R.id.fg_coupon_rv && root.isShown()) {
            return (RecyclerView) root;
        }
        if (root instanceof ViewGroup && root.isShown()) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                RecyclerView found = shownList(((ViewGroup) root).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void bankCardIsBoundThenDeleted() {
        // Driver 1 starts with two cards, and the Me tab count and the card list must agree on
        // that.
        HomeActivity home = me(1);
        awaitText(text(home, R.id.fg_me_bank_count), "2");
        BankCardActivity cards = cards(home, 2);
        RecyclerView list = cards.findViewById(R.id.bank_card_rv);
        assertArrayEquals(new String[]{"****  ****  ****  3445", "****  ****  ****  7788"}, rows(list, 2, R.id.item_bank_card_number));

        click(cards, R.id.bank_card_add);
        AddBankCardActivity add = nextActivity(AddBankCardActivity.class);
        awaitShown(add, R.id.add_bankcard_content_layout);
        ((Spinner) add.findViewById(R.id.add_bankcard_spinner)).setSelection(3);
        type(add, R.id.add_bankcard_number, "6228480010009876");
        click(add, R.id.add_bankcard_btn);
        awaitToast("绑定成功");
        // Delivers the add screen's activity result to the card list, which is then expected to
        // show three rows.
        returnResult(cards, add);
        assertEquals("中国农业银行", rows(list, 3, R.id.item_bank_card_name)[2]);

        // Tapping the first row opens a dialog with a delete action; the two names left afterwards
        // show that the card ending 3445 was the one removed.
        clickRow(list, 0, R.id.item_bank_card_layout);
        clickText(dialogWith("删除"), "删除");
        assertArrayEquals(new String[]{"招商银行", "中国农业银行"}, rows(list, 2, R.id.item_bank_card_name));
    }

    @Test
    public void cardLimitsCertificationAndFormChecks() throws Exception {
        // not certified yet: neither earnings nor adding a card
        HomeActivity waiting = me(2);
        // Driver 2 is still under review: the earnings entry shows the pending-review dialog
        // instead of opening, the card list is empty, and the add button raises the same dialog.
        click(waiting, R.id.fg_me_price_layout);
        clickText(dialogWith("您的资料已提交，我们后台工作人员将尽快为您审核，请耐心等待。"), "确定");
        BankCardActivity uncertified = cards(waiting, 0);
        click(uncertified, R.id.bank_card_add);
        dialogWith("您的资料已提交，我们后台工作人员将尽快为您审核，请耐心等待。");
        uncertified.finish();

        // Three more cards are bound straight through the API, so driver 1 reaches five cards, the
        // limit that the add button enforces next.
        for (String number : new String[]{"6222000000000001", "6222000000000002", "6222000000000003"}) {
            post(1, "/v4/account/bank/bind", "bankCardNumber", number, "bankTypeId", "1", "bankTypeName", "中国工商银行", "cardholderName", "张伟");
        }
        HomeActivity home = me(1);
        awaitText(text(home, R.id.fg_me_bank_count), "5");
        BankCardActivity full = cards(home, 5);
        click(full, R.id.bank_card_add);
        // At five cards the add button only shows a toast and opens nothing; deleting the fifth
        // row brings the list down to four, so the next tap on add does open the form.
        assertEquals("最多添加5张银行卡", ShadowToast.getTextOfLatestToast());
        clickRow(full.findViewById(R.id.bank_card_rv), 4, R.id.item_bank_card_layout);
        clickText(dialogWith("删除"), "删除");
        rows(full.findViewById(R.id.bank_card_rv), 4, R.id.item_bank_card_number);

        click(full, R.id.bank_card_add);
        AddBankCardActivity add = nextActivity(AddBankCardActivity.class);
        awaitShown(add, R.id.add_bankcard_content_layout);
        // The form checks run in a fixed order: card number first, then bank selection, and only
        // then the server, which refuses a number that is already bound.
        click(add, R.id.add_bankcard_btn);
        assertEquals("请输入正确的银行卡号", ShadowToast.getTextOfLatestToast());
        type(add, R.id.add_bankcard_number, "6222020200112233445");
        click(add, R.id.add_bankcard_btn);
        assertEquals("请选择开户银行", ShadowToast.getTextOfLatestToast());
        ((Spinner) add.findViewById(R.id.add_bankcard_spinner)).setSelection(1);
        click(add, R.id.add_bankcard_btn);
        awaitToast("该银行卡已绑定");
        // A refused bind leaves the add screen open.
        assertFalse(add.isFinishing());
    }

    @Test
    public void bankListFailureOrAnExpiredLoginIsShownOnTheAddCardScreen() {
        // There is no Me tab here: the token is set directly, so the add card screen requests the
        // bank type list on its own.
        CarPreferences.setToken("seed-token-13800000001");
        // The bank type endpoint answers with status 500, which the screen reports as a server
        // error toast; answering 401 next leads to the expired-login dialog instead.
        backend().answerWith("/v4/account/bank/type", 500, 0);
        Robolectric.buildActivity(AddBankCardActivity.class).setup();
        awaitToast("服务器错误");

        backend().answerWith("/v4/account/bank/type", 401, 0);
        Robolectric.buildActivity(AddBankCardActivity.class).setup();
        dialogWith("登录已失效，请重新登录");
    }

    @Test
    public void depositIsPaidWithACouponThatCoversIt() {
        // Driver 2 has not paid the deposit, so the security entry opens the payment screen with a
        // total of 500.00.
        HomeActivity home = me(2);
        click(home, R.id.fg_me_security);
        DepositActivity pay = nextActivity(DepositActivity.class);
        awaitShown(pay, R.id.deposit_content_layout);
        assertEquals("500.00", text(pay, R.id.deposit_price).getText().toString());
        assertEquals("合计 500.00元", text(pay, R.id.deposit_pay_price).getText().toString());

        click(pay, R.id.deposit_coupon_layout);
        Dialog picker = dialogWith("安全保障金全额券");
        RecyclerView coupons = picker.findViewById(R.id.custom_coupon_picker_rv);
        assertArrayEquals(new String[]{"安全保障金全额券", "通用满1000减100"}, rows(coupons, 2, R.id.item_coupom_type));
        // the threshold (1000 yuan) is above the deposit: refused
        clickRow(coupons, 1, R.id.item_coupom_use_btn);
        assertEquals("未达到使用条件", ShadowToast.getTextOfLatestToast());
        assertTrue(picker.isShowing());
        // Picking the full-amount coupon closes the picker and takes the whole deposit off: 500.00
        // − 500.00 = 0.00, and the coupon row shows the discount as -500.00.
        clickRow(coupons, 0, R.id.item_coupom_use_btn);
        assertFalse(picker.isShowing());
        assertEquals("合计 0.00元", text(pay, R.id.deposit_pay_price).getText().toString());
        assertEquals("-500.00>", text(pay, R.id.deposit_coupon_text).getText().toString());

        // WeChat is chosen as the payment method; with a zero total the payment is accepted, the
        // page closes, and the backend records status 2 with a pay amount of 0.
        click(pay, R.id.deposit_wechat_img);
        click(pay, R.id.deposit_pay_btn);
        awaitToast("支付成功,支付结果查询中");
        await("the deposit page closes", pay::isFinishing);
        assertEquals(2, deposit("13800000002").getIntValue("status"));
        assertEquals(0, deposit("13800000002").getIntValue("payAmount"));

        // At status 2 the same entry opens the deposit info screen instead, showing 500.00 covered
        // by the coupon and 0.00 paid.
        click(home, R.id.fg_me_security);
        DepositInfoActivity info = nextActivity(DepositInfoActivity.class);
        awaitShown(info, R.id.margin_content_layout);
        assertEquals("￥500.00", text(info, R.id.margin_pay_coupon).getText().toString());
        assertEquals("￥0.00", text(info, R.id.margin_pay_price).getText().toString());

        // later asked back: no card yet, so one is bound first
        click(info, R.id.margin_bank_card_layout);
        clickText(dialogWith("您还没有绑定银行卡，请先绑定银行卡"), "绑定");
        AddBankCardActivity add = nextActivity(AddBankCardActivity.class);
        awaitShown(add, R.id.add_bankcard_content_layout);
        ((Spinner) add.findViewById(R.id.add_bankcard_spinner)).setSelection(4);
        type(add, R.id.add_bankcard_number, "6225880100002222");
        click(add, R.id.add_bankcard_btn);
        awaitToast("绑定成功");
        // Opening the card picker again now lists exactly one card, the one just bound.
        click(info, R.id.margin_bank_card_layout);
        RecyclerView cards = dialogWith("选择银行卡").findViewById(R.id.custom_bank_picker_rv);
        assertEquals("招商银行(2222)", rows(cards, 1, R.id.item_bank_select_text)[0]);
        clickRow(cards, 0, R.id.item_bank_select_layout);
        click(info, R.id.margin_btn);
        clickText(dialogWith("退还保障金"), "退款");
        dialogWith("退还成功");
        // After the refund request the backend holds status 5, the same state that
        // depositIsRefundedToAPickedCard checks.
        assertEquals(5, deposit("13800000002").getIntValue("status"));
    }

    @Test
    public void refundedDepositIsPaidAgainAndStaysUnpaidWithoutACoupon() {
        // status 3 (refunded) leads to paying again; this driver has no coupons
        HomeActivity home = me(3);
        // For this driver the security entry opens the payment screen again rather than the info
        // screen.
        click(home, R.id.fg_me_security);
        DepositActivity pay = nextActivity(DepositActivity.class);
        awaitShown(pay, R.id.deposit_content_layout);
        click(pay, R.id.deposit_coupon_layout);
        // The empty picker has no coupon text to search for, so the latest dialog is polled until
        // its empty view is shown.
        await("the empty picker", () -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d.isShowing() && d.findViewById(R.id.custom_coupon_picker_null_view) != null
                    && d.findViewById(R.id.custom_coupon_picker_null_view).isShown();
        });
        Dialog picker = ShadowDialog.getLatestDialog();
        picker.findViewById(R.id.custom_coupon_picker_close).performClick();
        assertFalse(picker.isShowing());

        // The payment checks run in order: with no method chosen a toast asks for one, WeChat is
        // refused as not installed, and Alipay fails with a network error; none of these closes
        // the page, and the backend status stays 3.
        click(pay, R.id.deposit_pay_btn);
        assertEquals("请选择支付方式", ShadowToast.getTextOfLatestToast());
        click(pay, R.id.deposit_wechat_img);
        click(pay, R.id.deposit_pay_btn);
        awaitToast("未安装微信或微信版本过低");
        click(pay, R.id.deposit_ali_img);
        click(pay, R.id.deposit_pay_btn);
        awaitToast("支付失败:网络连接错误");
        assertFalse(pay.isFinishing());
        assertEquals(3, deposit("13800000003").getIntValue("status"));
    }

    @Test
    public void depositIsRefundedToAPickedCard() {
        // Driver 1 has a paid deposit, so the security entry opens the info screen with the refund
        // button.
        HomeActivity home = me(1);
        click(home, R.id.fg_me_security);
        DepositInfoActivity info = nextActivity(DepositInfoActivity.class);
        awaitShown(info, R.id.margin_content_layout);
        assertEquals("￥500.00", text(info, R.id.margin_pay_price).getText().toString());
        assertEquals("退款保障金", text(info, R.id.margin_btn).getText().toString());

        // Refunding without a card is refused after the confirm dialog, with a toast asking the
        // user to choose a card.
        click(info, R.id.margin_btn);
        clickText(dialogWith("退还保障金"), "退款");
        assertEquals("请选择银行卡", ShadowToast.getTextOfLatestToast());
        click(info, R.id.margin_bank_card_layout);
        Dialog picker = dialogWith("选择银行卡");
        RecyclerView cards = picker.findViewById(R.id.custom_bank_picker_rv);
        rows(cards, 2, R.id.item_bank_select_text);
        // Picking the second of the two cards fills the card field with the bank name and the last
        // four digits, 7788.
        clickRow(cards, 1, R.id.item_bank_select_layout);
        assertEquals("招商银行(7788)", text(info, R.id.margin_bank_card).getText().toString());

        click(info, R.id.margin_btn);
        clickText(dialogWith("退还保障金"), "退款");
        // Dismissing the success dialog closes the info screen, and the backend status becomes 5.
        clickText(dialogWith("退还成功"), "我知道了");
        assertTrue(info.isFinishing());
        assertEquals(5, deposit("13800000001").getIntValue("status"));

        // Reopened at status 5, the button reads as refund in progress and is disabled, its
        // current background state is painted color666666, and the card row is hidden.
        click(home, R.id.fg_me_security);
        DepositInfoActivity again = nextActivity(DepositInfoActivity.class);
        awaitText(text(again, R.id.margin_btn), "保障金退款中");
        assertFalse(again.findViewById(R.id.margin_btn).isEnabled());
        assertEquals(again.getResources().getColor(R.color.color666666),
                ((GradientDrawable) again.findViewById(R.id.margin_btn).getBackground().getCurrent()).getColor().getDefaultColor());
        assertFalse(again.findViewById(R.id.margin_bank_card_layout).isShown());
    }

    @Test
    public void couponsShowUnderEachTab() {
        // Driver 1 has two usable coupons, matching the coupon count on the Me tab.
        HomeActivity home = me(1);
        awaitText(text(home, R.id.fg_me_coupon_count), "2");
        click(home, R.id.fg_me_coupon_layout);
        CouponActivity coupons = nextActivity(CouponActivity.class);
        String[][] expected = {{"通用满50减10", "签约费抵扣券"}, {"保障金抵扣券"}, {"通用20元券", "老用户回馈券"}};
        int[] tabs = {R.id.coupon_available_layout, R.id.coupon_beenuse_layout, R.id.coupon_overdue_layout};
        // Each tab keeps its own list, so after every tab click the shown list is searched for
        // again; the one-element array lets the lambda hand the found list back out of the wait.
        for (int t = 0; t < tabs.length; t++) {
            click(coupons, tabs[t]);
            final RecyclerView[] list = new RecyclerView[1];
            await(COUPON_TABS[t], () -> (list[0] = shownList(coupons.getWindow().getDecorView())) != null);
            assertArrayEquals(COUPON_TABS[t], expected[t], rows(list[0], expected[t].length, R.id.item_coupom_type));
        }
        // Back on the first tab, the first coupon's rule line shows its threshold with two
        // decimals.
        click(coupons, R.id.coupon_available_layout);
        RecyclerView available = shownList(coupons.getWindow().getDecorView());
        assertEquals("满50.00可用", rows(available, 2, R.id.item_coupom_rules)[0]);
    }

    /** Recreated (e.g. turned), the coupon screen starts afresh with its one available tab. */
    @Test
    public void recreatedCouponScreenHoldsOneTab() {
        // Token and user id are set directly; after the second tab is opened and the activity is
        // recreated, the fragment manager must hold exactly one fragment, not one for each tab
        // visited.
        CarPreferences.setToken("seed-token-13800000001");
        CarPreferences.setUserID("10001");
        ActivityController<CouponActivity> controller = Robolectric.buildActivity(CouponActivity.class).setup();
        click(controller.get(), R.id.coupon_beenuse_layout);
        controller.recreate();
        assertEquals(1, controller.get().getSupportFragmentManager().getFragments().size());
    }
}
