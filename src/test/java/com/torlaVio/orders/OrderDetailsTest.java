/*
 * Drives the order details screens through Robolectric the way a driver would, checking their
 * captions, dialogs, toasts and the screens they start. Each test logs a seed driver in, opens a
 * line or city order (from the goods list, from a tab of my orders, or directly by its order code)
 * and then acts on it. The results come from the test backend reached through backend(), so an
 * order is often opened again to show that a change reached the server. The private helpers open a
 * line order and answer the bargain dialog. They rest on the waiting, clicking and lookup steps of
 * OrdersTestBase and its parent.
 */
package com.torlaVio.orders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.tencent.qcloud.tim.uikit.modules.chat.base.ChatInfo;
import com.torlaVio.R;
import com.torlaVio.uitl.storage.CarPreferences;
import com.torlaVio.view.activity.DepositActivity;
import com.torlaVio.view.activity.FindGoodsActivity;
import com.torlaVio.view.activity.MarginActivity;
import com.torlaVio.view.activity.MessageActivity;
import com.torlaVio.view.activity.StoreInfoActivity;
import com.torlaVio.view.activity.waybill.CityWayBillDetailsActivity;
import com.torlaVio.view.activity.waybill.LineWaitConfirmActivity;
import com.torlaVio.view.activity.waybill.LineWayBillDetailsActivity;
import com.torlaVio.widget.BargainDialogView;
import com.torlaVio.widget.CustomCityOrderInfo;
import com.torlaVio.widget.CustomOrderInfo;
import com.torlaVio.widget.ShareDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;


/** The order details, reached through CarDialogs.jumpDetails. */
public class OrderDetailsTest extends OrdersTestBase {

    /**
     * Builds the line details screen for the code, carried as the "orderCode" extra, and runs it
     * through setup so it is created, started and resumed. It then waits for the content view, so
     * any caption read afterwards comes from a fresh load.
     */
    private static LineWayBillDetailsActivity openLine(String orderCode) {
        LineWayBillDetailsActivity details = Robolectric.buildActivity(LineWayBillDetailsActivity.class,
                new Intent().putExtra("orderCode", orderCode)).setup().get();
        awaitShown(details, R.id.line_waybill_details_content);
        return details;
    }

    /** Opens an order of mine from a tab of my orders, as the driver does. */
    private static <T extends Activity> T fromMyOrders(int tab, String orderCode, Class<T> type) {
        // The tab number becomes the list's "index" extra. The row click starts the details
        // screen, and nextActivity hands it back as the requested type.
        Activity list = orderList(tab);
        clickRow(awaitList(list, R.id.order_list_rv), orderCode, R.id.item_order_list_layout);
        return nextActivity(type);
    }

    private static void quote(String amount) {
        // Precondition: the dialog shown last must be the bargain dialog. Its first EditText,
        // found depth-first in the dialog's window, receives the amount before the confirm button
        // is pressed.
        Dialog bargain = ShadowDialog.getLatestDialog();
        assertTrue(bargain instanceof BargainDialogView && bargain.isShowing());
        EditText input = (EditText) find(bargain.getWindow().getDecorView(), v -> v instanceof EditText);
        input.setText(amount);
        clickText(bargain, "确定");
    }

