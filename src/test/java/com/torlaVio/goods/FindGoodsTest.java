/*
 * Drives FindGoodsActivity under Robolectric and checks its goods tabs, station list and invite
 * share against the server data the base class answers with. Each test seeds a token and user id,
 * opens the screen with a "type" extra, waits until a list's adapter reaches an expected count,
 * then taps and asserts on the next started activity, a toast or the latest dialog. The static
 * helpers lay out a RecyclerView at a fixed size so its rows exist, find rows by text, drag a list
 * to trigger paging, and work the place pickers through the latest dialog. Most helpers idle the
 * main looper after a tap, so work posted by the tap has run before the next assertion. Tests that
 * edit stored server records through reflection do so before open(), so the screen's first request
 * already sees the edit.
 */
package com.torlaVio.goods;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.torlaVio.AppTestBase;
import com.torlaVio.R;
import com.torlaVio.listener.AndroidInterfaceWeb;
import com.torlaVio.net.HttpConstants;
import com.torlaVio.uitl.storage.CarPreferences;
import com.torlaVio.view.activity.FindGoodsActivity;
import com.torlaVio.view.activity.StoreInfoActivity;
import com.torlaVio.view.activity.WebActivity;
import com.torlaVio.view.activity.waybill.CityWayBillDetailsActivity;
import com.torlaVio.view.activity.waybill.LineWayBillDetailsActivity;
import com.torlaVio.view.fragment.goods.CityGoodsFragment;
import com.torlaVio.view.fragment.goods.ExpressGoodsFragment;
import com.torlaVio.widget.CarTypeView;
import com.torlaVio.widget.ShareDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

/**
 * The goods tabs, the station square and the invite share, from FindGoodsActivity as the
 * home screen's "more" buttons start it (type 1 goods, type 2 stations).
 */
public class FindGoodsTest extends AppTestBase {

