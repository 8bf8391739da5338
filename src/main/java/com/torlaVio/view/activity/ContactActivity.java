/*
 * Shows a contact screen with a fixed map centred on one marked location. The map view must
 * receive the host activity's lifecycle calls, so onCreate, onResume, onPause, onSaveInstanceState
 * and onDestroy are each forwarded to it. Setup in initMap depends on the view having been looked
 * up first.
 */
package com.torlaVio.view.activity;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.cydavel.core.widget.NavigationBarView;
import com.torlaVio.R;
import com.torlaVio.base.BaseActivity;

public class ContactActivity extends BaseActivity {

    private NavigationBarView contact_bar;

    private MapView mMapView;
    private AMap aMap;
    private Marker marker;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact);
        // Looked up before initMap runs, since initMap calls into this view right away.
        mMapView = (MapView)findViewById(R.id.contact_map);
        initView();
        initMap(savedInstanceState);
    }

    private void initView(){
        contact_bar = (NavigationBarView)findViewById(R.id.contact_bar);
        contact_bar.getTitleView().setText("联系我们");
        contact_bar.setClickCallback(new NavigationBarView.ClickCallback() {
            @Override
            public void onBackClick() {
                finish();
            }

            @Override
            public void onRightClick() {

            }
        });
    }

    private void initMap(Bundle savedInstanceState){
        // Has to come before getMap below; the saved bundle lets the map restore its own state
        // after recreation.
        mMapView.onCreate(savedInstanceState);
        if (aMap == null) {
            aMap = mMapView.getMap();
        }
        // Zoom is set first and the later changeLatLng only moves the centre, so the map ends at
        // level 17 over the marker.
        aMap.moveCamera(CameraUpdateFactory.zoomTo(17));
        aMap.getUiSettings().setZoomControlsEnabled(false);
        // With all gestures off and the zoom buttons hidden, the view stays fixed on the marker.
        aMap.getUiSettings().setAllGesturesEnabled(false);
        // Removes any marker left from an earlier call so at most one is shown.
        if(marker != null){
            marker.destroy();
        }
        marker = aMap.addMarker(new MarkerOptions().position(new LatLng(30.634136416641923, 103.97611543536188)).icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.icon_location_marker))).draggable(true));
        aMap.moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(30.634136416641923, 103.97611543536188)));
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