    /**
     * Driver 1 applies for a priced line order from the goods list with a quote, sees it wait for
     * the shipper, cancels it, and the order becomes open to applying again.
     */
    @Test
    public void signedDriverQuotesLineOrderFromGoodsListThenCancels() {
        login(1);
        FindGoodsActivity goods = Robolectric.buildActivity(FindGoodsActivity.class, new Intent().putExtra("type", 1)).setup().get();
        clickRow(awaitList(goods, R.id.fg_line_goods_rv), "L2024050001", R.id.item_find_goods_layout);
        LineWayBillDetailsActivity details = nextActivity(LineWayBillDetailsActivity.class);
        awaitShown(details, R.id.line_waybill_details_content);
        assertEquals("￥3500.00", text(details, R.id.line_waybill_details_price).getText().toString());
        assertEquals("申请接单", text(details, R.id.line_waybill_details_bottom_btn).getText().toString());

        // the distance between the two points, measured by the AMap stand-in
        final TextView mileage = text(details, R.id.custom_order_info_send_mileage);
        // The mileage view shows up after the content does, so the test waits for it before
        // reading it.
        await("the distance", () -> mileage.isShown());
        String distance = mileage.getText().toString();
        // The pattern takes a 9, one more digit, a point and two decimals after the prefix, so
        // "预计93.47km" passes and "预计103.47km" fails.
        assertTrue(distance, distance.matches("预计9\\d\\.\\d\\dkm"));

        click(details, R.id.custom_order_info_bargain_btn);
        quote("3300");
        awaitText(text(details, R.id.line_waybill_details_bottom_btn), "已申请");
        // Applying reloads the card, so the distance must come back and must equal the value read
        // before.
        await("the distance again", () -> mileage.isShown());
        assertEquals(distance, mileage.getText().toString());
        assertEquals("正在等待货主确认", text(details, R.id.custom_order_info_state_tv).getText().toString());

        click(details, R.id.custom_order_info_cancel_btn);
        await("the screen closes", () -> details.isFinishing());
        assertEquals("取消成功", ShadowToast.getTextOfLatestToast());
        // A fresh screen reads the order from the backend again, which shows that the cancel
        // reached it.
        assertEquals("申请接单", text(openLine("L2024050001"), R.id.line_waybill_details_bottom_btn).getText().toString());
    }

    /**
     * Driver 2 has no deposit, so applying for a city order stops at a dialog whose "去缴纳" button
     * leads to the deposit screen.
     */
    @Test
    public void cityOrderWithoutDepositLeadsToPayingIt() {
        // Driver 2's audit is approved at the backend before login.
        backend().audit("13800000002", true);
        login(2);
        FindGoodsActivity goods = Robolectric.buildActivity(FindGoodsActivity.class, new Intent().putExtra("type", 1)).setup().get();
        awaitList(goods, R.id.fg_line_goods_rv);
        // This switches the goods list to city orders. awaitList only returns a list that is
        // shown, so the next call finds the city rows under the same id.
        click(goods, R.id.fg_goods_city);
        clickRow(awaitList(goods, R.id.fg_line_goods_rv), "C2024050004", R.id.item_find_goods_layout);
        CityWayBillDetailsActivity details = nextActivity(CityWayBillDetailsActivity.class);
        awaitShown(details, R.id.city_waybill_content_layout);
        assertEquals("申请接单", text(details, R.id.city_waybill_bottom_btn).getText().toString());

        click(details, R.id.city_waybill_bottom_btn);
        clickText(dialogWith("您还没有缴纳安全保障金，完成安全保障金缴纳后才能接单"), "去缴纳");
        nextActivity(DepositActivity.class);
    }

    @Test
    public void cityOrderWithDepositIsAppliedAndItsBarHides() {
        // Driver 1 has a deposit, so a single tap applies and the bottom bar goes away.
        login(1);
        CityWayBillDetailsActivity details = Robolectric.buildActivity(CityWayBillDetailsActivity.class,
                new Intent().putExtra("orderCode", "C2024050004")).setup().get();
        awaitShown(details, R.id.city_waybill_content_layout);
        click(details, R.id.city_waybill_bottom_btn);
        final View bar = details.findViewById(R.id.city_waybill_bottom_layout);
        await("the bar hides once applied", () -> bar.getVisibility() == View.GONE);
    }

