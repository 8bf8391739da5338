/*
 * Drives the station screens through Robolectric against the test backend: a station's page with
 * its header, project tabs, paged orders and photos; the signing screen with its packages, coupons
 * and pay options; and the home tab's signed orders, signed stations and expired stations. Each
 * test first seeds a login through CarPreferences, then builds activities and reaches fragments by
 * a depth-first search of the fragment managers. Steps that load over the network are followed by
 * waitFor with a condition on the views, and results between screens are checked through
 * Robolectric shadows. Backend answers set with answerWith or notifyPaid are set before the
 * screens that read them are built or rebuilt.
 */
package com.torlaVio.store;

import static com.torlaVio.goods.FindGoodsTest.row;
import static com.torlaVio.goods.FindGoodsTest.text;
import static com.torlaVio.goods.FindGoodsTest.waitForRows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.torlaVio.AppTestBase;
import com.torlaVio.R;
import com.torlaVio.uitl.storage.CarPreferences;
import com.torlaVio.view.activity.HomeActivity;
import com.torlaVio.view.activity.SigningActivity;
import com.torlaVio.view.activity.StoreInfoActivity;
import com.torlaVio.view.activity.waybill.LineWayBillDetailsActivity;
import com.torlaVio.view.activity.waybill.PhotoViewActivity;
import com.torlaVio.view.fragment.home.StoreFragment;
import com.torlaVio.view.fragment.store.LclProjectFragment;
import com.torlaVio.view.fragment.store.MainProjectFragment;
import com.torlaVio.view.fragment.store.OrderFragment;
import com.torlaVio.view.fragment.store.OverdueListFragment;
import com.torlaVio.view.fragment.store.ProjectFragment;
import com.torlaVio.view.fragment.store.SigningListFragment;
import com.torlaVio.view.fragment.store.SigningOrderFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.Callable;

/** A station's page, signing with it, and the home tab of signed stations and their orders. */
public class StationTest extends AppTestBase {

    /**
     * Seeds the stored session directly instead of going through a login screen: the token is
     * derived from the mobile number, and audit is the driver audit value; the tests that sign
     * pass 2, while 1 leads to the audit notice in the not-certified test.
     */
    private static void login(String mobile, String id, int audit) {
        CarPreferences.setToken("seed-token-" + mobile);
        CarPreferences.setUserID(id);
        CarPreferences.setDriverAudit(audit);
    }

    /** The station page as a goods card's "进店" opens it, once its header has loaded. */
    private static StoreInfoActivity station(String storeId) {
        // The station id travels in the "storeId" extra, and setup() runs the activity through
        // create, start and resume before the header wait.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StoreInfoActivity.class).putExtra("storeId", storeId);
        return loaded(Robolectric.buildActivity(StoreInfoActivity.class, intent).setup().get());
    }

