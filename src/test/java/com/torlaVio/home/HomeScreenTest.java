/*
 * Drives HomeActivity, SearchActivity and WebActivity under Robolectric as seeded drivers and
 * checks the home feed, its shortcuts, QR scanning, search, tools, the web bridge and the Me tab
 * against server data the base class answers with. startHome grants the scan permissions, writes
 * one driver's token and id into the preferences, builds HomeActivity and waits until the feed has
 * loaded; tap() then finds a shown text anywhere in the window and clicks its nearest clickable
 * ancestor, with settle() stepping the looper's clock before and after. Tests that change server
 * answers or stored sections do so before starting the screen, so the first requests see the
 * change. The search tests run the main looper task by task so that a stale answer is handled
 * after a newer request was sent.
 */
package com.torlaVio.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.jude.rollviewpager.RollPagerView;
import com.torlaVio.AppTestBase;
import com.torlaVio.R;
import com.torlaVio.listener.AndroidInterfaceWeb;
import com.torlaVio.uitl.storage.CarPreferences;
import com.torlaVio.view.activity.CaptureActivity;
import com.torlaVio.view.activity.CarCaptainActivity;
import com.torlaVio.view.activity.CouponActivity;
import com.torlaVio.view.activity.HomeActivity;
import com.torlaVio.view.activity.MapToolsActivity;
import com.torlaVio.view.activity.OtherQrCodeActivity;
import com.torlaVio.view.activity.SearchActivity;
import com.torlaVio.view.activity.StoreInfoActivity;
import com.torlaVio.view.activity.ToolsActivity;
import com.torlaVio.view.activity.WebActivity;
import com.torlaVio.view.activity.user.CertificationActivity;
import com.torlaVio.view.fragment.home.DynamicHomeFragment;
import com.torlaVio.view.fragment.search.OrderSearchFragment;
import com.torlaVio.view.fragment.search.StoreSearchFragment;
import com.torlaVio.widget.ShareDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import cn.bingoogolapple.qrcode.core.CameraStandIn;

/** The home feed, its shortcuts, search, QR scan, tools, web pages and the Me tab. */
public class HomeScreenTest extends AppTestBase {

    /**
     * Index 0 to 3: each entry holds a user id and a phone number, and the token is "seed-token-"
     * plus the phone, so driver 1 gets "seed-token-13800000002".
     */
    private static final String[][] DRIVERS = {{"10001", "13800000001"}, {"10002", "13800000002"},
            {"10003", "13800000003"}, {"10004", "13800000004"}};

    /**
     * The array's order matters: the scan tests compare the requested permissions to it as a list.
     */
    private static final String[] SCAN = {Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * Set by startHomeAs and replaced on each call, so tap() and rows() always act on the latest
     * home screen.
     */
    private HomeActivity home;

    /** The app started by the seed driver (index into DRIVERS), its home feed loaded. */
    private void startHome(int driver) {
        // Granted up front so the scan tile opens the scanner without a prompt;
        // scanAsksForTheCameraFirst calls startHomeAs to skip this.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(SCAN);
        startHomeAs(driver);
    }

    private void startHomeAs(int driver) {
        CarPreferences.setIsFirstStart(false);
        CarPreferences.setToken("seed-token-" + DRIVERS[driver][1]);
        CarPreferences.setUserID(DRIVERS[driver][0]);
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        final SwipeRefreshLayout refresh = home.findViewById(R.id.fg_dynamic_sr);
        // The feed counts as loaded once its spinner has stopped and its list has laid out at
        // least one child.
        waitFor("the home feed", () -> !refresh.isRefreshing() && ((RecyclerView) home.findViewById(R.id.fg_home_rv)).getChildCount() > 0);
        settle();
    }

    private static void settle() {
        // Five steps of 20 ms advance the clock by 100 ms in all; tasks posted during one step
        // with no delay run in the next, so chained posts get several chances.
        for (int i = 0; i < 5; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    private static List<TextView> texts(View root, String text, List<TextView> out) {
        // Only shown views match, so text on a hidden tab or section is not found.
        if (root instanceof TextView && ((TextView) root).getText().toString().equals(text) && root.isShown()) {
            out.add((TextView) root);
        }
        // Depth-first in child order; every match is appended to out, which is returned so a call
        // can take its size or first element.
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                texts(((ViewGroup) root).getChildAt(i), text, out);
            }
        }
        return out;
    }

    /** Taps the shown text (its clickable parent) on the home screen. */
    private void tap(String text) {
        settle();
        List<TextView> found = texts(home.getWindow().getDecorView(), text, new ArrayList<TextView>());
        assertFalse("no " + text, found.isEmpty());
        View view = found.get(0);
        // Walks up to the first clickable ancestor; if none is clickable the walk reaches the
        // decor view's parent, which is no View, and the cast fails.
        while (!view.isClickable()) {
            view = (View) view.getParent();
        }
        view.performClick();
        settle();
    }

    private int rows(int listId) {
        RecyclerView list = home.findViewById(listId);
        // A hidden list or one without an adapter counts as 0 rows.
        return list.isShown() && list.getAdapter() != null ? list.getAdapter().getItemCount() : 0;
    }

    private static String latestDialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        // The single-button layout is tried first, then the two-button one; a dialog with neither
        // message view fails with a NullPointerException.
        TextView message = dialog.findViewById(R.id.custom_single_button_dialog_message);
        if (message == null) {
            message = dialog.findViewById(R.id.custom_two_button_dialog_message);
        }
        return message.getText().toString();
    }

