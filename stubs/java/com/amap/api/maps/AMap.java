// Stand-in for the AMap map SDK's AMap, written for this project: the map behind a MapView. It keeps
// the camera, the markers and the lines added to it, and the device position; the MapView draws the
// markers and lines where the camera puts them (Web Mercator, 256-pixel tiles).
//
// Camera: starts at 北京 (39.90923, 116.397428), zoom 10; zoom is kept within 3..20. Each moveCamera
// takes effect at once (getCameraPosition). The camera listener hears of it later on the main thread,
// once for all moves made before that (onCameraChange, then onCameraChangeFinish). A drag on the
// MapView moves the camera too: onCameraChange while dragging, onCameraChangeFinish after the finger
// lifts.
//
// My-location: setMyLocationEnabled(true) reads the stand-in device position (system properties
// amap.lat/amap.lng, see com.amap.api.services.core.AmapStandIn) once, later on the main thread: it
// moves the camera there unless the style is LOCATION_TYPE_SHOW, then calls the my-location
// listener. Without a position nothing is reported.
//
// Reading the map (for tests): getCameraPosition(), getMapScreenMarkers() (here: every marker on the
// map, shown or not, in the order added), getPolylines() (a stand-in extra: every line on the map),
// getMyLocation().
package com.amap.api.maps;