    /**
     * Returns the same activity once the header's content layout is visible, so callers can read
     * the header views right away; both station() and the recreate test rely on it.
     */
    private static StoreInfoActivity loaded(final StoreInfoActivity store) {
        waitFor("the station header", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return store.findViewById(R.id.store_content_layout).getVisibility() == View.VISIBLE;
            }
        });
        return store;
    }

    /**
     * Reads a TextView's text as a String; it throws ClassCastException if the id is not a
     * TextView and NullPointerException if the activity has no such view.
     */
    private static String shown(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Depth-first search over a fragment list and, for each added fragment, its child fragments;
     * it returns the first instance of type in list order, or null when none is found. Example:
     * with a StoreFragment whose child is SigningOrderFragment, a search for SigningOrderFragment
     * checks StoreFragment, then descends into its children.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Fragment> T fragment(List<Fragment> fragments, Class<T> type) {
        for (Fragment f : fragments) {
            if (type.isInstance(f)) {
                return (T) f;
            }
            // Only added fragments are descended into; a fragment that is not added is skipped
            // along with anything below it.
            T child = f.isAdded() ? fragment(f.getChildFragmentManager().getFragments(), type) : null;
            if (child != null) {
                return child;
            }
        }
        return null;
    }

    /**
     * Fails with the fragment's simple class name when it is missing, then looks the list up in
     * that fragment's own view, so an id shared by several fragments, such as fg_signing_list_rv,
     * resolves to the right one.
     */
    private static RecyclerView list(android.support.v4.app.FragmentActivity activity, Class<? extends Fragment> type, int id) {
        Fragment f = fragment(activity.getSupportFragmentManager().getFragments(), type);
        assertNotNull(type.getSimpleName(), f);
        return f.getView().findViewById(id);
    }

    /**
     * Takes the activity the last click started and returns it only once its package content is
     * visible, so callers can wait for the package rows next.
     */
    private static SigningActivity signingScreen() {
        final SigningActivity signing = nextActivity(SigningActivity.class);
        waitFor("the signing packages", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return signing.findViewById(R.id.signing_content).getVisibility() == View.VISIBLE;
            }
        });
        return signing;
    }

    /**
     * Picks the package at packageIndex by clicking its row layout, then the pay option view
     * payWay, then the pay button; the row must already be bound, so callers wait for the package
     * rows first.
     */
    private static void pay(SigningActivity signing, int packageIndex, int payWay) {
        RecyclerView prices = signing.findViewById(R.id.signing_rv);
        row(prices, packageIndex).findViewById(R.id.item_signing_layout).performClick();
        click(signing, payWay);
        click(signing, R.id.signing_pay_btn);
    }

    @Test
    public void stationShowsHeaderProjectsPagedOrdersAndPhotos() {
        // Station 101 is one this driver has already signed, so its signing view reads 已关注.
        login("13800000001", "10001", 2);
        StoreInfoActivity store = station("101");
        assertEquals("穗通物流货站", shown(store, R.id.store_info_store_name));
        assertTrue(shown(store, R.id.store_info_fans_num).startsWith("打赏关注 "));
        // The label view is a ViewGroup holding one child per label; the test expects three.
        assertEquals(3, ((android.view.ViewGroup) store.findViewById(R.id.store_info_store_label)).getChildCount());
        assertTrue(shown(store, R.id.store_info_store_desc).startsWith("货站简介：广州本地老牌货站"));
        assertEquals("已关注", shown(store, R.id.store_info_signing));

        RecyclerView main = list(store, MainProjectFragment.class, R.id.fg_main_project_rv);
        waitForRows(main, 2);
        assertEquals("广深干线", text(row(main, 0), R.id.item_main_project_name));
        // The LCL list is looked up only after the tab click that shows it.
        click(store, R.id.fg_project_lcl);
        RecyclerView lcl = list(store, LclProjectFragment.class, R.id.fg_lcl_project_rv);
        waitForRows(lcl, 1);
        assertEquals("广州零担", text(row(lcl, 0), R.id.item_lcl_project_name));

        click(store, R.id.store_info_order_layout);
        final RecyclerView orders = list(store, OrderFragment.class, R.id.fg_decor_order_rv);
        // The first page holds 10 rows with the load-more view shown below; clicking it loads page
        // 2, after which the count passes 10 and the load-more view hides.
        waitForRows(orders, 10);
        final View more = store.findViewById(R.id.fg_decor_order_load);
        assertTrue(more.isShown());
        more.performClick();
        waitFor("the second page", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return orders.getAdapter().getItemCount() > 10 && !more.isShown();
            }
        });
        // the tab's view made again starts over from page 1
        Fragment orderTab = fragment(store.getSupportFragmentManager().getFragments(), OrderFragment.class);
        // Detach then attach with commitNow destroys the tab's view and builds a new one
        // synchronously, while the fragment instance stays the same.
        store.getSupportFragmentManager().beginTransaction().detach(orderTab).commitNow();
        store.getSupportFragmentManager().beginTransaction().attach(orderTab).commitNow();
        // The RecyclerView is looked up again because the old reference belongs to the destroyed
        // view; the check expects exactly 10 rows and the load-more view back, so paging must have
        // restarted.
        final RecyclerView again = list(store, OrderFragment.class, R.id.fg_decor_order_rv);
        waitFor("page 1 again", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return again.getAdapter().getItemCount() == 10 && store.findViewById(R.id.fg_decor_order_load).isShown();
            }
        });

        // The second header image opens the photo viewer at position 2 of 3.
        click(store, R.id.store_info_store_image2);
        PhotoViewActivity photos = nextActivity(PhotoViewActivity.class);
        assertEquals("2/3", shown(photos, R.id.text));
    }

    /** Lists answered without data stop their spinners. */
    @Test
    public void signedListsAnsweredWithoutDataStopLoading() {
        login("13800000001", "10001", 2);
        // All three answers are set before HomeActivity is built, so the first loads of the lists
        // already get them.
        backend().answerWith("/v4/order/signed", 200, 0);
        backend().answerWith("/v4/station/contract/list", 200, 0);
        backend().answerWith("/v4/station/expire/list", 200, 0);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        click(home, R.id.home_tab_store);
        // Each list is checked only after the click that shows it: the signed orders with the
        // station tab, the signed stations after their layout click, the expired stations after
        // the overdue click.
        stops(home, SigningOrderFragment.class, R.id.fg_signing_order_sr);
        click(home, R.id.fg_store_store_layout);
        stops(home, SigningListFragment.class, R.id.fg_signing_list_sr);
        click(home, R.id.fg_signing_store_overdue);
        stops(home, OverdueListFragment.class, R.id.fg_signing_list_sr);
    }

    /**
     * Finds the fragment's SwipeRefreshLayout in its own view and returns once isRefreshing() is
     * false; a spinner left on keeps the condition false.
     */
    private static void stops(HomeActivity home, Class<? extends Fragment> type, int id) {
        final SwipeRefreshLayout spinner = fragment(home.getSupportFragmentManager().getFragments(), type).getView().findViewById(id);
        waitFor("the spinner to stop", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !spinner.isRefreshing();
            }
        });
    }

    @Test
    public void signingPaidByWeChatOrAlipayStaysUnpaidUntilTheProviderNotifies() {
        login("13800000001", "10001", 2);
        StoreInfoActivity store = station("102");
        // Station 102 starts unsigned for this driver.
        assertEquals("签约TA", shown(store, R.id.store_info_signing));
        click(store, R.id.store_info_signing);
        SigningActivity signing = signingScreen();
        assertEquals("鹏城快运", shown(signing, R.id.signing_store_name));
        waitForRows(signing.findViewById(R.id.signing_rv), 2);
        // Pressing pay with no package picked only shows a toast.
        click(signing, R.id.signing_pay_btn);
        assertEquals("请选择套餐", ShadowToast.getTextOfLatestToast());

        pay(signing, 0, R.id.signing_wechat_img);
        // After picking package 0 the pay button shows its price.
        assertEquals("￥199.00 关注TA", shown(signing, R.id.signing_pay_btn));
        waitForToast("未安装微信或微信版本过低");
        // The backend records the pay order made for this attempt; it is kept to compare with the
        // next one.
        String wechatOrder = backend().lastPayOrderId();
        assertNotNull(wechatOrder);
        click(signing, R.id.signing_ali_img);
        click(signing, R.id.signing_pay_btn);
        waitForToast("支付失败:网络连接错误");
        // Switching the pay option and paying again creates a new order id, and the station is
        // still unsigned while no payment is notified.
        assertFalse(wechatOrder.equals(backend().lastPayOrderId()));
        assertEquals("签约TA", shown(station("102"), R.id.store_info_signing));

        // This notice for the latest order is what signs the station; the page built afterwards
        // reads 已关注.
        backend().notifyPaid(backend().lastPayOrderId());
        assertEquals("已关注", shown(station("102"), R.id.store_info_signing));
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        click(home, R.id.home_tab_store);
        RecyclerView orders = list(home, SigningOrderFragment.class, R.id.fg_signing_order_rv);
        // The signed orders list now has 7 rows, against the 5 of
        // signedOrdersTabListsOpenOrdersOfSignedStations, with an order from the new station at
        // row 1.
        waitForRows(orders, 7);
        assertEquals("鹏城快运", text(row(orders, 1), R.id.item_find_goods_store_name));
    }

    /** The coupon row lists the driver's signing coupons; the one picked comes off the package price. */
    @Test
    public void couponRowPicksACouponForThePackage() {
        login("13800000001", "10001", 2);
        click(station("102"), R.id.store_info_signing);
        SigningActivity signing = signingScreen();
        RecyclerView prices = signing.findViewById(R.id.signing_rv);
        waitForRows(prices, 2);
        // The package is picked before the coupon row is opened.
        row(prices, 0).findViewById(R.id.item_signing_layout).performClick();
        click(signing, R.id.signing_coupon_layout);
        // The picker dialog is found by its text; its second row is the signing-fee coupon.
        RecyclerView coupons = dialogWith("签约费抵扣券").findViewById(R.id.custom_coupon_picker_rv);
        waitForRows(coupons, 2);
        assertEquals("签约费抵扣券", text(row(coupons, 1), R.id.item_coupom_type));
        row(coupons, 1).findViewById(R.id.item_coupom_use_btn).performClick();
        // Worked through: package 0 costs ￥199.00, the picked coupon takes 99.00, so the pay
        // button reads ￥100.00.
        assertEquals("-99.00>", shown(signing, R.id.signing_coupon_text));
        assertEquals("￥100.00 关注TA", shown(signing, R.id.signing_pay_btn));
    }

    /** Recreated (e.g. turned), the station page holds one project tab, not the restored one under a new one, each list once. */
    @Test
    public void recreatedStationHoldsOneProjectTab() {
        login("13800000001", "10001", 2);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StoreInfoActivity.class).putExtra("storeId", "101");
        // The controller is kept so the same activity can be recreated as on a configuration
        // change.
        ActivityController<StoreInfoActivity> controller = Robolectric.buildActivity(StoreInfoActivity.class, intent).setup();
        loaded(controller.get());
        controller.recreate();
        // Idling the main looper runs the work posted during recreation before the fragments are
        // counted.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, controller.get().getSupportFragmentManager().getFragments().size());
        for (Fragment f : controller.get().getSupportFragmentManager().getFragments()) {
            if (f instanceof ProjectFragment) {
                assertEquals(1, f.getChildFragmentManager().getFragments().size());
            }
        }
    }

    @Test
    public void notCertifiedDriverGetsTheAuditNoticeAndASignedStationIsNotSignedAgain() {
        // With audit value 1, the signing click shows a dialog whose message contains 审核 and
        // starts no activity.
        login("13800000002", "10002", 1);
        StoreInfoActivity store = station("102");
        click(store, R.id.store_info_signing);
        Dialog notice = ShadowDialog.getLatestDialog();
        assertTrue(notice.isShowing());
        assertTrue(((TextView) notice.findViewById(R.id.custom_single_button_dialog_message)).getText().toString().contains("审核"));
        // getNextStartedActivity returns null when the click started nothing.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        // Station 101 is already signed for driver 10001, so clicking its signing view starts
        // nothing either.
        login("13800000001", "10001", 2);
        store = station("101");
        assertEquals("已关注", shown(store, R.id.store_info_signing));
        click(store, R.id.store_info_signing);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void signedOrdersTabListsOpenOrdersOfSignedStations() {
        login("13800000001", "10001", 2);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        click(home, R.id.home_tab_store);
        RecyclerView rv = list(home, SigningOrderFragment.class, R.id.fg_signing_order_rv);
        // All five rows are orders of the one signed station, 穗通物流货站.
        waitForRows(rv, 5);
        for (int i = 0; i < 5; i++) {
            assertEquals("穗通物流货站", text(row(rv, i), R.id.item_find_goods_store_name));
        }
        row(rv, 0).findViewById(R.id.item_find_goods_layout).performClick();
        // Clicking a row opens the waybill details with the order code in the "orderCode" extra.
        assertEquals("L2024050001", nextActivity(LineWayBillDetailsActivity.class).getIntent().getStringExtra("orderCode"));
    }

    /** Re-created, the home station tab holds one signed-orders list, not a restored one under a new one. */
    @Test
    public void recreatedStationTabHoldsOneOrdersList() {
        login("13800000001", "10001", 2);
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        // The station tab is opened before recreating so its fragment exists to be restored.
        click(home.get(), R.id.home_tab_store);
        home.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        // Counts the children of StoreFragment, since the signed-orders list lives in its child
        // fragment manager.
        StoreFragment store = fragment(home.get().getSupportFragmentManager().getFragments(), StoreFragment.class);
        assertEquals(1, store.getChildFragmentManager().getFragments().size());
    }

    @Test
    public void signedAndExpiredStationsAndAFreeRenewalSettlesAtOnce() {
        login("13800000001", "10001", 2);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        click(home, R.id.home_tab_store);
        click(home, R.id.fg_store_store_layout);
        RecyclerView signed = list(home, SigningListFragment.class, R.id.fg_signing_list_rv);
        // One signed station, 20 days from expiry.
        waitForRows(signed, 1);
        assertEquals("穗通物流货站", text(row(signed, 0), R.id.item_store_name));
        assertEquals("20天到期", text(row(signed, 0), R.id.item_signing_store_state));

        click(home, R.id.fg_signing_store_overdue);
        RecyclerView overdue = list(home, OverdueListFragment.class, R.id.fg_signing_list_rv);
        waitForRows(overdue, 1);
        assertEquals("湘粤专线", text(row(overdue, 0), R.id.item_store_name));
        // The expired station's button opens the signing screen for it; renewal offers 3 packages,
        // the third labelled 升级成铁粉.
        row(overdue, 0).findViewById(R.id.item_signing_store_btn).performClick();
        SigningActivity signing = signingScreen();
        waitForRows(signing.findViewById(R.id.signing_rv), 3);
        assertEquals("升级成铁粉", text(row(signing.findViewById(R.id.signing_rv), 2), R.id.item_signing_label));
        pay(signing, 0, R.id.signing_wechat_img);
        // Package 0 shows no price on the button, and paying settles without any provider notice:
        // the success dialog appears on its own.
        assertEquals("关注TA", shown(signing, R.id.signing_pay_btn));
        waitFor("the success dialog", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowDialog.getLatestDialog().findViewById(R.id.dialog_pay_success_btn) != null;
            }
        });
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_pay_success_btn).performClick();
        assertTrue(signing.isFinishing());
        // Confirming the dialog finishes the signing screen with result code 10002.
        assertEquals(10002, shadowOf(signing).getResultCode());

        click(home, R.id.fg_signing_store_signing);
        // onRefresh on the fragment reloads the signed list; the renewed station then shows at row
        // 1 with 7 days left.
        fragment(home.getSupportFragmentManager().getFragments(), SigningListFragment.class).onRefresh();
        waitForRows(signed, 2);
        assertEquals("湘粤专线", text(row(signed, 1), R.id.item_store_name));
        assertEquals("7天到期", text(row(signed, 1), R.id.item_signing_store_state));
    }
}