    /** The card set again: an order without coordinates keeps no distance; one without receiptType still shows. */
    @Test
    public void orderCardSetAgainShowsOnlyTheNewOrder() {
        // Waiting for the distance makes sure the card has been filled once before its order is
        // replaced.
        login(1);
        CityWayBillDetailsActivity city = Robolectric.buildActivity(CityWayBillDetailsActivity.class,
                new Intent().putExtra("orderCode", "C2024050004")).setup().get();
        final View mileage = city.findViewById(R.id.custom_city_order_info_mileage);
        await("the distance", () -> mileage.isShown());
        CustomCityOrderInfo cityCard = city.findViewById(R.id.city_details_order_info);
        JSONObject order = ReflectionHelpers.getField(cityCard, "allInfo");
        // The JSON round trip gives a separate copy, so removing sendLat leaves the card's current
        // object untouched.
        JSONObject withoutPlace = JSON.parseObject(order.toJSONString());
        withoutPlace.getJSONObject("orderDetail4DriverDto").remove("sendLat");
        // Setting the full order first and then the copy without sendLat checks that the earlier
        // distance is not carried over to the new order.
        cityCard.setOrderInfo(order);
        cityCard.setOrderInfo(withoutPlace);
        // Running the main looper lets any work the card posted finish before the visibility is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, mileage.getVisibility());

        LineWayBillDetailsActivity line = openLine("L2024050003");
        CustomOrderInfo lineCard = line.findViewById(R.id.line_waybill_details_order_info);
        JSONObject withoutReceipt = JSON.parseObject(((JSONObject) ReflectionHelpers.getField(lineCard, "allInfo")).toJSONString());
        withoutReceipt.getJSONObject("orderDetail4DriverDto").remove("receiptType");
        // The state text is cleared first, so the assertion below proves that setOrderInfo wrote
        // it again.
        text(line, R.id.custom_order_info_state_tv).setText("");
        lineCard.setOrderInfo(withoutReceipt, false);
        // The label still holds the e-receipt text even though receiptType was removed.
        assertTrue(findText(line.findViewById(R.id.custom_order_info_label), "电子回单") != null);
        assertEquals("正在等待货主确认", text(line, R.id.custom_order_info_state_tv).getText().toString());
    }

    @Test
    public void marginStaysUnpaidWithWechatAndAlipayThenPaidOrderDeparts() {
        // Driver 1 opens an applied order that asks for a margin, fails to pay it by both payment
        // routes, and once the backend records the payment the order can depart.
        login(1);
        LineWayBillDetailsActivity details = fromMyOrders(1, "L2024050005", LineWayBillDetailsActivity.class);
        awaitShown(details, R.id.line_waybill_details_content);
        assertEquals("缴纳保证金", text(details, R.id.line_waybill_details_bottom_btn).getText().toString());
        click(details, R.id.line_waybill_details_bottom_btn);
        MarginActivity margin = nextActivity(MarginActivity.class);
        awaitText(text(margin, R.id.margin_price), "300.00");

        click(margin, R.id.margin_pay_btn);
        // Tapping pay with no method chosen only shows a toast.
        assertEquals("请选择支付方式", ShadowToast.getTextOfLatestToast());
        click(margin, R.id.margin_wechat_img);
        click(margin, R.id.margin_pay_btn);
        await("WeChat's answer", () -> "未安装微信或微信版本过低".equals(ShadowToast.getTextOfLatestToast()));
        click(margin, R.id.margin_ali_img);
        click(margin, R.id.margin_pay_btn);
        await("Alipay's answer", () -> "支付失败:网络连接错误".equals(ShadowToast.getTextOfLatestToast()));
        // Neither failed payment closes the margin screen, and a fresh load still asks for the
        // margin.
        assertFalse(margin.isFinishing());
        assertEquals("缴纳保证金", text(openLine("L2024050005"), R.id.line_waybill_details_bottom_btn).getText().toString());

        // the payment provider's notice (tests only), then the driver opens the order again
        backend().notifyPaid(backend().lastPayOrderId());
        // The order is opened again from my orders, so the details are read after the backend has
        // recorded the payment.
        details = fromMyOrders(1, "L2024050005", LineWayBillDetailsActivity.class);
        awaitShown(details, R.id.line_waybill_details_content);
        TextView button = text(details, R.id.line_waybill_details_bottom_btn);
        assertEquals("开始出发", button.getText().toString());
        click(details, R.id.line_waybill_details_bottom_btn);
        // Departing changes the caption to the upload-receipt step and the state line to "in
        // transit".
        awaitText(button, "运输完成，上传回单");
        assertEquals("运输中", text(details, R.id.custom_order_info_state_tv).getText().toString());
    }

