/*
 * Lets the user pick a place on a map and return it to the caller. A one-shot location fix centres
 * the map and triggers a reverse geocode, whose nearby POIs fill the list below. Typing a keyword
 * runs a POI keyword search instead. Dragging the map re-runs the reverse geocode once the first
 * result has arrived. Every result set replaces pois and rebuilds selectType, a parallel JSON
 * array that marks one entry as selected. Tapping a list item recentres the map and moves that
 * mark. The confirm button returns the marked POI with result code 10022.
 */
package com.torlaVio.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.CustomMapStyleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.cydavel.core.util.PyUtils;
import com.cydavel.core.util.system.ToastUtil;
import com.torlaVio.R;
import com.torlaVio.adapter.SendLocationAdapter;
import com.torlaVio.base.BaseActivity;

import java.util.List;

/**
 * description:填写地址搜索
 */

public class SendLocationActivity extends BaseActivity implements View.OnClickListener, AMap.OnCameraChangeListener, AMapLocationListener, TextWatcher, PoiSearch.OnPoiSearchListener,SendLocationAdapter.OnSendLocationAdapter {
    private MapView mMapView = null;
    private View send_location_state_bar;
    private AutoCompleteTextView send_location_et;
    private RecyclerView send_location_rv;
    private SendLocationAdapter adapter;
    private AMap aMap;
    /**
     * Current result list. Its indexes match selectType entry for entry, and sendLocation relies
     * on that.
     */
    private List<PoiItem> pois;
    private AMapLocation aMapLocation;
    private AMapLocationClient mapLocationClient = null;
    private AMapLocationClientOption option = null;
    /**
     * Stays false until the first reverse geocode callback returns, so camera moves before then do
     * not start a nearby search.
     */
    private boolean isSearch = false;
    private JSONArray selectType;
    /**
     * Set by clickItem so that the camera-finish callback after the programmatic move is skipped
     * once, keeping the list from being replaced by a new nearby search.
     */
    private boolean isSelect = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.actiivty_send_location);
        mMapView = (MapView) findViewById(R.id.send_location_mapview);
        mMapView.onCreate(savedInstanceState);// 此方法必须调用
        initMapView();
        initView();
        initLocation();
    }

    /**
     * Asks for a single low-power, network-first fix that includes address data. The result
     * arrives in onLocationChanged.
     */
    private void initLocation() {
        mapLocationClient = new AMapLocationClient(context);
        option = new AMapLocationClientOption();
        /**
         * 设置定位模式
         * AMapLocationMode.Battery_Saving   低功耗模式
         * AMapLocationMode.Device_Sensors  仅设备模式
         * AMapLocationMode.Hight_Accuracy  高精度模式
         */
        option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Battery_Saving);
        // 设置是否优先使用GPS定位
        option.setGpsFirst(false);
        // 设置为true表示只定位一次
        option.setOnceLocation(true);
        // 网络请求超时时间 单位毫秒
        option.setHttpTimeOut(30000);
        // 定位间隔 单位毫秒
        option.setInterval(2000);
        // 设置是否需要返回地址信息
        option.setNeedAddress(true);
        mapLocationClient.setLocationOption(option);
        mapLocationClient.setLocationListener(this);
        mapLocationClient.startLocation();
    }

    private void initView() {
        send_location_state_bar = findViewById(R.id.send_location_state_bar);
        ViewGroup.LayoutParams layoutParams = send_location_state_bar.getLayoutParams();
        // Sizes the placeholder view to the status bar height, so the content sits below the
        // status bar.
        layoutParams.height = PyUtils.getStatusBarHeight(context);
        send_location_state_bar.setLayoutParams(layoutParams);
        findViewById(R.id.send_location_return).setOnClickListener(this);
        findViewById(R.id.send_location_btn).setOnClickListener(this);
        send_location_et = (AutoCompleteTextView) findViewById(R.id.send_location_et);
        send_location_et.setFilters(new InputFilter[]{inputFilter});
        send_location_et.addTextChangedListener(this);
        send_location_rv = (RecyclerView) findViewById(R.id.send_location_rv);
        send_location_rv.setLayoutManager(new LinearLayoutManager(context));
        // pois is still null here. The list receives its data later through setDatas, once a
        // search returns.
        adapter = new SendLocationAdapter(pois,context);
        adapter.setOnSendLocationAdapter(this);
        send_location_rv.setAdapter(adapter);
    }

    private void initMapView() {
        aMap = mMapView.getMap();
        // Sets the initial zoom to 17 and hides the zoom buttons. moveMap later zooms to 16 on
        // every recentre.
        aMap.moveCamera(CameraUpdateFactory.zoomTo(17));
        aMap.getUiSettings().setZoomControlsEnabled(false);
        aMap.setOnCameraChangeListener(this);
        CustomMapStyleOptions customMapStyleOptions = new CustomMapStyleOptions();
        // Applies the custom map style from buffer1 and buffer2.
        customMapStyleOptions.setStyleData(buffer1);
        customMapStyleOptions.setStyleExtraData(buffer2);
        aMap.setCustomMapStyle(customMapStyleOptions);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.send_location_return:
                finish();
                break;
            case R.id.send_location_btn:
                sendLocation();
                break;
            default:
                break;
        }
    }

    /**
     * Finds the first selectType entry whose isSelect is true and returns the POI at that same
     * index. Without results or a selection, it does nothing.
     */
    private void sendLocation(){
        if(selectType == null){
            return;
        }
        // For example, if the selectType flags are false, true, false, then i becomes 1 and
        // pois.get(1) is sent back.
        int i = -1;
        for(int j = 0, size = selectType.size();j < size;j++){
            if(selectType.getJSONObject(j).getBoolean("isSelect")){
                i = j;
                break;
            }
        }
        if(i == -1){
            return;
        }
        Intent intent = new Intent();
        intent.putExtra("lat",pois.get(i).getLatLonPoint().getLatitude());
        intent.putExtra("lng",pois.get(i).getLatLonPoint().getLongitude());
        intent.putExtra("desc", pois.get(i).getTitle());
        intent.putExtra("address", pois.get(i).getSnippet());
        // The caller receives lat, lng, desc (the POI title) and address (the POI snippet) under
        // result code 10022.
        setResult(10022,intent);
        finish();
    }

    @Override
    public void onCameraChangeFinish(CameraPosition cameraPosition) {
        if(isSelect){
            isSelect = false;
            return;
        }
        if (isSearch) {
            scopeSearch(cameraPosition.target);
        }
    }

    @Override
    public void onCameraChange(CameraPosition cameraPosition) {

    }

    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        if (aMapLocation != null) {
            // An error code of 0 counts as success. Any other code only shows a failure toast and
            // leaves aMapLocation unchanged.
            if (aMapLocation.getErrorCode() == 0) {
                // 定位成功回调信息，设置相关消息
                this.aMapLocation = aMapLocation;
                // Keeping the fix lets doSearchQuery pass its city code and lets setDatas receive
                // the user's coordinates.
                moveMap(aMapLocation.getLatitude(), aMapLocation.getLongitude(), true);
            } else {
                ToastUtil.showToast(context, "获取位置信息失败");
            }
        }
    }

    /**
     * Centres the map on the point at zoom 16. Only when isScope is true does it also run a
     * reverse geocode there, which clickItem avoids by passing false.
     */
    public void moveMap(double lat, double lng, boolean isScope) {
        LatLng last = new LatLng(lat, lng);
        aMap.moveCamera(CameraUpdateFactory.changeLatLng(last));
        aMap.moveCamera(CameraUpdateFactory.zoomTo(16));
        if (isScope) {
            scopeSearch(last);
        }
    }

    /**
     * Starts an asynchronous reverse geocode with a radius of 1000 around the point. Its callback
     * turns the returned POIs into the list data.
     */
    private void scopeSearch(LatLng latLng) {
        LatLonPoint point = new LatLonPoint(latLng.latitude,latLng.longitude);
        GeocodeSearch geocoderSearch = new GeocodeSearch(context);
        final RegeocodeQuery query = new RegeocodeQuery(point, 1000,
                GeocodeSearch.AMAP);
        geocoderSearch.setOnGeocodeSearchListener(new GeocodeSearch.OnGeocodeSearchListener() {
            @Override
            public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
                // isSearch is set even when the result code is not 1000, so later map drags start
                // searches after any first response.
                isSearch = true;
                if (1000 == rCode) {
                    RegeocodeAddress regeocodeAddress = result.getRegeocodeAddress();
                    pois = regeocodeAddress.getPois();
                    // Marks the first POI as selected, so the confirm button works without a tap.
                    // An empty result gives an empty selectType, and sendLocation then returns
                    // nothing.
                    selectType = new JSONArray();
                    for (int i = 0; i < pois.size(); i++) {
                        JSONObject json = new JSONObject();
                        if (i == 0) {
                            json.put("isSelect", true);
                        } else {
                            json.put("isSelect", false);
                        }
                        selectType.add(json);
                    }
                    if (aMapLocation == null) {
                        adapter.setDatas(pois, selectType, null);
                    } else {
                        // The adapter receives the user's fix when one exists, and null otherwise.
                        adapter.setDatas(pois, selectType, new LatLng(aMapLocation.getLatitude(), aMapLocation.getLongitude()));
                    }
                }
            }

            @Override
            public void onGeocodeSearched(GeocodeResult result, int rCode) {
                // isSearch is set in this callback too, and the result code is only logged.
                isSearch = true;
                Log.e(TAG,"...搜索失败..." + rCode);
            }
        });
        geocoderSearch.getFromLocationAsyn(query);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Clearing the field starts no search, and the last list stays on screen.
        if (s.length() <= 0) {
            return;
        }
        // Every text change starts a new asynchronous POI search. Whichever response arrives last
        // decides what is shown.
        doSearchQuery(s.toString());
    }

    /**
     * 搜索位置
     */
    private void doSearchQuery(String key) {
        // 尚未定位成功时不限定城市
        String cityCode = aMapLocation == null ? "" : aMapLocation.getCityCode();
        // Searches the whole country, because city limiting is off, and sorts by distance. It asks
        // for the first page of up to 100 POIs.
        PoiSearch.Query query = new PoiSearch.Query(key, "", cityCode);
        query.setCityLimit(false);
        query.setDistanceSort(true);
        query.setPageSize(100);
        query.setPageNum(0);
        PoiSearch search = new PoiSearch(context, query);
        search.setOnPoiSearchListener(this);
        search.searchPOIAsyn();
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void onPoiSearched(PoiResult poiResult, int rCode) {
        // Only code 1000 replaces the list, with the first entry preselected. Other codes keep the
        // previous pois and selection.
        if (rCode == 1000) {
            pois = poiResult.getPois();
            selectType = new JSONArray();
            for (int i = 0; i < pois.size(); i++) {
                JSONObject json = new JSONObject();
                if (i == 0) {
                    json.put("isSelect", true);
                } else {
                    json.put("isSelect", false);
                }
                selectType.add(json);
            }
            if (aMapLocation == null) {
                adapter.setDatas(pois, selectType, null);
            } else {
                adapter.setDatas(pois, selectType, new LatLng(aMapLocation.getLatitude(), aMapLocation.getLongitude()));
            }
        }
    }

    @Override
    public void onPoiItemSearched(PoiItem poiItem, int i) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The location client stops with the screen, so no late fix reaches it.
        mapLocationClient.stopLocation();
        // The map view needs each lifecycle event forwarded to it, so it can manage its own
        // resources.
        mMapView.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mMapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mMapView.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mMapView.onSaveInstanceState(outState);
    }

    @Override
    public void clickItem(double lat,double lng,int position) {
        // isSelect must be set before moveMap, so the camera-finish callback from this move does
        // not start a new search.
        isSelect = true;
        moveMap(lat,lng,false);
        selectType = new JSONArray();
        // Rebuilds the flags so only the tapped position is true. For example, tapping position 2
        // of 4 gives false, false, true, false.
        for (int i = 0; i < pois.size(); i++) {
            JSONObject json = new JSONObject();
            if (position == i) {
                json.put("isSelect", true);
            } else {
                json.put("isSelect", false);
            }
            selectType.add(json);
        }
        if (aMapLocation == null) {
            adapter.setDatas(pois, selectType, null);
        } else {
            adapter.setDatas(pois, selectType, new LatLng(aMapLocation.getLatitude(), aMapLocation.getLongitude()));
        }
    }
}
