/*
 * Tests receipt photos, arrival confirmation, freight details and the my-orders list through
 * Robolectric. The photo helpers write small PNGs to the cache dir, tap the photo grid's cells and
 * answer the system picker with a ClipData result. They read the screen's "photos" JSONArray
 * through reflection to see how many photos are held. The list tests compare sorted order codes
 * from the adapter's "datas" for each tab. They also check paging, the reload after an empty page,
 * station logos and what the list holds after recreation. Failures are injected with
 * backend().answerWith, and the tests check that photos and rows survive them.
 */
package com.torlaVio.orders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.torlaVio.R;
import com.torlaVio.view.activity.HomeActivity;
import com.torlaVio.view.activity.StoreInfoActivity;
import com.torlaVio.view.activity.waybill.CityWayBillDetailsActivity;
import com.torlaVio.view.activity.waybill.FreightDetailActivity;
import com.torlaVio.view.activity.waybill.LineWaitConfirmActivity;
import com.torlaVio.view.activity.waybill.LineWayBillDetailsActivity;
import com.torlaVio.view.activity.waybill.ModifyReceiptActivity;
import com.torlaVio.view.activity.waybill.OrderListActivity;
import com.torlaVio.view.activity.waybill.PhotoViewActivity;
import com.torlaVio.view.activity.waybill.UploadReceiptActivity;
import com.zxy.tiny.Tiny;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** Receipt upload, arrival confirmation and receipt mending, freight detail, my orders. */
public class ReceiptsAndOrderListTest extends OrdersTestBase {