    @Test
    public void expressJobInTransitFinishes() {
        login(1);
        // The in-transit express job opens on the city details screen. Finishing the transport
        // closes that screen and moves the job to the completed tab.
        final CityWayBillDetailsActivity details = fromMyOrders(2, "E2024050002", CityWayBillDetailsActivity.class);
        awaitText(text(details, R.id.city_waybill_bottom_btn), "运输完成");
        click(details, R.id.city_waybill_bottom_btn);
        await("the screen closes", () -> details.isFinishing());
        // now complete: my orders' completed tab has it, and it opens the confirmation screen
        fromMyOrders(3, "E2024050002", LineWaitConfirmActivity.class);
    }

    @Test
    public void shareLinksFollowStatusAndShipperIsReachedByPhoneAndChat() {
        // The share link depends on the order's status. The shipper can be called or messaged from
        // the details screen.
        login(1);
        LineWayBillDetailsActivity details = fromMyOrders(1, "L2024050003", LineWayBillDetailsActivity.class);
        awaitShown(details, R.id.line_waybill_details_content);
        click(details, R.id.custom_order_info_share_btn);
        ShareDialog share = (ShareDialog) ShadowDialog.getLatestDialog();
        assertTrue(share.isShowing());
        // The link carries the driver id and invite code that login(1) stored, and the order code.
        assertEquals("https://h5.freight-app.example/order?driverId=10001&orderCode=L2024050003&invitCode=ZW8A01",
                ReflectionHelpers.getField(share, "url"));
        share.findViewById(R.id.custom_share_wechat).performClick();
        assertEquals("您还未安装微信客户端", ShadowToast.getTextOfLatestToast());

        LineWayBillDetailsActivity moving = openLine("L2024050007");
        click(moving, R.id.custom_order_info_share_btn);
        // An order in transit shares a link under a different path, though it has the same driver
        // and order parameters.
        assertTrue(((String) ReflectionHelpers.getField(ShadowDialog.getLatestDialog(), "url"))
                .startsWith("https://h5.freight-app.example/order/suc?driverId=10001&orderCode=L2024050007"));

        // The first screen, opened from my orders, is still alive and is used again for the call
        // and chat buttons.
        click(details, R.id.line_waybill_details_call_phone);
        Intent dial = shadowOf(details).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The dial intent only fills in the shipper's number. Nothing is called.
        assertEquals("tel:13900000101", dial.getDataString());

        click(details, R.id.line_waybill_details_send_message);
        // started only reads the queued intent, so the chat screen itself is never created.
        ChatInfo chat = (ChatInfo) started(MessageActivity.class).getSerializableExtra("chatInfo");
        assertEquals("c_201", chat.getId());
        assertEquals("穗通物流货站", chat.getChatName());
        // Opening the chat also finishes the details screen.
        assertTrue(details.isFinishing());
    }

    @Test
    public void bottomButtonFollowsApplyStatus() {
        login(1);
        // Each pair is an order code and the bottom caption its apply status gives. The code is
        // also the failure message, so a mismatch names its order.
        String[][] cases = {{"L2024050001", "申请接单"}, {"L2024050003", "已申请"}, {"L2024050004", "已申请"},
                {"L2024050005", "缴纳保证金"}, {"L2024050006", "开始出发"}, {"L2024050007", "运输完成，上传回单"},
                {"L2024050010", "申请接单"}};
        for (String[] c : cases) {
            assertEquals(c[0], c[1], text(openLine(c[0]), R.id.line_waybill_details_bottom_btn).getText().toString());
        }
        // past transport (6 waiting for the shipper, 7 done) the order opens on the confirmation screen
        fromMyOrders(2, "L2024050008", LineWaitConfirmActivity.class);
        fromMyOrders(3, "L2024050009", LineWaitConfirmActivity.class);
        // and the details screen itself sends the driver back
        Robolectric.buildActivity(LineWayBillDetailsActivity.class, new Intent().putExtra("orderCode", "L2024050008")).setup();
        dialogWith("订单状态发生改变，返回后请刷新列表");
    }