    /** The stand-in's sections show, and a pull to refresh shows what changed on the server. */
    @Test
    public void homeFeedShowsEverySectionAndRefreshes() {
        startHome(0);
        RecyclerView feed = home.findViewById(R.id.fg_home_rv);
        // Nine sections in the feed adapter, one per section of the server's home data.
        assertEquals(9, feed.getAdapter().getItemCount());
        awaitText(home.findViewById(R.id.fg_home_to_certification_btn), "已认证 >");
        assertEquals(2000, ((RollPagerView) home.findViewById(R.id.item_fg_home_banner)).getViewPager().getAdapter().getCount());
        assertEquals(1, ((RollPagerView) home.findViewById(R.id.item_fg_home_mid_banner)).getViewPager().getAdapter().getCount());
        assertEquals(8, rows(R.id.item_fg_home_funtion_rv));
        // These lists load after the feed itself, so they are waited for apart.
        waitFor("the feed's lists", () -> rows(R.id.item_fg_home_ongoing_rv) > 0
                && rows(R.id.item_fg_home_store_recommend_rv) > 0 && rows(R.id.item_fg_home_goods_recommend_rv) > 0);
        final int ongoing = rows(R.id.item_fg_home_ongoing_rv);
        assertEquals(4, rows(R.id.item_fg_home_store_recommend_rv));
        assertEquals(2, rows(R.id.item_fg_home_new_activity_rv));
        assertEquals(2, rows(R.id.item_fg_home_small_advert_rv));
        // Exactly one shown row carries this status text.
        assertEquals(1, texts(feed, "等待货主确认报价", new ArrayList<TextView>()).size());
        assertTrue(home.findViewById(R.id.item_fg_home_new_activity_title).isShown());

        // the shipper confirms an arrival: that waybill leaves the ongoing list after a refresh
        backend().confirmArrival("L2024050008", "13800000001");
        ((DynamicHomeFragment) home.getSupportFragmentManager().findFragmentByTag("home")).onRefresh();
        // onRefresh is called directly, the way a pull would, and the spinner must show at once.
        assertTrue(((SwipeRefreshLayout) home.findViewById(R.id.fg_dynamic_sr)).isRefreshing());
        // The confirmed waybill drops out, so the ongoing list is one shorter than before.
        waitFor("the refreshed feed", () -> rows(R.id.item_fg_home_ongoing_rv) == ongoing - 1);
    }

    /** A home feed or driver info answered without data ends the load: the home and Me spinners stop. */
    @Test
    public void feedAndDriverInfoAnsweredWithoutDataStopTheSpinners() {
        // The home resources and the driver info both answer 200 with no data.
        backend().answerWith("/v4/info/resources", 200, 0);
        backend().answerWith("/v4/info/driver", 200, 0);
        CarPreferences.setIsFirstStart(false);
        CarPreferences.setToken("seed-token-13800000001");
        CarPreferences.setUserID("10001");
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        waitFor("the home spinner to stop", () -> !((SwipeRefreshLayout) home.findViewById(R.id.fg_dynamic_sr)).isRefreshing());
        click(home, R.id.home_tab_me);
        waitFor("the Me spinner to stop", () -> !((SwipeRefreshLayout) home.findViewById(R.id.fg_me_sr)).isRefreshing());
    }