    /**
     * The preferences are written before the build because setup() takes the activity through
     * create, start and resume, and the screen reads the token and user id during that lifecycle.
     */
    public static FindGoodsActivity open(int type) {
        CarPreferences.setToken("seed-token-13800000001");
        CarPreferences.setUserID("10001");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FindGoodsActivity.class).putExtra("type", type);
        return Robolectric.buildActivity(FindGoodsActivity.class, intent).setup().get();
    }

    /** Row i of a list, laid out tall enough that every row is on screen. */
    public static View row(RecyclerView rv, int i) {
        // Exact specs of 1080 by 40000 px make the RecyclerView bind every row that fits in that
        // height, so findViewHolderForAdapterPosition finds a holder for each of these test lists;
        // without a layout pass it returns null and .itemView throws.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(40000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 40000);
        // An index past the adapter's count, or past what fits in 40000 px, has no holder and ends
        // in a NullPointerException here.
        return rv.findViewHolderForAdapterPosition(i).itemView;
    }

    /**
     * Requires the exact count and a shown list, so an old count on a list hidden behind the empty
     * view does not pass.
     */
    public static void waitForRows(final RecyclerView rv, final int count) {
        waitFor(count + " rows", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return rv.getAdapter() != null && rv.getAdapter().getItemCount() == count && rv.isShown();
            }
        });
    }

    public static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** Taps the row whose text view (id) reads name. */
    public static void tapRow(RecyclerView rv, int id, String name) {
        // row() is called again for each index and each lays the list out anew; the first row
        // whose text matches wins, so with duplicate names only the first is tapped.
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            if (text(row(rv, i), id).equals(name)) {
                row(rv, i).performClick();
                idle();
                return;
            }
        }
        throw new AssertionError("no row " + name);
    }

    /** A slow drag up and release, as a user scrolls a list to its end. */
    public static void dragToEnd(RecyclerView rv) {
        // Called only for its layout side effect, so that the touch events below reach bound
        // children.
        row(rv, 0);
        long t = SystemClock.uptimeMillis();
        // The finger moves 400 px up (y 900 to 500) over 30 s, about 13 px/s, so the list follows
        // the drag and no fling should start; the release comes 30 s later still.
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 540, 900, 0));
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t + 30000, MotionEvent.ACTION_MOVE, 540, 500, 0));
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t + 60000, MotionEvent.ACTION_UP, 540, 500, 0));
        idle();
    }

    /** The stand-in's stored station or order (by id), as the server holds it. */
    private static JSONObject stored(String what, String id) {
        // Reflects into the backend's "state" field and calls the method named by what with the
        // id, so stored("order", "L2024060001") calls state.order("L2024060001") and returns its
        // JSONObject.
        return ReflectionHelpers.callInstanceMethod(ReflectionHelpers.getField(backend(), "state"), what,
                ReflectionHelpers.ClassParameter.from(String.class, id));
    }

    public static void idle() {
        // Runs every task already due on the main looper, including those that earlier tasks post.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** Picks province, city and area in the single-place picker (AddressPickerView). */
    private static void pickPlace(String... names) {
        // The same ListView is searched for each name, so tapping a province must refill that list
        // with its cities before the loop searches the next name.
        Dialog picker = ShadowDialog.getLatestDialog();
        ListView list = find(picker.getWindow().getDecorView(), ListView.class);
        for (String name : names) {
            int i = 0;
            while (!list.getAdapter().getItem(i).equals(name)) {
                i++;
            }
            // The position doubles as the item id; the clicked view is null since the picker reads
            // only the position.
            list.performItemClick(null, i, i);
        }
        idle();
    }

    /**
     * Depth-first in child order, checking the root itself first; returns the first match, or null
     * when no view in the tree has that type.
     */
    private static <T extends View> T find(View v, Class<T> type) {
        if (type.isInstance(v)) {
            return type.cast(v);
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            T found = find(((ViewGroup) v).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * The tab's fragments live in the child FragmentManager of the fragment tagged "goods", so the
     * search starts there; a missing "goods" fragment fails with a NullPointerException rather
     * than the AssertionError below.
     */
    private static View tab(FindGoodsActivity activity, int tabId, Class<? extends Fragment> type) {
        click(activity, tabId);
        for (Fragment f : activity.getSupportFragmentManager().findFragmentByTag("goods").getChildFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return f.getView();
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /**
     * The first page has 10 line rows; choosing one car type out of 6 in the picker narrows the
     * list to 2 rows, and the first row's two tap targets open the station and the waybill
     * details.
     */
    @Test
    public void lineGoodsShowPriceFilterByCarTypeAndOpenOrderOrStation() {
        FindGoodsActivity activity = open(1);
        RecyclerView rv = activity.findViewById(R.id.fg_line_goods_rv);
        waitForRows(rv, 10);
        View first = row(rv, 0);
        assertEquals("穗通物流货站", text(first, R.id.item_find_goods_store_name));
        assertEquals("干线", text(first, R.id.item_find_goods_order_type_label));
        assertEquals("￥3500.00", text(first, R.id.item_find_goods_price));
        assertFalse(first.findViewById(R.id.item_find_goods_margin_label).isShown());
        // The second row's order has no fixed price, so a text stands in the price field.
        assertEquals("议价", text(row(rv, 1), R.id.item_find_goods_price));

        click(activity, R.id.fg_line_good_car);
        final RecyclerView cars = ShadowDialog.getLatestDialog().findViewById(R.id.custom_car_picker_rv);
        waitForRows(cars, 6);
        tapRow(cars, R.id.item_select_car_name, "9.6米厢式货车");
        assertEquals("9.6米厢式货车", text(activity.getWindow().getDecorView(), R.id.fg_line_good_car));
        waitForRows(rv, 2);
        assertEquals("鹏城快运", text(row(rv, 0), R.id.item_find_goods_store_name));

        row(rv, 0).findViewById(R.id.item_find_goods_in_store_btn).performClick();
        assertEquals("102", nextActivity(StoreInfoActivity.class).getIntent().getStringExtra("storeId"));
        row(rv, 0).findViewById(R.id.item_find_goods_layout).performClick();
        assertEquals("L2024050002", nextActivity(LineWayBillDetailsActivity.class).getIntent().getStringExtra("orderCode"));
    }

    @Test
    public void carTypePickerSaysWhenTheLoginExpiredAndAsksForATypeBeforeTheyArrive() {
        FindGoodsActivity activity = open(1);
        // Only the car type request answers 401; the dialog check below is for the expired-login
        // message it must produce.
        backend().answerWith("/v4/info/car/type", 401, 0);
        click(activity, R.id.fg_line_good_car);
        dialogWith("登录已失效，请重新登录");

        // multi-choice: confirm tapped before the car types have come
        CarTypeView picker = new CarTypeView(activity, false, false, new CarTypeView.OnCarTypeViewListener() {
            @Override
            public void clickSure(String carTypeName, String carTypeId) {
            }
        });
        picker.show();
        picker.findViewById(R.id.custom_car_picker_sure).performClick();
        assertEquals("请选择车型", ShadowToast.getTextOfLatestToast());
        // The picker stays open after the toast, so the user can still choose.
        assertTrue(picker.isShowing());
    }

    /**
     * Only city orders show on the city tab (2 rows, both with the city label); choosing a send
     * area narrows them to 1.
     */
    @Test
    public void cityGoodsListOnlyCityOrdersAndFilterBySendArea() {
        FindGoodsActivity activity = open(1);
        View city = tab(activity, R.id.fg_goods_city, CityGoodsFragment.class);
        RecyclerView rv = city.findViewById(R.id.fg_line_goods_rv);
        waitForRows(rv, 2);
        assertEquals("城配", text(row(rv, 0), R.id.item_find_goods_order_type_label));
        assertEquals("￥72.00", text(row(rv, 0), R.id.item_find_goods_price));

        city.findViewById(R.id.fg_city_good_area).performClick();
        pickPlace("广东省", "广州市", "天河区");
        assertEquals("广州市天河区", text(city, R.id.fg_city_good_area));
        waitForRows(rv, 1);
        assertEquals("￥80.00", text(row(rv, 0), R.id.item_find_goods_price));
        row(rv, 0).findViewById(R.id.item_find_goods_layout).performClick();
        assertEquals("C2024050001", nextActivity(CityWayBillDetailsActivity.class).getIntent().getStringExtra("orderCode"));
    }

    /**
     * The express tab lists 1 order; an area with no express orders hides the list and shows the
     * empty view with its invite button.
     */
    @Test
    public void expressGoodsListOnlyExpressOrdersAndAnEmptyAreaShowsTheInviteView() {
        FindGoodsActivity activity = open(1);
        View express = tab(activity, R.id.fg_goods_express, ExpressGoodsFragment.class);
        RecyclerView rv = express.findViewById(R.id.fg_line_goods_rv);
        waitForRows(rv, 1);
        assertEquals("闪送", text(row(rv, 0), R.id.item_find_goods_order_type_label));

        express.findViewById(R.id.fg_express_good_area).performClick();
        pickPlace("广东省", "深圳市", "不限");
        final View empty = express.findViewById(R.id.fg_line_good_null_view);
        waitFor("the empty view", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return empty.getVisibility() == View.VISIBLE;
            }
        });
        assertEquals(View.GONE, rv.getVisibility());
        assertTrue(express.findViewById(R.id.fg_line_good_null_view_btn).isShown());
    }

    @Test
    public void goodsPageOnScrollToEndAndAFilterStartsAgainAtPageOne() {
        // Strips sendTime from orders L2024060001 to L2024060007, all from the station named in
        // the trailing comment, so the time field can be checked empty once the send filter leaves
        // just those 7.
        for (int i = 1; i <= 7; i++) {
            stored("order", "L202406000" + i).remove("sendTime"); // 蓉渝干线's, from 四川省
        }
        FindGoodsActivity activity = open(1);
        RecyclerView rv = activity.findViewById(R.id.fg_line_goods_rv);
        waitForRows(rv, 10);
        dragToEnd(rv);
        // 10 rows from page one plus 2 from page two gives 12; a second drag at the end loads
        // nothing, so the count stays at 12.
        waitForRows(rv, 12);
        assertEquals("蓉渝干线", text(row(rv, 11), R.id.item_find_goods_store_name));
        dragToEnd(rv);
        idle();
        assertEquals(12, rv.getAdapter().getItemCount());

        click(activity, R.id.fg_line_good_send);
        pickPlace("四川省", "不限");
        assertEquals("四川省", text(activity.getWindow().getDecorView(), R.id.fg_line_good_send));
        // The send filter restarts at page one: 7 rows, not 12 plus new ones.
        waitForRows(rv, 7);
        for (int i = 0; i < 7; i++) {
            assertEquals("no load time", "", text(row(rv, i), R.id.item_find_goods_time));
        }
        click(activity, R.id.fg_line_good_unsend);
        pickPlace("重庆市", "重庆市", "渝北区");
        assertEquals("重庆市渝北区", text(activity.getWindow().getDecorView(), R.id.fg_line_good_unsend));
        waitForRows(rv, 7);
    }

    /** A goods page answered without data ends its load, on the line tab as on the city tab. */
    @Test
    public void goodsAnsweredWithoutDataStopTheSpinner() {
        // The order list answers 200 with no data, on both tabs since they share that path.
        backend().answerWith("/v4/order/list", 200, 0);
        final FindGoodsActivity activity = open(1);
        waitFor("the line spinner to stop", () -> !((SwipeRefreshLayout) activity.findViewById(R.id.fg_line_goods_sr)).isRefreshing());
        final View city = tab(activity, R.id.fg_goods_city, CityGoodsFragment.class);
        waitFor("the city spinner to stop", () -> !((SwipeRefreshLayout) city.findViewById(R.id.fg_line_goods_sr)).isRefreshing());
    }

    /** Re-created, the goods tab holds one line list, not a restored one under a new one. */
    @Test
    public void recreatedGoodsTabHoldsOneLineList() {
        // Only the token is seeded, unlike open(); the controller is kept because recreate() needs
        // it.
        CarPreferences.setToken("seed-token-13800000001");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FindGoodsActivity.class).putExtra("type", 1);
        ActivityController<FindGoodsActivity> screen = Robolectric.buildActivity(FindGoodsActivity.class, intent).setup();
        waitForRows(screen.get().findViewById(R.id.fg_line_goods_rv), 10);
        screen.recreate();
        waitForRows(screen.get().findViewById(R.id.fg_line_goods_rv), 10);
        Fragment goods = screen.get().getSupportFragmentManager().findFragmentByTag("goods");
        // Exactly one child fragment, so a restored line list was not added beside a new one.
        assertEquals(1, goods.getChildFragmentManager().getFragments().size());
    }

    /** Picks loading then unloading province, city and county in the two-place picker (AreaPickerView). */
    private static void pickRoute(Dialog picker, String... names) {
        // Idles first so the picker's province lists have loaded before any row is searched.
        idle();
        RecyclerView loading = picker.findViewById(R.id.custom_area_picker_rv_loading);
        RecyclerView unloading = picker.findViewById(R.id.custom_area_picker_rv_unloading);
        for (int i = 0; i < names.length; i++) {
            // The first three names go to the loading list and any after to the unloading list;
            // six names give province, city and county on each side.
            tapRow(i < 3 ? loading : unloading, R.id.itemTvTitle, names[i]);
        }
        picker.findViewById(R.id.custom_area_picker_sure).performClick();
        idle();
    }

    private static void waitForFirst(final RecyclerView rv, final String name) {
        waitFor(name + " first", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The count check comes first so row(rv, 0) is never asked of an empty list.
                return rv.getAdapter().getItemCount() > 0 && text(row(rv, 0), R.id.item_store_name).equals(name);
            }
        });
    }

    /**
     * The station with id 102 loses the car type of its first project, so its car label must be
     * hidden; the tip dialog shows on the first open of type 2 and not on a later one.
     */
    @Test
    public void stationSquareTipsOnceSortsByFansAndFiltersByRoute() {
        stored("station", "102").getJSONArray("projects").getJSONObject(0).put("carTypeName", "");
        FindGoodsActivity activity = open(2);
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        ShadowDialog.getLatestDialog().dismiss();
        RecyclerView rv = activity.findViewById(R.id.fg_find_goods_store_rv);
        waitForRows(rv, 5);
        assertEquals("穗通物流货站", text(row(rv, 0), R.id.item_store_name));
        assertEquals("湘粤专线", text(row(rv, 4), R.id.item_store_name));

        click(activity, R.id.fg_find_store_fans_layout);
        waitForFirst(rv, "蓉渝干线");
        // The fans sort reverses the order here: the default first row is now fifth, and a second
        // tap restores it.
        assertEquals("穗通物流货站", text(row(rv, 4), R.id.item_store_name));
        for (int i = 0; i < 5; i++) {
            if (text(row(rv, i), R.id.item_store_name).equals("鹏城快运")) {
                assertFalse("no car types", row(rv, i).findViewById(R.id.item_store_route_car_label).isShown());
            }
        }
        click(activity, R.id.fg_find_store_fans_layout);
        waitForFirst(rv, "穗通物流货站");

        click(activity, R.id.fg_line_good_route);
        // Loading side is a province and city with no county limit; the unloading side is
        // nationwide at all three levels.
        pickRoute(ShadowDialog.getLatestDialog(), "广东省", "深圳市", "不限", "全国", "全国", "全国");
        assertEquals("广东省深圳市 全国", text(activity.getWindow().getDecorView(), R.id.fg_line_good_route));
        waitForRows(rv, 1);
        assertEquals("鹏城快运", text(row(rv, 0), R.id.item_store_name));
        row(rv, 0).findViewById(R.id.item_store_in_store_btn).performClick();
        assertEquals("102", nextActivity(StoreInfoActivity.class).getIntent().getStringExtra("storeId"));

        int shown = ShadowDialog.getShownDialogs().size();
        open(2);
        // The dialog count is unchanged after a second open, so the tip is not shown again.
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
    }

    /** Two sort taps before a reply: only the second's reply is shown, the first's is dropped. */
    @Test
    public void aSortTappedTwiceShowsOnlyTheLatestReply() throws Exception {
        // The tip is marked as already seen, so no dialog covers the list.
        CarPreferences.setStoreTip(false);
        FindGoodsActivity activity = open(2);
        RecyclerView rv = activity.findViewById(R.id.fg_find_goods_store_rv);
        waitForRows(rv, 5);
        // A one-element array so the anonymous observer can count onChanged calls.
        final int[] shown = new int[1];
        rv.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                shown[0]++;
            }
        });
        View fans = activity.findViewById(R.id.fg_find_store_fans_layout);
        fans.performClick();
        fans.performClick();
        waitFor("a reply", () -> shown[0] > 0);
        // The first reply is in; the wait gives the other reply time to arrive before the idle
        // runs it, so the count of 1 shows that one reply was dropped.
        Thread.sleep(500); // the other reply is in too
        idle();
        assertEquals(1, shown[0]);
        // The shown order is the default one, the state after the second tap, so the reply that
        // was kept is the latest.
        waitForFirst(rv, "穗通物流货站");
    }

    @Test
    public void inviteFromAnEmptyListHandsWeChatTheInviteLinkAndSaysWeChatIsMissing() throws Exception {
        // The invite code must be stored before the share is built, since the shared link is
        // checked to end with it.
        CarPreferences.setInvitCode("D10001");
        FindGoodsActivity activity = open(1);
        RecyclerView rv = activity.findViewById(R.id.fg_line_goods_rv);
        waitForRows(rv, 10);
        click(activity, R.id.fg_line_good_unsend);
        // No goods go to this unloading province, so the list empties and the empty view with the
        // invite button appears.
        pickPlace("北京市", "不限");
        final View empty = activity.findViewById(R.id.fg_line_good_null_view);
        waitFor("the empty view", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return empty.getVisibility() == View.VISIBLE;
            }
        });

        click(activity, R.id.fg_line_good_null_view_btn);
        assertTrue(sharedToWeChat().endsWith("&invitCode=D10001"));
    }

    @Test
    public void inviteFromTheWebPageBridgeOpensTheSameShare() throws Exception {
        CarPreferences.setInvitCode("D10001");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebActivity.class)
                .putExtra("title", "邀请司机").putExtra("url", HttpConstants.INVITDRIVER);
        WebActivity web = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
        WebView view = find(web.getWindow().getDecorView(), WebView.class);
        ((AndroidInterfaceWeb) shadowOf(view).getJavascriptInterface("slifeJsAgent")).invoke_native("inviteDriver");
        assertTrue(sharedToWeChat().endsWith("&invitCode=D10001"));
    }

    /** Taps WeChat in the share dialog; WeChat being absent, the app says so. Returns the shared link. */
    private static String sharedToWeChat() throws Exception {
        // The cast fails if the latest dialog is not the share dialog.
        ShareDialog share = (ShareDialog) ShadowDialog.getLatestDialog();
        assertTrue(share.isShowing());
        share.findViewById(R.id.custom_share_wechat).performClick();
        // In the test VM WeChat is not installed, so the tap ends in this toast and the dialog
        // closes.
        assertEquals("您还未安装微信客户端", ShadowToast.getTextOfLatestToast());
        assertFalse(share.isShowing());
        // The request is in a private field named "req", read by reflection.
        Field field = ShareDialog.class.getDeclaredField("req");
        field.setAccessible(true);
        SendMessageToWX.Req req = (SendMessageToWX.Req) field.get(share);
        // The share goes to a single chat session.
        assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
        String url = ((WXWebpageObject) req.message.mediaObject).webpageUrl;
        assertTrue(url, url.startsWith(HttpConstants.SHAREDRIVER + "?"));
        return url;
    }
}