    @Test
    public void driverNotCertifiedOrNotSignedIsStopped() {
        // The driver audit preference decides the first dialog: 0 means not certified and 1 means
        // under review. With 2 the check passes, and the station signing check comes next.
        login(1);
        CarPreferences.setDriverAudit(0);
        LineWayBillDetailsActivity details = openLine("L2024050001");
        click(details, R.id.line_waybill_details_bottom_btn);
        clickText(dialogWith("您还未完成实名认证，认证通过后才能使用该功能"), "取消");
        CarPreferences.setDriverAudit(1);
        click(details, R.id.custom_order_info_bargain_btn);
        dialogWith("您的资料已提交，我们后台工作人员将尽快为您审核，请耐心等待。");

        CarPreferences.setDriverAudit(2);
        LineWayBillDetailsActivity unsigned = openLine("L2024050002");
        click(unsigned, R.id.line_waybill_details_bottom_btn);
        // Order L2024050002 belongs to a station the driver has not signed with. The dialog's
        // button leads to that station's page.
        clickText(dialogWith("请先和货站签约，达成长期稳定合作，货站货源仅提供给已签约司机议价、接单！"), "知道了");
        assertEquals("102", nextActivity(StoreInfoActivity.class).getIntent().getStringExtra("storeId"));
    }

    @Test
    public void orderWithoutAPriceFieldOpensTheBargainDialog() {
        login(1);
        // The backend's "state" object is reached by reflection, and its order method returns the
        // stored order. Removing orderPrice changes what the screen loads next.
        JSONObject order = ReflectionHelpers.callInstanceMethod(ReflectionHelpers.getField(backend(), "state"), "order",
                ReflectionHelpers.ClassParameter.from(String.class, "L2024050001"));
        order.remove("orderPrice"); // the stand-in's stored order, back from the seed before each test
        LineWayBillDetailsActivity details = openLine("L2024050001");
        // With no price field, the price line shows the bargain caption, and both the apply button
        // and the bargain button open the bargain dialog.
        assertEquals("议价", text(details, R.id.line_waybill_details_price).getText().toString());
        click(details, R.id.line_waybill_details_bottom_btn);
        dialogWith("此单需要和货主议价").dismiss();
        click(details, R.id.custom_order_info_bargain_btn);
        dialogWith("此单需要和货主议价");
    }

    @Test
    public void orderWithoutPriceMustBeQuotedAndAnEmptyQuoteIsRefused() {
        login(1);
        // The order has no price and was already applied for, so it is cancelled first to bring
        // back the apply caption.
        final LineWayBillDetailsActivity applied = openLine("L2024050004");
        assertEquals("议价", text(applied, R.id.line_waybill_details_price).getText().toString());
        click(applied, R.id.custom_order_info_cancel_btn);
        await("cancelled", () -> applied.isFinishing());

        LineWayBillDetailsActivity details = openLine("L2024050004");
        TextView button = text(details, R.id.line_waybill_details_bottom_btn);
        assertEquals("申请接单", button.getText().toString());
        click(details, R.id.line_waybill_details_bottom_btn);
        Dialog bargain = dialogWith("此单需要和货主议价");
        clickText(bargain, "确定");
        // Confirming an empty quote is refused with a toast and the dialog stays open. quote then
        // finds that same dialog, because it is still the latest one.
        assertEquals("请输入价格", ShadowToast.getTextOfLatestToast());
        assertTrue(bargain.isShowing());
        quote("2800");
        awaitText(button, "已申请");
    }
}
