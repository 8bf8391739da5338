/*
 * Draws one planned driving path on an AMap. addToMap adds markers for the start, the end and each
 * via point, plus (unless turned off) the first point of each step. It also adds one polyline
 * through the start, every step point and the end. Both options are read only inside addToMap, so
 * set them before calling it. The markers and polyline are kept so removeFromMap can take them
 * off; zoomToSpan fits the camera to the start, end and step points.
 */
package com.torlaVio.uitl.overlay;

import android.content.Context;
import android.graphics.Color;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.DrivePath;
import com.amap.api.services.route.DriveStep;

import java.util.ArrayList;
import java.util.List;

/**
 * 驾车路线图层：起终点、途经点和各路段节点的标记，以及整条路线的折线
 */
public class DrivingRouteOverlay {

    /**
     * Steps alternate between these two colours by index; the start and end points use the first.
     */
    private static final int[] STEP_COLORS = {Color.parseColor("#537EDC"), Color.parseColor("#7D3DFF")};

    private final Context mContext;
    private final AMap mAMap;
    private final DrivePath drivePath;
    private final LatLng startPoint;
    private final LatLng endPoint;
    private final List<LatLonPoint> throughPointList;
    private final List<Marker> markers = new ArrayList<>();
    private Polyline polyline;
    private boolean nodeIconVisible = true;
    /**
     * Off by default, so the line uses one colour.
     */
    private boolean isColorfulline = false;

    public DrivingRouteOverlay(Context context, AMap amap, DrivePath path, LatLonPoint start, LatLonPoint end,
                               List<LatLonPoint> throughPointList) {
        this.mContext = context;
        this.mAMap = amap;
        this.drivePath = path;
        this.startPoint = toLatLng(start);
        this.endPoint = toLatLng(end);
        this.throughPointList = throughPointList;
    }

    public void setNodeIconVisibility(boolean visible) {
        this.nodeIconVisible = visible;
    }

    public void setIsColorfulline(boolean colorful) {
        this.isColorfulline = colorful;
    }

    public void addToMap() {
        // points and colors are parallel lists with one colour per point, as colorValues needs.
        List<LatLng> points = new ArrayList<>();
        List<Integer> colors = new ArrayList<>();
        points.add(startPoint);
        colors.add(STEP_COLORS[0]);
        List<DriveStep> steps = drivePath.getSteps();
        // Example: steps of 3 and 2 points give 7 points in total. Their colours are c0 (start),
        // c0 c0 c0 for step 0, c1 c1 for step 1, and c0 (end).
        for (int i = 0; i < steps.size(); i++) {
            List<LatLonPoint> stepPoints = steps.get(i).getPolyline();
            // A step with no points gets no node marker; the marker sits on its first point,
            // titled with the step instruction.
            if (nodeIconVisible && !stepPoints.isEmpty()) {
                markers.add(mAMap.addMarker(new MarkerOptions().position(toLatLng(stepPoints.get(0)))
                        .title(steps.get(i).getInstruction())));
            }
            for (LatLonPoint point : stepPoints) {
                points.add(toLatLng(point));
                colors.add(STEP_COLORS[i % STEP_COLORS.length]);
            }
        }
        points.add(endPoint);
        colors.add(STEP_COLORS[0]);

        markers.add(mAMap.addMarker(new MarkerOptions().position(startPoint).title("起点")));
        markers.add(mAMap.addMarker(new MarkerOptions().position(endPoint).title("终点")));
        // The via-point list may be null.
        if (throughPointList != null) {
            for (LatLonPoint point : throughPointList) {
                markers.add(mAMap.addMarker(new MarkerOptions().position(toLatLng(point)).title("途经点")));
            }
        }
        // Width is 18 px.
        PolylineOptions options = new PolylineOptions().addAll(points).width(18);
        if (isColorfulline) {
            options.colorValues(colors);
        } else {
            options.color(STEP_COLORS[0]);
        }
        polyline = mAMap.addPolyline(options);
    }

    public void removeFromMap() {
        // A second call finds an empty list and a null polyline, so it does nothing.
        for (Marker marker : markers) {
            marker.remove();
        }
        markers.clear();
        if (polyline != null) {
            polyline.remove();
            polyline = null;
        }
    }

    /**
     * 移动镜头到能看到整条路线的范围
     */
    public void zoomToSpan() {
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        builder.include(startPoint);
        builder.include(endPoint);
        // The bounds include start, end and every step point.
        for (DriveStep step : drivePath.getSteps()) {
            for (LatLonPoint point : step.getPolyline()) {
                builder.include(toLatLng(point));
            }
        }
        // 50 dp of padding; at density 2 that is 100 px on each side.
        int padding = (int) (50 * mContext.getResources().getDisplayMetrics().density);
        mAMap.moveCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), padding));
    }

    private static LatLng toLatLng(LatLonPoint point) {
        return new LatLng(point.getLatitude(), point.getLongitude());
    }
}