    /** A section of a type the app doesn't know is skipped; a button without remark and a card without icon still show. */
    @Test
    public void homeFeedTakesAnUnknownSectionAndItemsLackingAField() {
        // The "home" JSONArray inside the backend's state is edited in place before the app
        // starts.
        JSONArray sections = ReflectionHelpers.getField(ReflectionHelpers.getField(backend(), "state"), "home");
        // A section with viewType 10 and no resources is appended.
        sections.add(JSONObject.parseObject("{\"viewType\":10,\"resources\":[]}"));
        sections.getJSONObject(2).getJSONArray("resources").getJSONObject(6).remove("remark"); // 拉货宝典, a web page
        // Section 7's second card gets an empty icon, the card-without-icon case.
        sections.getJSONObject(7).getJSONArray("resources").getJSONObject(1).put("icon", "");
        startHome(0);
        // 10 against 9 in the first test: the adapter keeps a position for the appended section,
        // and the lists below keep their sizes.
        assertEquals(10, ((RecyclerView) home.findViewById(R.id.fg_home_rv)).getAdapter().getItemCount());
        assertEquals(8, rows(R.id.item_fg_home_funtion_rv));
        assertEquals(2, rows(R.id.item_fg_home_new_activity_rv));
        tap("拉货宝典");
        assertEquals("https://www.example.com/guide", nextActivity(WebActivity.class).getIntent().getStringExtra("url"));
    }

