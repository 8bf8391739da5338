/*
 * Shows one point on an AMap view, with a marker and two text labels beneath it, and offers to
 * navigate there in an external map app. The point comes from the launching intent's lat, lng,
 * title and desc extras. onCreate must pass savedInstanceState to the MapView before initView
 * calls getMap. The lifecycle overrides forward onResume, onPause, onSaveInstanceState and
 * onDestroy so the map view follows the activity. The coordinates and title read once in initView
 * are shared with showBottomDialog, which passes them on as the destination.
 */
package com.torlaVio.view.activity;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CustomMapStyleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.cydavel.core.util.system.ToastUtil;
import com.cydavel.core.widget.NavigationBarView;
import com.torlaVio.R;
import com.torlaVio.base.BaseActivity;
import com.torlaVio.uitl.MapUtil;
import com.torlaVio.widget.BottomMenuDialog;

/**
 * 位置
 */

public class LocationActivity extends BaseActivity {

    /**
     * Assigned in onCreate; every lifecycle override dereferences it.
     */
    private MapView mMapView = null;

    private NavigationBarView location_bar;
    private TextView location_title;
    private TextView location_desc;

    private AMap aMap;
    private Marker marker;
    /**
     * Destination coordinates; a missing extra defaults to 0, which centers the map and marker at
     * latitude 0, longitude 0.
     */
    private double lat;
    private double lng;

    private String title;
    private String desc;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_location);
        mMapView = (MapView) findViewById(R.id.location_mapview);
        // The MapView needs its own onCreate call before initView asks it for the map.
        mMapView.onCreate(savedInstanceState);
        initView();
    }

    private void initView() {
        lat = getIntent().getDoubleExtra("lat", 0);
        lng = getIntent().getDoubleExtra("lng", 0);
        title = getIntent().getStringExtra("title");
        desc = getIntent().getStringExtra("desc");

        location_bar = (NavigationBarView) findViewById(R.id.location_bar);
        location_bar.setTitle("位置信息");
        location_bar.setClickCallback(new NavigationBarView.ClickCallback() {
            @Override
            public void onBackClick() {
                finish();
            }

            @Override
            public void onRightClick() {

            }
        });

        //初始化amap
        aMap = mMapView.getMap();
        // The later zoomTo(16) after centering replaces this, so the view ends at level 16.
        aMap.moveCamera(CameraUpdateFactory.zoomTo(17));//17级
        aMap.getUiSettings().setZoomControlsEnabled(false);//隐藏缩放按钮
        //加载自定义地图样式
        CustomMapStyleOptions options = new CustomMapStyleOptions();
        // Style data and extra data come from buffer1 and buffer2 and take effect together through
        // setCustomMapStyle.
        options.setStyleData(buffer1);
        options.setStyleExtraData(buffer2);
        aMap.setCustomMapStyle(options);

        //设置中心点
        LatLng latLng = new LatLng(lat, lng);
        aMap.moveCamera(CameraUpdateFactory.changeLatLng(latLng));
        aMap.moveCamera(CameraUpdateFactory.zoomTo(16));

        // Removes any earlier marker before a new one is added; on the single run from onCreate,
        // marker is still null.
        if (marker != null) {
            marker.destroy();
        }

        // The marker is draggable, but no drag listener updates lat and lng, so navigation always
        // targets the original point.
        marker = aMap.addMarker(new MarkerOptions()
                .position(latLng)
                .icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.img_marker)))
                .draggable(true));

        location_title = (TextView) findViewById(R.id.location_title);
        location_desc = (TextView) findViewById(R.id.location_desc);
        //赋值
        location_title.setText(title);
        location_desc.setText(desc);

        //跳转路线
        findViewById(R.id.location_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showBottomDialog();
            }
        });
    }

    /***
     *地图
     */
    private void showBottomDialog() {
        // Builds a three-item bottom menu. Each map item checks that its app is installed and
        // shows a toast if it is not. The cancel item has no listener. Both map items read the
        // lat, lng and title fields set in initView.
        new BottomMenuDialog.BottomMenuBuilder()
                .addItem("高德地图", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (MapUtil.isGdMapInstalled()) {
                            // The start arguments are fixed at 0, 0 and null; only the destination
                            // comes from this activity.
                            MapUtil.openGaoDeNavi(context, 0, 0, null, lat, lng, title);
                        } else {
                            ToastUtil.showToast(context, "尚未安装高德地图");
                        }
                    }
                })
                .addItem("腾讯地图", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (MapUtil.isTencentMapInstalled()) {
                            MapUtil.openTencentMap(context, 0, 0, null, lat, lng, title);
                        } else {
                            ToastUtil.showToast(context, "尚未安装腾讯地图");
                        }
                    }
                })
                .addItem("取消", null)
                .build()
                .show(getSupportFragmentManager());
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the map view's resources together with the activity.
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
