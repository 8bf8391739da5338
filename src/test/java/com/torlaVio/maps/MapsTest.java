/*
 * Drives the app's map screens under Robolectric: the home and tool shortcuts that search for
 * places around a position, a city order's route and its navigation dialog, the chat location
 * picker and viewer, the route overlay and the map-app launcher on their own, and the contact map.
 * Each test seeds login state in CarPreferences, builds a screen with Robolectric and follows
 * clicks with nextActivity or the shadow application's started intents. It then reads what the
 * screen drew back from the AMap behind its MapView: markers, polylines and camera. Tests that
 * need a given position set the system properties amap.lat and amap.lng, and the @After method
 * clears them.
 */
package com.torlaVio.maps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.torlaVio.AppTestBase;
import com.torlaVio.R;
import com.torlaVio.uitl.storage.CarPreferences;
import com.torlaVio.view.activity.HomeActivity;
import com.torlaVio.view.activity.MapToolsActivity;
import com.torlaVio.view.activity.ToolsActivity;
import com.torlaVio.view.activity.WebActivity;

import com.amap.api.maps.model.Polyline;
import com.amap.api.navi.AmapNaviPage;
import com.amap.api.navi.AmapNaviParams;
import com.amap.api.navi.AmapNaviType;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.BusRouteResult;
import com.amap.api.services.route.DrivePath;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.RideRouteResult;
import com.amap.api.services.route.RouteSearch;
import com.amap.api.services.route.WalkRouteResult;
import com.torlaVio.uitl.overlay.DrivingRouteOverlay;
import com.torlaVio.view.activity.waybill.CityWayBillDetailsActivity;
import com.torlaVio.view.activity.waybill.OrderListActivity;

import com.alibaba.fastjson.JSONObject;
import com.tencent.imsdk.StandInService;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMCustomElem;
import com.tencent.imsdk.TIMMessage;
import com.tencent.qcloud.tim.uikit.modules.chat.ChatLayout;
import com.tencent.qcloud.tim.uikit.modules.chat.base.ChatInfo;
import com.torlaVio.uitl.MapUtil;
import com.torlaVio.view.activity.ContactActivity;
import com.torlaVio.view.activity.LocationActivity;
import com.torlaVio.view.activity.MessageActivity;
import com.torlaVio.view.activity.SendLocationActivity;
import com.torlaVio.view.activity.SetActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

/** The map tools, location sending and viewing, the order maps, the contact map, and the app's own map code, on the AMap stand-in. */
public class MapsTest extends AppTestBase {

    /**
     * Runs after every test, so a position set with setProperty in one test never carries into the
     * next.
     */
    @After
    public void defaultPosition() {
        System.clearProperty("amap.lat");
        System.clearProperty("amap.lng");
    }

    /**
     * Writes the first-start flag, a seeded token and the user ID before any screen is built,
     * because the screens are created after these values are in place.
     */
    private static void logIn() {
        CarPreferences.setIsFirstStart(false);
        CarPreferences.setToken("seed-token-13800000001");
        CarPreferences.setUserID("10001");
    }

    /**
     * Casts the view with this id to MapView; an id that names another view type throws
     * ClassCastException.
     */
    private static AMap map(Activity activity, int id) {
        return ((MapView) activity.findViewById(id)).getMap();
    }

    /**
     * Keeps the order of getMapScreenMarkers, so assertions on the list's toString check both
     * titles and their order.
     */
    private static List<String> titles(AMap map) {
        List<String> titles = new ArrayList<>();
        for (Marker m : map.getMapScreenMarkers()) {
            titles.add(m.getTitle());
        }
        return titles;
    }