import android.graphics.PointF;
import android.location.Location;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.CustomMapStyleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.services.core.AmapStandIn;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class AMap {
    private static final float MIN_ZOOM = 3f;
    private static final float MAX_ZOOM = 20f;
    /** Width of the world in pixels at zoom 0 (256-pixel tiles). */
    private static final double TILE = 256;

    private final MapView view;
    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<>();
    private final List<Polyline> polylines = new ArrayList<>();
    private CameraPosition camera = new CameraPosition(new LatLng(39.90923, 116.397428), 10f, 0f, 0f);
    private OnCameraChangeListener cameraListener;
    private boolean cameraEventPending;
    private boolean dragging;
    private OnMyLocationChangeListener myLocationListener;
    private MyLocationStyle myLocationStyle;
    private boolean myLocationEnabled;
    private Location myLocation;
    private boolean destroyed;

    AMap(MapView view) {
        this.view = view;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public void moveCamera(CameraUpdate update) {
        LatLng target = camera.target;
        float zoom = camera.zoom;
        if (update.bounds != null) {
            LatLngBounds b = update.bounds;
            target = new LatLng((b.southwest.latitude + b.northeast.latitude) / 2,
                    (b.southwest.longitude + b.northeast.longitude) / 2);
            zoom = fitZoom(b, update.padding);
        }
        if (update.target != null) {
            target = update.target;
        }
        if (!Float.isNaN(update.zoom)) {
            zoom = update.zoom;
        }
        camera = new CameraPosition(target, Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom)), camera.tilt, camera.bearing);
        view.postInvalidate();
        scheduleCameraEvent();
    }

    /** The largest zoom at which bounds fit the view less padding on each side. */
    private float fitZoom(LatLngBounds b, int padding) {
        int w = view.getWidth() > 0 ? view.getWidth() : view.getResources().getDisplayMetrics().widthPixels;
        int h = view.getHeight() > 0 ? view.getHeight() : view.getResources().getDisplayMetrics().heightPixels;
        double lngSpan = (b.northeast.longitude - b.southwest.longitude) / 360;
        double latSpan = (mercatorY(b.northeast.latitude) - mercatorY(b.southwest.latitude)) / (2 * Math.PI);
        double zoom = MAX_ZOOM;
        if (lngSpan > 0) {
            zoom = Math.min(zoom, log2(Math.max(1, w - 2 * padding) / TILE / lngSpan));
        }
        if (latSpan > 0) {
            zoom = Math.min(zoom, log2(Math.max(1, h - 2 * padding) / TILE / latSpan));
        }
        return (float) zoom;
    }

    /** Where point shows on the view under the current camera, in pixels from its top left. */
    PointF toScreen(LatLng point) {
        double scale = TILE * Math.pow(2, camera.zoom);
        return new PointF((float) (view.getWidth() / 2.0 + (point.longitude - camera.target.longitude) / 360 * scale),
                (float) (view.getHeight() / 2.0 + (mercatorY(camera.target.latitude) - mercatorY(point.latitude)) / (2 * Math.PI) * scale));
    }

    private static double mercatorY(double latitude) {
        double phi = Math.toRadians(Math.max(-85, Math.min(85, latitude)));
        return Math.log(Math.tan(Math.PI / 4 + phi / 2));
    }

    private static double log2(double x) {
        return Math.log(x) / Math.log(2);
    }

    /** A drag of the MapView by dx, dy pixels: the map follows the finger. */
    void dragBy(float dx, float dy) {
        double degreesPerPixel = 360 / (TILE * Math.pow(2, camera.zoom));
        double lat = camera.target.latitude + dy * degreesPerPixel * Math.cos(Math.toRadians(camera.target.latitude));
        double lng = camera.target.longitude - dx * degreesPerPixel;
        camera = new CameraPosition(new LatLng(Math.max(-85, Math.min(85, lat)), lng), camera.zoom, camera.tilt, camera.bearing);
        dragging = true;
        if (cameraListener != null && !destroyed) {
            cameraListener.onCameraChange(camera);
        }
    }

    void dragEnd() {
        if (dragging) {
            dragging = false;
            scheduleCameraEvent();
        }
    }

    private void scheduleCameraEvent() {
        if (cameraEventPending) {
            return;
        }
        cameraEventPending = true;
        AmapStandIn.post(new Runnable() {
            @Override
            public void run() {
                cameraEventPending = false;
                if (cameraListener != null && !destroyed) {
                    cameraListener.onCameraChange(camera);
                    cameraListener.onCameraChangeFinish(camera);
                }
            }
        });
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        cameraListener = listener;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        markers.add(marker);
        view.postInvalidate();
        return marker;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(options);
        polylines.add(polyline);
        view.postInvalidate();
        return polyline;
    }

    /** Every marker on the map (not removed), in the order added. */
    public List<Marker> getMapScreenMarkers() {
        for (Iterator<Marker> it = markers.iterator(); it.hasNext(); ) {
            if (it.next().isRemoved()) {
                it.remove();
            }
        }
        return new ArrayList<>(markers);
    }

    /** Stand-in extra: every line on the map (not removed), in the order added. */
    public List<Polyline> getPolylines() {
        for (Iterator<Polyline> it = polylines.iterator(); it.hasNext(); ) {
            if (it.next().isRemoved()) {
                it.remove();
            }
        }
        return new ArrayList<>(polylines);
    }

    /** Accepted and ignored: the stand-in draws no map. */
    public void setCustomMapStyle(CustomMapStyleOptions options) {
    }

    public void setOnMyLocationChangeListener(OnMyLocationChangeListener listener) {
        myLocationListener = listener;
    }

    public void setMyLocationStyle(MyLocationStyle style) {
        myLocationStyle = style;
    }

    public void setMyLocationEnabled(boolean enabled) {
        boolean start = enabled && !myLocationEnabled;
        myLocationEnabled = enabled;
        if (start) {
            AmapStandIn.post(new Runnable() {
                @Override
                public void run() {
                    locate();
                }
            });
        }
    }

    private void locate() {
        double[] position = AmapStandIn.devicePosition();
        if (!myLocationEnabled || destroyed || position == null) {
            return;
        }
        Location location = new Location("lbs");
        location.setLatitude(position[0]);
        location.setLongitude(position[1]);
        location.setTime(System.currentTimeMillis());
        myLocation = location;
        if (myLocationStyle == null || myLocationStyle.getMyLocationType() != MyLocationStyle.LOCATION_TYPE_SHOW) {
            moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(position[0], position[1])));
        }
        if (myLocationListener != null) {
            myLocationListener.onMyLocationChange(location);
        }
    }

    /** The last device position reported, or null. */
    public Location getMyLocation() {
        return myLocation;
    }

    /** MapView.onDestroy: no more callbacks. */
    void destroy() {
        destroyed = true;
    }

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);

        void onCameraChangeFinish(CameraPosition position);
    }

    public interface OnMyLocationChangeListener {
        void onMyLocationChange(Location location);
    }
}