    /** The certification strip follows each audit state; a driver without waybills sees the empty note. */
    @Test
    public void certificationStripFollowsAuditStatesAndEmptyListsSaySo() {
        // Indexed by driver; driver 0's label is checked in the first test, so the loop starts at
        // 1.
        String[] labels = {"已认证 >", "审核中 >", "审核失败 >", "已冻结 >"};
        for (int driver = 1; driver < DRIVERS.length; driver++) {
            startHome(driver);
            TextView strip = home.findViewById(R.id.fg_home_to_certification_btn);
            awaitText(strip, labels[driver]);
            // These drivers have no ongoing waybills, so the ongoing list's empty note shows.
            waitFor("the ongoing list", () -> home.findViewById(R.id.item_fg_home_ongoing_null_view).isShown());
            strip.performClick();
            // Driver 2's strip opens the certification screen; drivers 1 and 3 get a dialog whose
            // text differs by state.
            if (driver == 2) {
                nextActivity(CertificationActivity.class);
            } else {
                waitFor("the audit dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
                assertTrue(latestDialogText().contains(driver == 1 ? "已提交" : "冻结"));
                ShadowDialog.getLatestDialog().dismiss();
            }
        }
        // Driver 0 is certified, so the strip shows a toast instead of a dialog or new screen.
        startHome(0);
        home.findViewById(R.id.fg_home_to_certification_btn).performClick();
        waitFor("the toast", () -> "资料认证成功".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The grid's shortcuts that need a certified driver ask for certification; the others open. */
    @Test
    public void gridShortcutsNeedCertificationWhereTheyShould() {
        // Driver 2 is the one whose strip opens certification, so the gated shortcuts must stop at
        // a dialog.
        startHome(2);
        for (String gated : new String[]{"收益中心", "车辆队长", "邀请司机"}) {
            // Cleared so getLatestDialog returns the dialog of this tap, not one from an earlier
            // shortcut.
            ShadowDialog.reset();
            tap(gated);
            assertTrue(latestDialogText().contains("认证"));
            ShadowDialog.getLatestDialog().dismiss();
            // The gated shortcut started no activity at all.
            assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        }
        tap("优惠券");
        nextActivity(CouponActivity.class);
        tap("拉货宝典");
        WebActivity web = nextActivity(WebActivity.class);
        assertEquals("https://www.example.com/guide", web.getIntent().getStringExtra("url"));
        tap("ETC办理");
        assertTrue(nextActivity(WebActivity.class).getIntent().getStringExtra("url").endsWith("/etc"));
    }

    /** An order is found by its code, a station by its name, and a search without match says so. */
    @Test
    public void searchFindsOrdersByCodeAndStationsByName() {
        startHome(0);
        tap("搜索货站、订单");
        final SearchActivity search = nextActivity(SearchActivity.class);
        EditText box = search.findViewById(R.id.search_input_box);

        box.setText("穗通");
        click(search, R.id.search_btn);
        // Results go to the station fragment while the search type is stations, its default here.
        final View stations = fragmentView(search, StoreSearchFragment.class);
        waitFor("stations", () -> list(stations).isShown() && list(stations).getAdapter().getItemCount() == 1);
        assertEquals(1, texts(stations, "穗通物流货站", new ArrayList<TextView>()).size());

        box.setText("没有这个货站");
        click(search, R.id.search_btn);
        waitFor("no station", () -> stations.findViewById(R.id.fg_order_search_null_view).isShown());

        click(search, R.id.search_type);
        // The type switch is a popup; its order entry turns the search to order codes.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.pop_switch_order_layout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("订单编码", ((TextView) search.findViewById(R.id.search_type)).getText().toString());
        box.setText("L2024050001");
        click(search, R.id.search_btn);
        final View orders = fragmentView(search, OrderSearchFragment.class);
        waitFor("the order", () -> list(orders).isShown() && list(orders).getAdapter().getItemCount() == 1);

        box.setText("X99");
        click(search, R.id.search_btn);
        waitFor("no order", () -> orders.findViewById(R.id.fg_order_search_null_view).isShown());
        // The empty view shows the no-result text.
        assertEquals("没有找到相关结果", texts(orders, "没有找到相关结果", new ArrayList<TextView>()).get(0).getText().toString());
    }

    /** An answer to a search overtaken by a newer one is dropped; one without data ends the load. */
    @Test
    public void searchEndsOnTheNewestAnswerAndOnAnswersWithoutData() throws Exception {
        // Only the token is seeded; SearchActivity is built on its own, without the home screen.
        CarPreferences.setToken("seed-token-" + DRIVERS[0][1]);
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        searchTwiceThenWithoutData(search, StoreSearchFragment.class, "/v4/station/shop/search", "穗通", "没有这个货站");
        click(search, R.id.search_type);
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.pop_switch_order_layout).performClick();
        // The order endpoint path is spelled as the app requests it.
        searchTwiceThenWithoutData(search, OrderSearchFragment.class, "/v4/order/serarch", "L2024050001", "X99");
    }

    /** The first search's answer (one row) is handled only after the second search (no rows) was sent. */
    private static void searchTwiceThenWithoutData(SearchActivity search, Class<?> type, String path, String first, String second) throws Exception {
        // Both searches go to the same result view, so its row count shows which answer was
        // applied.
        final View results = fragmentView(search, type);
        EditText box = search.findViewById(R.id.search_input_box);
        box.setText(first);
        search.findViewById(R.id.search_btn).performClick();
        // The first search's answer is in by the time answered() returns, before the second search
        // is sent.
        answered();
        box.setText(second);
        search.findViewById(R.id.search_btn).performClick();
        // Runs only the tasks queued before the marker, which includes the first answer's handling
        // but not the second's.
        runQueued();
        // The first answer brought one row; 0 rows here shows it was dropped once the second
        // search was sent.
        assertEquals(0, list(results).getAdapter().getItemCount());
        waitFor("no result", () -> results.findViewById(R.id.fg_order_search_null_view).isShown());

        // The third search is answered 200 with no data; its spinner must still stop.
        backend().answerWith(path, 200, 0);
        click(search, R.id.search_btn);
        final SwipeRefreshLayout spinner = results.findViewById(R.id.fg_order_search_sr);
        waitFor("the spinner to stop", () -> !spinner.isRefreshing());
    }

    /** Runs the main looper's tasks queued so far, not those queued later (the second answer). */
    private static void runQueued() {
        // A one-element array so the posted lambda can set the flag.
        final boolean[] reached = {false};
        // The marker is posted last, so every task queued before it runs first and the loop stops
        // right after the marker; tasks queued later stay in the looper.
        new Handler(Looper.getMainLooper()).post(() -> reached[0] = true);
        while (!reached[0]) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
    }

    private static View fragmentView(SearchActivity search, Class<?> type) {
        // Idles first so fragment transactions still pending have been committed before the list
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        for (android.support.v4.app.Fragment f : search.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return f.getView();
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    private static RecyclerView list(View fragment) {
        return fragment.findViewById(R.id.fg_order_search_rv);
    }

    private static Bitmap qr(String text) throws Exception {
        // Encodes the text as a 240 by 240 QR module matrix.
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240);
        int[] pixels = new int[240 * 240];
        for (int y = 0; y < 240; y++) {
            for (int x = 0; x < 240; x++) {
                // Row-major: pixel (x 5, y 2) sits at 2 * 240 + 5 = 485; set modules are opaque
                // black, the rest opaque white.
                pixels[y * 240 + x] = matrix.get(x, y) ? 0xFF000000 : 0xFFFFFFFF;
            }
        }
        return Bitmap.createBitmap(pixels, 240, 240, Bitmap.Config.ARGB_8888);
    }

    private Activity scan(String text, Class<? extends Activity> opens) throws Exception {
        tap("扫一扫");
        CaptureActivity capture = nextActivity(CaptureActivity.class);
        // The frame is fed to the camera in place of a real capture; the call returns true when it
        // was taken.
        assertTrue(CameraStandIn.deliverFrame(qr(text)));
        shadowOf(Looper.getMainLooper()).idle();
        // The scanner finishes itself after a read before the next screen is checked.
        assertTrue(capture.isFinishing());
        return nextActivity(opens);
    }

    /** A scanned invitation opens its station, a link the web page, other text its own screen. */
    @Test
    public void scannedCodesOpenStationLinkOrText() throws Exception {
        startHome(0);
        // An invitation JSON with a shopId opens that station, whose name must appear once its
        // data has loaded.
        Activity station = scan("{\"type\":\"invitation\",\"shopId\":\"102\"}", StoreInfoActivity.class);
        assertEquals("102", station.getIntent().getStringExtra("storeId"));
        waitFor("the station", () -> texts(station.getWindow().getDecorView(), "鹏城快运", new ArrayList<TextView>()).size() > 0);

        Activity web = scan("https://www.example.com/qr", WebActivity.class);
        // A link opens the web page with a fixed title and the scanned URL.
        assertEquals("扫描结果", web.getIntent().getStringExtra("title"));
        assertEquals("https://www.example.com/qr", web.getIntent().getStringExtra("url"));

        Activity other = scan("PLATE A12345", OtherQrCodeActivity.class);
        assertEquals(1, texts(other.getWindow().getDecorView(), "PLATE A12345", new ArrayList<TextView>()).size());

        // plain text naming both words is no invitation; JSON without a type opens nothing
        assertEquals("https://www.example.com/qr?type=invitation",
                scan("https://www.example.com/qr?type=invitation", WebActivity.class).getIntent().getStringExtra("url"));
        tap("扫一扫");
        CaptureActivity capture = nextActivity(CaptureActivity.class);
        // JSON with no type field: the scanner still closes, and no next screen is checked.
        assertTrue(CameraStandIn.deliverFrame(qr("{\"typeName\":\"invitation\"}")));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(capture.isFinishing());
    }

    /** The scanner first asks for the camera: refused, the app says so; granted, the scanner opens. */
    @Test
    public void scanAsksForTheCameraFirst() {
        // Denied first, then granted; the order matters, since the rationale flag set on the
        // denied pass makes the granted pass see the explanation dialog.
        for (int answer : new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED}) {
            startHomeAs(0);
            tap("扫一扫");
            if (answer == PackageManager.PERMISSION_GRANTED) {
                // after a refusal the app explains first; the user goes on
                assertTrue(latestDialogText().contains("授予相关权限"));
                // The dialog's right button goes on to the permission request.
                ShadowDialog.getLatestDialog().findViewById(R.id.custom_two_right_button).performClick();
            }
            ShadowActivity.PermissionsRequest request = shadowOf(home).getLastRequestedPermission();
            assertEquals(Arrays.asList(SCAN), Arrays.asList(request.requestedPermissions));
            int[] results = new int[SCAN.length];
            Arrays.fill(results, answer);
            if (answer == PackageManager.PERMISSION_GRANTED) {
                // The grant must be in place before the callback, since the app checks the
                // permissions again after the result.
                shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(SCAN);
            } else {
                // Marks the camera as refused before, so the next tap explains first.
                shadowOf(home.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
            }
            // Delivers the chosen answer for every permission, as the system would after the
            // prompt.
            home.onRequestPermissionsResult(request.requestCode, SCAN, results);
            shadowOf(Looper.getMainLooper()).idle();
            if (answer == PackageManager.PERMISSION_DENIED) {
                assertEquals("你已禁止应用程序使用权限", ShadowToast.getTextOfLatestToast());
            }
        }
        // Only the granted pass started the scanner.
        nextActivity(CaptureActivity.class);
    }

    /** The fleet captain screen dials; the tools tiles open the weather page and the map tools. */
    @Test
    public void captainDialsAndToolsTilesOpen() {
        startHome(0);
        tap("车辆队长");
        CarCaptainActivity captain = nextActivity(CarCaptainActivity.class);
        click(captain, R.id.car_captain_btn);
        // The captain screen's button starts a dial intent with the number set.
        Intent dial = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:000-00000000", dial.getDataString());

        tap("更多");
        ToolsActivity tools = nextActivity(ToolsActivity.class);
        // Weather opens a web page and the gas tile opens map tools, each identified by its title
        // extra.
        click(tools, R.id.tools_weather);
        assertEquals("天气预报", nextActivity(WebActivity.class).getIntent().getStringExtra("title"));
        click(tools, R.id.tools_gas);
        assertEquals("加油站", nextActivity(MapToolsActivity.class).getIntent().getStringExtra("title"));
    }

    /** The page's bridge calls (on WebView's bridge thread) reach the dialer and the share dialog. */
    @Test
    public void webPageBridgeReachesDialerAndShareDialog() throws Exception {
        startHome(0);
        tap("五月跑单赛");
        WebActivity web = nextActivity(WebActivity.class);
        WebView view = webView(web.findViewById(R.id.web_content));
        // The activity's page is the URL the tapped feed item names.
        assertEquals("https://www.example.com/activity/may", shadowOf(view).getLastLoadedUrl());
        final AndroidInterfaceWeb bridge = (AndroidInterfaceWeb) shadowOf(view).getJavascriptInterface("slifeJsAgent");

        fromPage(bridge, "callPhone");
        Intent dial = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());

        // Cleared so the waited dialog is the one the bridge call raises.
        ShadowDialog.reset();
        fromPage(bridge, "inviteDriver");
        waitFor("the share dialog", () -> ShadowDialog.getLatestDialog() instanceof ShareDialog && ShadowDialog.getLatestDialog().isShowing());
    }

    /**
     * Depth-first, root first; returns null when no WebView is in the tree.
     */
    private static WebView webView(View root) {
        if (root instanceof WebView) {
            return (WebView) root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            WebView found = webView(((ViewGroup) root).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static void fromPage(final AndroidInterfaceWeb bridge, final String operation) throws Exception {
        // The call is made off the main thread, as page script calls arrive; join waits for it,
        // then the idle runs anything it posted to the main looper.
        Thread thread = new Thread(() -> bridge.invoke_native(operation), "JavaBridge");
        thread.start();
        thread.join();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The Me tab: the driver's header and counts come from the server's state. */
    @Test
    public void meTabShowsDriverAndCounts() {
        startHome(0);
        click(home, R.id.home_tab_me);
        waitFor("the Me tab", () -> home.findViewById(R.id.fg_me_content_layout).isShown()
                && !((SwipeRefreshLayout) home.findViewById(R.id.fg_me_sr)).isRefreshing());
        // Both counts come from the server's driver data and appear after the Me tab's load, so
        // they are waited for together.
        waitFor("the counts", () -> "2".equals(((TextView) home.findViewById(R.id.fg_me_bank_count)).getText().toString())
                && "2868.00".equals(((TextView) home.findViewById(R.id.fg_me_price)).getText().toString()));
        assertEquals("老张", ((TextView) home.findViewById(R.id.fg_me_name)).getText().toString());
        assertEquals("13800000001", ((TextView) home.findViewById(R.id.fg_me_mobile)).getText().toString());
    }
}