    private static void waitForMarkers(final AMap map) {
        // The condition holds once at least one marker is on the map, so it fits screens whose
        // markers come after setup returns.
        waitFor("markers", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !map.getMapScreenMarkers().isEmpty();
            }
        });
    }

    /** Clicks the view showing text, or the nearest clickable parent of it. */
    static void clickText(View root, String text) {
        View v = findText(root, text);
        assertNotNull("no view shows " + text, v);
        // Walks up from the text view to the first parent with a click listener, as a touch on the
        // text would reach it; every parent on the way is cast to View.
        while (!v.hasOnClickListeners()) {
            v = (View) v.getParent();
        }
        v.performClick();
        // Idling the main looper runs work the click posted before the caller asserts on what the
        // click started or showed.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void homeShortcutMarksHospitalsWithin3kmOfMe() {
        // Position 22.56, 114.05; the camera target is expected to equal exactly this point at the
        // end.
        System.setProperty("amap.lat", "22.56");
        System.setProperty("amap.lng", "114.05");
        logIn();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The hospital shortcut on the home screen starts the map tools screen, which nextActivity
        // picks up.
        click(home, R.id.home_hospital);
        MapToolsActivity tools = nextActivity(MapToolsActivity.class);
        AMap map = map(tools, R.id.map_tools_map);
        waitForMarkers(map);

        // 深圳市中医院 is about 4 km away: only the two hospitals within 3 km, nearest first
        assertEquals("[北京大学深圳医院, 深圳市儿童医院]", titles(map).toString());
        // The first marker in the list, the nearest hospital, already has its info window open
        // without a tap.
        assertTrue(map.getMapScreenMarkers().get(0).isInfoWindowShown());
        assertEquals(new LatLng(22.56, 114.05), map.getCameraPosition().target);
    }

    /** A failed search (the SDK hands a null result with its error code) ends the loading, with no markers. */
    @Test
    public void failedPoiSearchStopsTheLoaderWithoutMarkers() {
        System.setProperty("amap.lat", ""); // no fix of its own: only the failed search answers
        logIn();
        // The title extra 餐馆 is the same text as the restaurant tile below; right after setup the
        // latest dialog is the loading dialog.
        MapToolsActivity tools = Robolectric.buildActivity(MapToolsActivity.class, new Intent().putExtra("title", "餐馆")).setup().get();
        Dialog loader = ShadowDialog.getLatestDialog();
        assertTrue(loader.isShowing());
        // Calls the search callback directly with a null result and error code 1804, as the SDK
        // would on a failed search.
        tools.onPoiSearched(null, 1804);
        // The loader must be dismissed even though there was no result to draw.
        assertFalse(loader.isShowing());
        assertTrue(map(tools, R.id.map_tools_map).getMapScreenMarkers().isEmpty());
    }

    @Test
    public void toolTilesSearchWhatTheyShowAndWeatherOpensItsPage() {
        logIn();
        ToolsActivity tools = Robolectric.buildActivity(ToolsActivity.class).setup().get();
        View content = tools.findViewById(android.R.id.content);
        // Clicks the tile whose text is 餐馆, or its clickable parent.
        clickText(content, "餐馆");
        MapToolsActivity restaurants = nextActivity(MapToolsActivity.class);
        AMap map = map(restaurants, R.id.map_tools_map);
        waitForMarkers(map);
        // Every marker title must contain one of the six chain names, and there must be exactly
        // six markers.
        for (Marker m : map.getMapScreenMarkers()) {
            assertTrue(m.getTitle(), m.getTitle().matches(".*(点都德|海底捞|麦当劳|肯德基|真功夫|西贝).*"));
        }
        assertEquals(6, map.getMapScreenMarkers().size());

        // content is still the tools screen's view, so the weather tile is clicked on the same
        // screen after the map screen was started.
        clickText(content, "天气预报");
        Intent web = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        // The weather tile opens WebActivity with its page address in the url extra instead of a
        // map search.
        assertEquals("http://m.weather.com.cn/", web.getStringExtra("url"));
    }

    @Test
    public void cityOrderDrawsItsRouteAndNavigatesToTheReceivePoint() {
        logIn();
        // Opens the order list with the index extra set to 2.
        Intent list = new Intent(RuntimeEnvironment.getApplication(), OrderListActivity.class).putExtra("index", 2);
        OrderListActivity orders = Robolectric.buildActivity(OrderListActivity.class, list).setup().get();
        final View content = orders.findViewById(android.R.id.content);
        waitFor("the order list", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The condition lays the content out at 1080 x 20000 on every check, because a
                // RecyclerView binds no rows until it is laid out and findText would find nothing.
                content.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
                content.layout(0, 0, 1080, 20000);
                return findText(content, "广东省广州市越秀区") != null;
            }
        });
        // Clicks the row showing this address, which opens the city order's details.
        clickText(content, "广东省广州市越秀区");
        CityWayBillDetailsActivity details = nextActivity(CityWayBillDetailsActivity.class);
        final AMap map = map(details, R.id.city_waybill_map);
        // The condition holds once the route polyline is on the map.
        waitFor("the route", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !map.getPolylines().isEmpty();
            }
        });

        // E2024050002: 北京路步行街88号 (23.125, 113.269) -> 新港中路397号 (23.096, 113.324)
        Polyline route = map.getPolylines().get(0);
        // The route starts at the send point and ends at the receive point named in the comment
        // above.
        assertEquals(new LatLng(23.125, 113.269), route.getPoints().get(0));
        assertEquals(new LatLng(23.096, 113.324), route.getPoints().get(route.getPoints().size() - 1));
        // Unlike the overlay drawn directly below, this route carries a colour list.
        assertNotNull(route.getColorValues());
        assertEquals("[起点, 终点]", titles(map).toString());
        // The camera is centred between the two ends: (23.125 + 23.096) / 2 = 23.1105 and (113.269
        // + 113.324) / 2 = 113.2965.
        assertEquals(23.1105, map.getCameraPosition().target.latitude, 1e-6);
        assertEquals(113.2965, map.getCameraPosition().target.longitude, 1e-6);
        // Zoomed out below 15 so that both ends fit.
        assertTrue(map.getCameraPosition().zoom < 15);

        // Only one of the open and close navigation buttons is shown at a time, so the test takes
        // whichever is visible and then requires that it is shown.
        View navi = details.findViewById(R.id.custom_city_order_info_open_navigation_btn);
        if (!navi.isShown()) {
            navi = details.findViewById(R.id.custom_city_order_info_close_navigation_btn);
        }
        assertTrue(navi.isShown());
        navi.performClick();
        // Chooses the dialog_navi_un option in the navigation dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_navi_un).performClick();
        AmapNaviParams params = AmapNaviPage.getInstance().getLastParams();
        // The navigation page gets no start, driving mode, and the receive point by name and
        // coordinates.
        assertNull(params.getStart());
        assertEquals(AmapNaviType.DRIVER, params.getNaviType());
        assertEquals("新港中路397号", params.getEnd().getName());
        assertEquals(new LatLng(23.096, 113.324), params.getEnd().getCoordinate());
        // Choosing an option dismisses the dialog.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void routeOverlayDrawsStepsThroughPointsAndRemovesThem() {
        // The MapView is built on the application with no activity, so the overlay is exercised
        // apart from any screen.
        MapView view = new MapView(RuntimeEnvironment.getApplication());
        final AMap map = view.getMap();
        final LatLonPoint from = new LatLonPoint(22.5431, 114.0579);
        final LatLonPoint by = new LatLonPoint(22.5562, 114.0547);
        final LatLonPoint to = new LatLonPoint(22.5275, 114.06);
        // A one-element array lets the anonymous listener hand the path back, since a captured
        // local must be effectively final.
        final DrivePath[] path = new DrivePath[1];
        RouteSearch search = new RouteSearch(RuntimeEnvironment.getApplication());
        search.setRouteSearchListener(new RouteSearch.OnRouteSearchListener() {
            public void onBusRouteSearched(BusRouteResult r, int c) {
            }

            public void onDriveRouteSearched(DriveRouteResult r, int c) {
                path[0] = r.getPaths().get(0);
            }

            public void onWalkRouteSearched(WalkRouteResult r, int c) {
            }

            public void onRideRouteSearched(RideRouteResult r, int c) {
            }
        });
        // The query uses drive mode 2 and one pass-by point; the two nulls are the avoid areas and
        // the avoid road.
        search.calculateDriveRouteAsyn(new RouteSearch.DriveRouteQuery(new RouteSearch.FromAndTo(from, to), 2,
                Collections.singletonList(by), null, null));
        waitFor("a path", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return path[0] != null;
            }
        });

        // The overlay gets the same start, end and pass-by point as the query.
        DrivingRouteOverlay overlay = new DrivingRouteOverlay(RuntimeEnvironment.getApplication(), map, path[0], from, to,
                Collections.singletonList(by));
        overlay.addToMap();
        int steps = path[0].getSteps().size();
        List<String> titles = titles(map);
        // One marker per step plus start, end and pass-by point: a path of 5 steps gives 8 titles.
        assertEquals(steps + 3, titles.size());
        // Step markers come first, each titled with its step's instruction.
        assertEquals(path[0].getSteps().get(0).getInstruction(), titles.get(0));
        // After the steps come the start, end and pass-by markers, in that order.
        assertEquals(Arrays.asList("起点", "终点", "途经点"), titles.subList(steps, steps + 3));
        Polyline line = map.getPolylines().get(0);
        // No colour list here, unlike the city order route.
        assertNull(line.getColorValues());
        // The line passes through the pass-by point and not only the start and end.
        assertTrue(line.getPoints().contains(new LatLng(22.5562, 114.0547)));

        // The south end is the destination (22.5275) and the north end the pass-by point
        // (22.5562); the start at 22.5431 lies between them.
        overlay.zoomToSpan();
        // the span reaches from 22.5275 to 22.5562 and is centred between them
        assertEquals((22.5275 + 22.5562) / 2, map.getCameraPosition().target.latitude, 1e-6);

        // Removing the overlay clears both its markers and its polylines from the map.
        overlay.removeFromMap();
        assertTrue(map.getMapScreenMarkers().isEmpty());
        assertTrue(map.getPolylines().isEmpty());
    }

    /**
     * Logs in to CarPreferences and as d_10001 in StandInService, then opens a one-to-one chat
     * with c_203 passed as the chatInfo extra; the tests using it read that same pair's messages.
     */
    private static MessageActivity openChat() {
        logIn();
        StandInService.login("d_10001");
        ChatInfo chat = new ChatInfo();
        chat.setType(TIMConversationType.C2C);
        chat.setId("c_203");
        chat.setChatName("羊城同城配送");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MessageActivity.class).putExtra("chatInfo", chat);
        return Robolectric.buildActivity(MessageActivity.class, intent).setup().get();
    }

    /**
     * Waiting on the first row's title instead of a row count tells a new search's results apart
     * from the list shown before it.
     */
    private static RecyclerView waitForPlaces(SendLocationActivity picker, final String first) {
        final RecyclerView rv = picker.findViewById(R.id.send_location_rv);
        waitFor("places from " + first, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return rv.getAdapter().getItemCount() > 0 && first.equals(text(row(rv, 0), R.id.item_send_location_title));
            }
        });
        return rv;
    }

    /**
     * Lays the list out at 1080 x 20000 first, because findViewHolderForAdapterPosition only
     * returns holders for rows that have been laid out.
     */
    static View row(RecyclerView rv, int i) {
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 20000);
        return rv.findViewHolderForAdapterPosition(i).itemView;
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** The location bubble of the chat showing text, once the chat shows it. */
    private static View bubble(MessageActivity chat, final String text) {
        // Reads the message list out of the chat layout that the lookup below lays out on each
        // check.
        final RecyclerView messages = ((ChatLayout) chat.findViewById(R.id.message_chat_layout)).getMessageLayout();
        final View[] found = new View[1];
        waitFor("the bubble " + text, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // An empty list has no last row to look at, so the check stops here.
                if (messages.getAdapter().getItemCount() == 0) {
                    return false;
                }
                // Only the newest message is checked, so an older bubble with the same text does
                // not count.
                View last = row(messages, messages.getAdapter().getItemCount() - 1);
                View tv = last.findViewById(R.id.custom_message_location_text);
                // Keeps the text view's parent only when the text matches; otherwise null, so the
                // wait goes on.
                found[0] = tv == null || !text.equals(((TextView) tv).getText().toString()) ? null : (View) tv.getParent();
                return found[0] != null;
            }
        });
        return found[0];
    }

    @Test
    public void chatLocationActionSendsThePickedPlace() {
        MessageActivity chat = openChat();
        ChatLayout layout = chat.findViewById(R.id.message_chat_layout);
        // The more button shows the extra actions, where the 位置 action is clicked next.
        layout.getInputLayout().getMoreButton().performClick();
        clickText(layout.getInputLayout(), "位置");
        // The picker was started for a result, so the test builds it itself from the recorded
        // intent.
        ShadowActivity.IntentForResult asked = shadowOf(chat).getNextStartedActivityForResult();
        assertEquals(SendLocationActivity.class.getName(), asked.intent.getComponent().getClassName());
        SendLocationActivity picker = Robolectric.buildActivity(SendLocationActivity.class, asked.intent).setup().get();
        // The picker first lists places around the position before any keyword.
        waitForPlaces(picker, "市民中心地下停车场");

        ((EditText) picker.findViewById(R.id.send_location_et)).setText("麦当劳");
        // The keyword search narrows the list to a single place.
        RecyclerView rv = waitForPlaces(picker, "麦当劳(会展中心店)");
        assertEquals(1, rv.getAdapter().getItemCount());
        click(picker, R.id.send_location_btn);
        // Sending from the picker finishes it.
        assertTrue(picker.isFinishing());

        // Hands the picker's result code and intent back to the chat as if the picker had
        // returned.
        shadowOf(chat).receiveResult(asked.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        View sent = bubble(chat, "麦当劳(会展中心店)");
        assertEquals("福华三路111号会展中心一楼", text(sent, R.id.custom_message_location_dese));
        // The newest message between c_203 and d_10001 is the one just sent.
        List<TIMMessage> received = StandInService.messages("c_203", "d_10001");
        // The custom element's bytes are parsed as a JSON object.
        JSONObject json = JSONObject.parseObject(new String(((TIMCustomElem) received.get(received.size() - 1).getElement(0)).getData()));
        assertEquals("location", json.getString("type"));
        // The version is compared as the string "4".
        assertEquals("4", json.getString("version"));
        assertEquals(22.535, json.getDoubleValue("latitude"), 1e-9);
        assertEquals(114.057, json.getDoubleValue("longitude"), 1e-9);
    }

    @Test
    public void pickerListsDistancesAndTappedPlaceIsSentWithoutANewSearch() {
        // An intent with no extras, so the picker runs with no chat behind it.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SendLocationActivity.class);
        SendLocationActivity picker = Robolectric.buildActivity(SendLocationActivity.class, intent).setup().get();
        RecyclerView rv = waitForPlaces(picker, "市民中心地下停车场");
        // 67 m, 102 m from the set location
        assertEquals("100m内", text(row(rv, 0), R.id.item_send_location_km));
        assertEquals("深圳市福田区福中三路2012号", text(row(rv, 0), R.id.item_send_location_des));
        assertEquals("102m", text(row(rv, 1), R.id.item_send_location_km));
        // The first row is marked as chosen from the start.
        assertEquals(View.VISIBLE, row(rv, 0).findViewById(R.id.item_send_location_img).getVisibility());

        ((EditText) picker.findViewById(R.id.send_location_et)).setText("加油");
        // Typing a keyword replaces the nearby list with search results.
        rv = waitForPlaces(picker, "中国石化(新洲路加油站)");
        // The first result is 1.29 km away, so it is shown in kilometres.
        assertEquals("1.29km", text(row(rv, 0), R.id.item_send_location_km));

        // Taps the third row's layout.
        row(rv, 2).findViewById(R.id.item_send_location_layout).performClick();
        AMap map = map(picker, R.id.send_location_mapview);
        // The camera moves to the tapped place at 22.5275, 114.06.
        assertEquals(new LatLng(22.5275, 114.06), map.getCameraPosition().target);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // After idling the list still starts with the same result, so the tap did not start a new
        // search.
        rv = waitForPlaces(picker, "中国石化(新洲路加油站)");
        assertEquals(View.GONE, row(rv, 0).findViewById(R.id.item_send_location_img).getVisibility());
        // The chosen mark moves from the first row to the tapped third row.
        assertEquals(View.VISIBLE, row(rv, 2).findViewById(R.id.item_send_location_img).getVisibility());

        click(picker, R.id.send_location_btn);
        // The result code 10022 is the same one the chat test in MessagesTest hands back for a
        // picked place.
        assertEquals(10022, shadowOf(picker).getResultCode());
        Intent result = shadowOf(picker).getResultIntent();
        // The desc and address extras carry the tapped place's name and address.
        assertEquals("中国石化(滨河大道加油站)", result.getStringExtra("desc"));
        assertEquals("滨河大道", result.getStringExtra("address"));
        assertEquals(22.5275, result.getDoubleExtra("lat", 0), 1e-9);
    }

    @Test
    public void pickerWithoutAFixSaysSoAndStillSearchesByKeyword() {
        System.setProperty("amap.lat", "");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SendLocationActivity.class);
        SendLocationActivity picker = Robolectric.buildActivity(SendLocationActivity.class, intent).setup().get();
        // The condition holds once the latest toast is the failure text 获取位置信息失败.
        waitFor("the failure toast", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "获取位置信息失败".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        ((EditText) picker.findViewById(R.id.send_location_et)).setText("医院");
        RecyclerView rv = waitForPlaces(picker, "北京大学深圳医院");
        // The keyword search still returns three hospitals.
        assertEquals(3, rv.getAdapter().getItemCount());
        // With no position to measure from, the distance shows --km.
        assertEquals("--km", text(row(rv, 0), R.id.item_send_location_km));
    }

    @Test
    public void receivedLocationOpensOnTheMapAndAbsentMapAppsAreSaid() {
        // Builds the same JSON shape as a sent location: type, text, desc, latitude, longitude and
        // version.
        JSONObject location = new JSONObject();
        location.put("type", "location");
        location.put("text", "华南物流园A&B区");
        location.put("desc", "新洲路88号");
        location.put("latitude", 22.54);
        location.put("longitude", 114.046);
        location.put("version", "4");
        TIMCustomElem elem = new TIMCustomElem();
        elem.setData(location.toString().getBytes());
        TIMMessage message = new TIMMessage();
        message.addElement(elem);
        // Delivered before the chat opens, so the message is already in the chat's history when it
        // loads.
        StandInService.deliver("c_203", "d_10001", message);
        MessageActivity chat = openChat();
        // Clicking the bubble opens the location screen.
        bubble(chat, "华南物流园A&B区").performClick();

        LocationActivity place = nextActivity(LocationActivity.class);
        assertEquals("华南物流园A&B区", text(place.findViewById(android.R.id.content), R.id.location_title));
        assertEquals("新洲路88号", text(place.findViewById(android.R.id.content), R.id.location_desc));
        AMap map = map(place, R.id.location_mapview);
        // Both the marker and the camera sit on the payload's coordinates.
        assertEquals(new LatLng(22.54, 114.046), map.getMapScreenMarkers().get(0).getPosition());
        assertEquals(new LatLng(22.54, 114.046), map.getCameraPosition().target);

        // The location button opens a dialog listing map apps.
        click(place, R.id.location_btn);
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "高德地图");
        // With no matching package installed the app shows a toast and starts nothing.
        assertEquals("尚未安装高德地图", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        // Installing a package with this name in the shadow package manager makes the app treat
        // that map app as present.
        PackageInfo tencent = new PackageInfo();
        tencent.packageName = "com.tencent.map";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(tencent);
        click(place, R.id.location_btn);
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "腾讯地图");
        Intent navi = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The intent targets that package, passing the destination name as to and its coordinates
        // as "lat,lng" in tocoord.
        assertEquals("com.tencent.map", navi.getPackage());
        assertEquals("华南物流园A&B区", navi.getData().getQueryParameter("to"));
        assertEquals("22.54,114.046", navi.getData().getQueryParameter("tocoord"));
        // No fromcoord is passed.
        assertNull(navi.getData().getQueryParameter("fromcoord"));
    }

    @Test
    public void gaodeRouteCarriesStartAndDestinationIntact() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The names hold #, a space and &, which break a URI query unless encoded;
        // getQueryParameter decodes, so equal values show they were encoded and decoded intact.
        MapUtil.openGaoDeNavi(activity, 23.125, 113.269, "北京路#1号", 23.096, 113.324, "新港中路 397号&仓");
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.autonavi.minimap", intent.getPackage());
        Uri uri = intent.getData();
        assertEquals("amapuri", uri.getScheme());
        assertEquals("北京路#1号", uri.getQueryParameter("sname"));
        assertEquals("23.125", uri.getQueryParameter("slat"));
        assertEquals("113.324", uri.getQueryParameter("dlon"));
        assertEquals("新港中路 397号&仓", uri.getQueryParameter("dname"));
        // sourceApplication carries the caller's own package name.
        assertEquals(activity.getPackageName(), uri.getQueryParameter("sourceApplication"));
    }

    @Test
    public void contactUsShowsTheOfficeMarkerOnAFixedMap() {
        logIn();
        SetActivity set = Robolectric.buildActivity(SetActivity.class).setup().get();
        click(set, R.id.set_contact_us);
        ContactActivity contact = nextActivity(ContactActivity.class);
        AMap map = map(contact, R.id.contact_map);
        // The office marker's fixed coordinates.
        LatLng office = new LatLng(30.634136416641923, 103.97611543536188);
        assertEquals(1, map.getMapScreenMarkers().size());
        assertEquals(office, map.getMapScreenMarkers().get(0).getPosition());
        assertEquals(office, map.getCameraPosition().target);
        // The camera stays on the office at zoom 17.
        assertEquals(17f, map.getCameraPosition().zoom, 0);
        // Scroll gestures are turned off, so the map cannot be moved away from the office.
        assertFalse(map.getUiSettings().isScrollGesturesEnabled());
    }
}
