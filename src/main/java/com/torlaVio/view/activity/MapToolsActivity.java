/*
 * Searches for points of interest that match the title extra within 3 km of the device's location,
 * and marks each one on an AMap view. onCreate shows a loader and enables my-location. AMap then
 * calls onMyLocationChange with a fix, and that method starts an asynchronous POI search with this
 * activity as the listener. onPoiSearched plots the results and hides the loader. The same title
 * string serves as both the navigation bar heading and the search keyword. The lifecycle overrides
 * forward to the MapView.
 */
package com.torlaVio.view.activity;

import android.graphics.BitmapFactory;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.cydavel.core.widget.NavigationBarView;
import com.cydavel.core.widget.loader.Loader;
import com.torlaVio.R;
import com.torlaVio.base.BaseActivity;

import java.util.ArrayList;

/**
 * 地图工具
 */

public class MapToolsActivity extends BaseActivity implements PoiSearch.OnPoiSearchListener, AMap.OnMyLocationChangeListener {

    /**
     * Set in initMapView, which onCreate always calls, before any lifecycle forwarder can run.
     */
    private MapView mMapView = null;

    private NavigationBarView map_tools_bar;

    /**
     * Bar heading and POI keyword at once; a null extra goes into the Query unchanged.
     */
    private String title;
    private AMap aMap;
    private MyLocationStyle myLocationStyle;
    private PoiSearch.Query query;
    private PoiSearch poiSearch;

    private double lat;
    private double lng;
    /**
     * Results of the most recent search; each onPoiSearched call replaces it.
     */
    private ArrayList<PoiItem> poiItems;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map_tools);

        // Only onPoiSearched and onPoiItemSearched stop this loader, so it covers both the wait
        // for a location fix and the search itself.
        Loader.showLoading(context, getApplication());
        // title is read here, before location is enabled, because onMyLocationChange later uses it
        // as the search keyword.
        initView();
        initMapView(savedInstanceState);
    }

    private void initView() {
        title = getIntent().getStringExtra("title");
        //初始化导航栏
        map_tools_bar = (NavigationBarView) findViewById(R.id.map_tools_bar);
        map_tools_bar.setTitle(title);
        map_tools_bar.setClickCallback(new NavigationBarView.ClickCallback() {
            @Override
            public void onBackClick() {
                finish();
            }

            @Override
            public void onRightClick() {

            }
        });

    }

    /****
     * 初始化地图
     * @param savedInstanceState
     */
    private void initMapView(Bundle savedInstanceState) {
        mMapView = (MapView) findViewById(R.id.map_tools_map);
        mMapView.onCreate(savedInstanceState);
        // aMap is still null on this first call from onCreate, so it is always fetched here.
        if (aMap == null) {
            aMap = mMapView.getMap();
        }
        //设置地图缩放等级
        aMap.moveCamera(CameraUpdateFactory.zoomTo(16));
        //隐藏地图缩放按钮
        aMap.getUiSettings().setZoomControlsEnabled(false);
        //定位
        aMap.setOnMyLocationChangeListener(this);
        myLocationStyle = new MyLocationStyle();
        myLocationStyle.myLocationIcon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.gps_point)));
        // LOCATION_TYPE_LOCATE locates once and moves the camera to the fix, drawn with the
        // gps_point icon.
        myLocationStyle.myLocationType(MyLocationStyle.LOCATION_TYPE_LOCATE);
        aMap.setMyLocationStyle(myLocationStyle);
        aMap.setMyLocationEnabled(true);
    }

    @Override
    public void onMyLocationChange(Location location) {
        lat = location.getLatitude();
        lng = location.getLongitude();
        //搜索
        query = new PoiSearch.Query(title, "", "");
        // Only page 1 of up to 20 items is requested, so one search adds at most 20 markers.
        query.setPageSize(20);
        query.setPageNum(1);
        poiSearch = new PoiSearch(context, query);
        poiSearch.setOnPoiSearchListener(this);
        // Radius of 3000 metres around the fix just received.
        poiSearch.setBound(new PoiSearch.SearchBound(new LatLonPoint(lat, lng), 3000));
        // Every location change builds a new Query and PoiSearch and starts another search.
        poiSearch.searchPOIAsyn();
    }

    @Override
    public void onPoiSearched(PoiResult poiResult, int rCode) {
        // A failed search (code other than 1000) hands over no result: only the loader is stopped.
        if (rCode != 1000) {
            Loader.stopLoading();
            return;
        }
        poiItems = poiResult.getPois();
        for (int j = 0; j < poiItems.size(); j++) {
            PoiItem poiItem = poiItems.get(j);
            LatLng latLng = new LatLng(poiItem.getLatLonPoint().getLatitude(), poiItem.getLatLonPoint().getLongitude());
            MarkerOptions markerOptions = new MarkerOptions();
            markerOptions.position(latLng);
            markerOptions.title(poiItem.getTitle()).snippet(poiItem.getSnippet());
            markerOptions.draggable(false);
            markerOptions.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.icon_location_marker)));
            Marker marker = aMap.addMarker(markerOptions);
            // Only the first result opens its info window, which shows that POI's title and
            // snippet.
            if (j == 0) {
                marker.showInfoWindow();
            }
        }
        Loader.stopLoading();
    }

    @Override
    public void onPoiItemSearched(PoiItem poiItem, int i) {
        // Only dismisses the loader; no marker is added for a single-item result.
        Loader.stopLoading();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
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
}