    /**
     * These are granted either before the upload screen is built, or after its first request,
     * before the request result is fed back.
     */
    private static final String[] PHOTO_PERMISSIONS = {Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /** An image file in the app's cache dir, as the system picker hands it back. */
    private static Uri photo(String name, int color) throws Exception {
        return photo(name, color, 64, 48);
    }

    private static Uri photo(String name, int color, int width, int height) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file);
    }

    private static RecyclerView photos(Activity screen) {
        return screen.findViewById(R.id.upload_receipt_photo_rv);
    }

    private static void tapPhotoCell(Activity screen, int position, int id) throws Exception {
        // Thread.sleep spends real time, not main looper time.
        Thread.sleep(1100); // the photo cells take one tap a second
        RecyclerView list = photos(screen);
        await("photo cell", () -> list.findViewHolderForAdapterPosition(position) != null);
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(id).performClick();
    }

    /** Taps the add cell and answers the system picker with the given images. */
    private static void choose(Activity screen, Uri... images) throws Exception {
        // The add cell is the last item, so with one photo held (two items) it is at position 1.
        tapPhotoCell(screen, photos(screen).getAdapter().getItemCount() - 1, R.id.item_photo_image);
        answerPicker(screen, images);
    }

    private static void answerPicker(Activity screen, Uri... images) {
        // The picker must be an ACTION_GET_CONTENT request that allows several items. The chosen
        // images come back in one ClipData, so at least one Uri is needed, since images[0] is read
        // unconditionally.
        ShadowActivity.IntentForResult pick = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        assertTrue(pick.intent.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false));
        Intent data = new Intent();
        ClipData clip = ClipData.newRawUri("", images[0]);
        for (int i = 1; i < images.length; i++) {
            clip.addItem(new ClipData.Item(images[i]));
        }
        data.setClipData(clip);
        shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK, data);
    }

    private static void awaitPhotos(Activity screen, int count) {
        // The screen's own "photos" array is read by reflection, so the count reflects what the
        // screen holds, not what the grid shows.
        await(count + " photos", () -> ((JSONArray) ReflectionHelpers.getField(screen, "photos")).size() == count);
    }

    /** Opens an order of mine past transport from a tab of my orders. */
    private static LineWaitConfirmActivity openConfirmation(int tab, String orderCode) {
        clickRow(awaitList(orderList(tab), R.id.order_list_rv), orderCode, R.id.item_order_list_layout);
        LineWaitConfirmActivity confirm = nextActivity(LineWaitConfirmActivity.class);
        awaitShown(confirm, R.id.line_wait_confirm_content);
        return confirm;
    }

    @Test
    public void driverInTransitUploadsTwoPhotosAndOrderWaitsForConfirmation() throws Exception {
        login(1);
        Activity list = orderList(2);
        clickRow(awaitList(list, R.id.order_list_rv), "L2024050007", R.id.item_order_list_layout);
        LineWayBillDetailsActivity details = nextActivity(LineWayBillDetailsActivity.class);
        awaitShown(details, R.id.line_waybill_details_content);
        click(details, R.id.line_waybill_details_bottom_btn);
        ShadowActivity.IntentForResult toUpload = shadowOf(details).getNextStartedActivityForResult();
        final UploadReceiptActivity upload = nextActivity(UploadReceiptActivity.class);
        awaitShown(upload, R.id.upload_receipt_content);

        // first pick: the permissions are asked for, granted, then the picker opens
        tapPhotoCell(upload, 0, R.id.item_photo_image);
        // The first tap asks for permissions instead of opening the picker.
        assertNotNull(shadowOf(upload).getLastRequestedPermission());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PHOTO_PERMISSIONS);
        // new int[3] is three zeros, and PackageManager.PERMISSION_GRANTED is 0, so all three
        // permissions are reported as granted.
        upload.onRequestPermissionsResult(shadowOf(upload).getLastRequestedPermission().requestCode, PHOTO_PERMISSIONS, new int[3]);
        answerPicker(upload, photo("r1.png", Color.RED), photo("r2.png", Color.GREEN));
        awaitPhotos(upload, 2);
        // Two photos plus the add cell make three items.
        assertEquals(3, photos(upload).getAdapter().getItemCount());

        // the second photo's upload fails: both photos stay for the next tap, which sends both
        backend().answerWith("/v4/common/picture", 500, 1);
        click(upload, R.id.upload_receipt_btn);
        waitForToast("服务器错误");
        // After the failure the grid still has both photos and the add cell.
        assertEquals(3, photos(upload).getAdapter().getItemCount());
        backend().answerWith("/v4/common/picture", 500, 100); // the server answers again
        click(upload, R.id.upload_receipt_btn);
        await("the upload", () -> upload.isFinishing());
        // The upload screen ends with result code 10002. Passing that result back to the details
        // screen makes it finish.
        assertEquals(10002, shadowOf(upload).getResultCode());
        shadowOf(details).receiveResult(toUpload.intent, 10002, null);
        assertTrue(details.isFinishing());

        // the order now waits for the shipper, with the two photos as its receipt
        LineWaitConfirmActivity confirm = openConfirmation(2, "L2024050007");
        // The confirmation screen reads the receipt from the backend, which now holds the two
        // uploaded images.
        assertEquals("等待确认到货", text(confirm, R.id.line_wait_confirm_state).getText().toString());
        assertEquals(2, ((RecyclerView) confirm.findViewById(R.id.custom_order_info2_receipt_rv)).getAdapter().getItemCount());
    }

    @Test
    public void receiptNeedsAPhotoAndTakesAtMostThree() throws Exception {
        UploadReceiptActivity upload = uploadScreen();
        // Uploading with no photo is refused with a toast.
        click(upload, R.id.upload_receipt_btn);
        assertEquals("请至少选择一张回单图片", ShadowToast.getTextOfLatestToast());

        // the picker offers what is left of three, and more chosen than that are dropped
        choose(upload, photo("a.png", Color.RED));
        awaitPhotos(upload, 1);
        // One photo is held and three more are chosen. Only two fit under the limit of three, and
        // the grid then has no add cell, since 3 photos give 3 items.
        choose(upload, photo("b.png", Color.GREEN), photo("c.png", Color.BLUE), photo("d.png", Color.BLACK));
        awaitPhotos(upload, 3);
        assertEquals(3, photos(upload).getAdapter().getItemCount());
        // With no add cell left to tap, the handler is called by reflection. It refuses with a
        // toast and starts no picker.
        ReflectionHelpers.callInstanceMethod(upload, "onAddPicItemClick");
        assertEquals("最多只能添加3张图片", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(upload).getNextStartedActivityForResult());
    }

    /** Driver 10001's upload screen for L2024050007, loaded, with the photo permissions granted. */
    private static UploadReceiptActivity uploadScreen() {
        login(1);
        // Granting the permissions before the screen is built lets the first tap open the picker
        // directly.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PHOTO_PERMISSIONS);
        UploadReceiptActivity upload = Robolectric.buildActivity(UploadReceiptActivity.class,
                new Intent().putExtra("orderCode", "L2024050007")).setup().get();
        awaitShown(upload, R.id.upload_receipt_content);
        return upload;
    }

    /** A photo compressed again (its copy was cleared from the cache) and removed meanwhile leaves the other photo as it was. */
    @Test
    public void photoRemovedWhileCompressedAgainLeavesTheOtherPhoto() throws Exception {
        UploadReceiptActivity upload = uploadScreen();
        // This is the screen's own array, not a copy, so later reads see every change the screen
        // makes.
        JSONArray held = ReflectionHelpers.getField(upload, "photos");
        choose(upload, photo("big.png", Color.RED, 2400, 1800));
        awaitPhotos(upload, 1);
        // Deleting the compressed copy means the next bind has to compress the big photo again.
        assertTrue(new File(held.getJSONObject(0).getString("compressPath")).delete());
        choose(upload, photo("small.png", Color.GREEN)); // the list is bound again: the big one compresses anew
        awaitPhotos(upload, 2);
        String small = held.getJSONObject(1).getString("compressPath");
        Thread.sleep(1100); // the photo cells take one tap a second
        // The big photo at position 0 is removed while its new compression may still be running.
        photos(upload).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.item_photo_remove).performClick();
        final boolean[] compressed = {false}; // Tiny compresses one at a time: this one ends after the big photo's
        // A compression queued now is awaited as the marker that the earlier work has ended.
        Tiny.getInstance().source(small).asFile().compress((ok, path, error) -> compressed[0] = true);
        await("the compressions", () -> compressed[0]);
        assertEquals(1, held.size());
        // Only the small photo is left, and its compressed path is unchanged.
        assertEquals(small, held.getJSONObject(0).getString("compressPath"));
    }

    @Test
    public void receiptIsMendedWhileWaitingAndArrivalConfirmedShowsDone() throws Exception {
        login(1);
        // An order waiting for arrival confirmation has its receipt changed once the change
        // request succeeds. After the shipper confirms, it shows as done with no modify button.
        final LineWaitConfirmActivity confirm = openConfirmation(2, "L2024050008");
        assertEquals("等待确认到货", text(confirm, R.id.line_wait_confirm_state).getText().toString());
        assertEquals("货主选择线上支付，请及时联系货主付款 ", text(confirm, R.id.line_wait_confirm_pay_tip).getText().toString());
        click(confirm, R.id.custom_order_info2_switch_layout);
        final RecyclerView receipts = confirm.findViewById(R.id.custom_order_info2_receipt_rv);
        await("receipt photos", () -> receipts.findViewHolderForAdapterPosition(1) != null);
        // Tapping the second receipt image opens the photo viewer at index 1.
        receipts.findViewHolderForAdapterPosition(1).itemView.performClick();
        PhotoViewActivity photoView = nextActivity(PhotoViewActivity.class);
        assertEquals(1, photoView.getIntent().getIntExtra("index", 0));

        click(confirm, R.id.line_wait_confirm_modify);
        ShadowActivity.IntentForResult toModify = shadowOf(confirm).getNextStartedActivityForResult();
        final ModifyReceiptActivity modify = nextActivity(ModifyReceiptActivity.class);
        awaitShown(modify, R.id.upload_receipt_content);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PHOTO_PERMISSIONS);
        // The modify screen starts with the order's two receipt photos loaded.
        awaitPhotos(modify, 2);
        tapPhotoCell(modify, 0, R.id.item_photo_remove);
        awaitPhotos(modify, 1);
        choose(modify, photo("m.png", Color.YELLOW));
        awaitPhotos(modify, 2);
        // the change is refused once: the photos stay for the next tap
        backend().answerWith("/v4/waybill/receipt/mod", 500, 0);
        click(modify, R.id.upload_receipt_btn);
        waitForToast("服务器错误");
        // After the refusal the grid keeps both photos plus the add cell, which makes three items.
        assertEquals(3, photos(modify).getAdapter().getItemCount());
        backend().answerWith("/v4/waybill/receipt/mod", 500, 100); // the server answers again
        click(modify, R.id.upload_receipt_btn);
        await("the change", () -> modify.isFinishing());
        // Result code 10002 passed back to the confirmation screen makes it reload the receipt.
        shadowOf(confirm).receiveResult(toModify.intent, 10002, null);
        await("the receipt reloaded", () -> {
            JSONArray images = ReflectionHelpers.getField(confirm, "receiptImages");
            // The kept photo, ending in receipt_8b.png, comes first and the newly uploaded file
            // second.
            return images.size() == 2 && images.getJSONObject(0).getString("imgUrl").endsWith("receipt_8b.png")
                    && images.getJSONObject(1).getString("imgUrl").contains("/files/receipt_");
        });

        // Once the backend confirms arrival, the order is listed on tab 3 as completed and the
        // modify button is gone.
        backend().confirmArrival("L2024050008", null);
        LineWaitConfirmActivity done = openConfirmation(3, "L2024050008");
        assertEquals("订单已完成", text(done, R.id.line_wait_confirm_state).getText().toString());
        assertEquals(View.GONE, done.findViewById(R.id.line_wait_confirm_modify).getVisibility());
    }

    @Test
    public void cityOrderShowsItsFreightDetail() {
        login(1);
        // The freight detail lists price rows per car type, so the test looks for two car type
        // names and a starting price and its amount in them.
        CityWayBillDetailsActivity details = Robolectric.buildActivity(CityWayBillDetailsActivity.class,
                new Intent().putExtra("orderCode", "C2024050004")).setup().get();
        awaitShown(details, R.id.city_waybill_content_layout);
        click(details, R.id.custom_city_order_info_detail);
        FreightDetailActivity freight = nextActivity(FreightDetailActivity.class);
        awaitShown(freight, R.id.freight_deteil_content);
        RecyclerView rows = freight.findViewById(R.id.freight_deteil_rv);
        await("price rows", () -> rows.getChildCount() > 0);
        // one table per car type the order takes, priced from the stand-in's car types
        assertNotNull(findText(rows, "小面包车"));
        assertNotNull(findText(rows, "中面包车"));
        assertNotNull(findText(rows, "起步价（5公里内）"));
        assertNotNull(findText(rows, "45元"));
    }

    /**
     * The codes are sorted so that comparisons do not depend on row order, which is why every
     * expected list in these tests is written in sorted order.
     */
    private static List<String> codes(RecyclerView list) {
        JSONArray rows = ReflectionHelpers.getField(list.getAdapter(), "datas");
        List<String> out = new ArrayList<>();
        for (int i = 0; i < rows.size(); i++) {
            out.add(rows.getJSONObject(i).getString("orderCode"));
        }
        Collections.sort(out);
        return out;
    }

    @Test
    public void myOrdersFromMeTabOpenEachOrderAndItsStation() {
        // The ongoing-orders shortcut on the Me tab opens my orders on the tab that lists the
        // three in-transit or waiting orders.
        login(1);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        click(home, R.id.home_tab_me);
        click(home, R.id.fg_me_ongoing_order);
        OrderListActivity orders = nextActivity(OrderListActivity.class);
        RecyclerView list = awaitList(orders, R.id.order_list_rv);
        assertEquals(Arrays.asList("E2024050002", "L2024050007", "L2024050008"), codes(list));
        // The row's in-store button opens its station, and the row itself opens the details.
        clickRow(list, "E2024050002", R.id.item_order_list_in_store_btn);
        assertEquals("101", nextActivity(StoreInfoActivity.class).getIntent().getStringExtra("storeId"));
        clickRow(list, "E2024050002", R.id.item_order_list_layout);
        nextActivity(CityWayBillDetailsActivity.class);
    }

    @Test
    public void eachTabListsItsOrdersAndTheListPages() {
        login(1);
        OrderListActivity orders = orderList(1);
        String[][] tabs = {
                {"C2024050002", "L2024050003", "L2024050004", "L2024050005", "L2024050006"},
                {"E2024050002", "L2024050007", "L2024050008"},
                {"C2024050003", "L2024050009"},
                {"L2024050008"},
                {"C2024050003", "L2024050009"},
                {"L2024050010"},
                {"L2024050010"}};
        TabLayout tabLayout = orders.findViewById(R.id.order_list_tab);
        // Tab i + 1 is checked against tabs[i], so tab 0 (all orders) is skipped here and tested
        // below for paging.
        for (int i = 0; i < tabs.length; i++) {
            tabLayout.getTabAt(i + 1).select();
            final RecyclerView list = awaitList(orders, R.id.order_list_rv);
            assertEquals("tab " + (i + 1), Arrays.asList(tabs[i]), codes(list));
        }
        // captions and the margin badge of line orders that ask for one
        tabLayout.getTabAt(1).select();
        RecyclerView applied = awaitList(orders, R.id.order_list_rv);
        // Only the line order that asks for a margin shows the margin badge.
        View row = rowOf(applied, "L2024050005");
        assertEquals(View.VISIBLE, row.findViewById(R.id.item_order_list_margin_label).getVisibility());
        assertEquals("已申请", ((TextView) row.findViewById(R.id.item_order_list_state)).getText().toString());
        assertEquals(View.GONE, rowOf(applied, "L2024050003").findViewById(R.id.item_order_list_margin_label).getVisibility());

        // all orders: 11, ten a page; reaching the bottom loads the rest
        tabLayout.getTabAt(0).select();
        final RecyclerView all = awaitList(orders, R.id.order_list_rv);
        // The first page holds 10 of the 11 orders, and scrolling to the last row loads the 11th.
        assertEquals(10, all.getAdapter().getItemCount());
        all.smoothScrollToPosition(9);
        await("page 2", () -> all.getAdapter().getItemCount() == 11);
    }

    /** A page answered without data ends the load; the next scroll to the end asks for that page again. */
    @Test
    public void aPageAnsweredWithoutDataIsAskedForAgain() {
        login(1);
        final RecyclerView all = awaitList(orderList(0), R.id.order_list_rv);
        // While history requests are answered with no data, reaching the end shows the "data null"
        // toast instead of adding rows.
        backend().answerWith("/v4/order/history", 200, 0);
        all.smoothScrollToPosition(9);
        await("the empty answer", () -> "data null".equals(ShadowToast.getTextOfLatestToast()));
        backend().reset();
        // The list goes back to the top so that the next scroll to the end counts as reaching the
        // end again and asks for page 2 once more.
        all.smoothScrollToPosition(0);
        await("the top", () -> all.findViewHolderForAdapterPosition(0) != null);
        all.smoothScrollToPosition(9);
        await("page 2", () -> all.getAdapter().getItemCount() == 11);
    }

    /** Rows of a station without a logo show the grey placeholder, also on a row that showed another station's logo. */
    @Test
    public void orderRowsOfAStationWithoutALogoShowNoOtherLogo() {
        login(1);
        // The logo of station 101 is emptied in the backend state through reflection before the
        // list loads.
        JSONObject station = ReflectionHelpers.callInstanceMethod(ReflectionHelpers.getField(backend(), "state"), "station",
                ReflectionHelpers.ClassParameter.from(String.class, "101"));
        station.put("shopLogoUrl", "");
        final RecyclerView all = awaitList(orderList(0), R.id.order_list_rv);
        // The first row belongs to station 102 and shows a bitmap logo. Waiting for it means a
        // bound row has shown a real logo before rows are rebound on paging.
        await("102's logo on the first row", () -> logo(all, 0) instanceof BitmapDrawable);
        all.smoothScrollToPosition(9);
        await("page 2", () -> all.getAdapter().getItemCount() == 11);
        for (int i = 0; i < all.getChildCount(); i++) {
            int at = all.getChildAdapterPosition(all.getChildAt(i));
            // at > 0 skips row 0, the 102 row, and also children with no adapter position, which
            // report -1.
            if (at > 0) {
                assertTrue("row " + at, logo(all, at) instanceof ColorDrawable);
            }
        }
    }

    private static Drawable logo(RecyclerView list, int position) {
        RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(position);
        // Returns null while the row is not bound, so callers that poll simply try again.
        return row == null ? null : ((ImageView) row.itemView.findViewById(R.id.item_order_list_store_img)).getDrawable();
    }

    @Test
    public void recreatedOrderListHoldsOnlyItsOpenTab() {
        login(1);
        // A list opened on tab 2 keeps one fragment after recreation and still lists that tab's
        // orders.
        ActivityController<OrderListActivity> controller = Robolectric.buildActivity(OrderListActivity.class,
                new Intent().putExtra("index", 2)).setup();
        controller.recreate();
        assertEquals(1, controller.get().getSupportFragmentManager().getFragments().size());
        assertEquals(Arrays.asList("E2024050002", "L2024050007", "L2024050008"),
                codes(awaitList(controller.get(), R.id.order_list_rv)));
    }

    private static View rowOf(RecyclerView list, String orderCode) {
        // Unlike clickRow, this returns the first row with the code, scrolled into view and laid
        // out.
        JSONArray rows = ReflectionHelpers.getField(list.getAdapter(), "datas");
        for (int i = 0; i < rows.size(); i++) {
            if (orderCode.equals(rows.getJSONObject(i).getString("orderCode"))) {
                list.scrollToPosition(i);
                final int at = i;
                await("row", () -> list.findViewHolderForAdapterPosition(at) != null);
                return list.findViewHolderForAdapterPosition(i).itemView;
            }
        }
        throw new AssertionError(orderCode);
    }
}
