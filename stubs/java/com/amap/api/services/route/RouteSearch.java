// Stand-in for the AMap search SDK's RouteSearch, written for this project: driving routes computed
// from the points alone (no road data). The route runs straight from the start through the
// pass-through points to the end; each leg is cut into steps of about 2 km (1 to 8 a leg). Distances
// are great-circle metres, durations come from an assumed speed of 40 km/h. The mode and the avoid
// arguments are accepted and ignored. The result arrives on the main thread: code 1000, or 1901 with
// a null result when a point is missing.
package com.amap.api.services.route;

import android.content.Context;

import com.amap.api.services.core.AmapStandIn;
import com.amap.api.services.core.LatLonPoint;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class RouteSearch {
    /** The assumed driving speed, metres a second (40 km/h). */
    static final float SPEED = 40000f / 3600f;
    private static final String[] DIRECTIONS = {"北", "东北", "东", "东南", "南", "西南", "西", "西北"};

    private OnRouteSearchListener listener;

    public RouteSearch(Context context) {
    }

    public void setRouteSearchListener(OnRouteSearchListener listener) {
        this.listener = listener;
    }

    public void calculateDriveRouteAsyn(final DriveRouteQuery query) {
        AmapStandIn.post(new Runnable() {
            @Override
            public void run() {
                DriveRouteResult result = null;
                int code = AmapStandIn.INVALID_PARAMETER;
                if (query != null && query.fromAndTo != null && query.fromAndTo.from != null && query.fromAndTo.to != null) {
                    result = plan(query);
                    code = AmapStandIn.SUCCESS;
                }
                if (listener != null) {
                    listener.onDriveRouteSearched(result, code);
                }
            }
        });
    }

    private static DriveRouteResult plan(DriveRouteQuery query) {
        List<LatLonPoint> points = new ArrayList<>();
        points.add(query.fromAndTo.from);
        if (query.passedByPoints != null) {
            points.addAll(query.passedByPoints);
        }
        points.add(query.fromAndTo.to);
        List<DriveStep> steps = new ArrayList<>();
        float total = 0;
        for (int i = 0; i + 1 < points.size(); i++) {
            LatLonPoint a = points.get(i);
            LatLonPoint b = points.get(i + 1);
            float leg = AmapStandIn.distance(a.getLatitude(), a.getLongitude(), b.getLatitude(), b.getLongitude());
            int n = Math.max(1, Math.min(8, (int) Math.ceil(leg / 2000f)));
            String way = "向" + direction(a, b) + "行驶";
            for (int k = 0; k < n; k++) {
                float d = leg / n;
                String length = d >= 1000 ? String.format(Locale.ROOT, "%.1f公里", d / 1000) : Math.round(d) + "米";
                steps.add(new DriveStep(Arrays.asList(between(a, b, (double) k / n), between(a, b, (double) (k + 1) / n)),
                        d, d / SPEED, way + length));
            }
            total += leg;
        }
        DrivePath path = new DrivePath(steps, total, Math.round(total / SPEED));
        return new DriveRouteResult(Collections.singletonList(path), query.fromAndTo.from, query.fromAndTo.to);
    }

    private static LatLonPoint between(LatLonPoint a, LatLonPoint b, double f) {
        return new LatLonPoint(a.getLatitude() + (b.getLatitude() - a.getLatitude()) * f,
                a.getLongitude() + (b.getLongitude() - a.getLongitude()) * f);
    }

    /** Compass direction from a to b, in eight sectors. */
    private static String direction(LatLonPoint a, LatLonPoint b) {
        double east = (b.getLongitude() - a.getLongitude()) * Math.cos(Math.toRadians(a.getLatitude()));
        double north = b.getLatitude() - a.getLatitude();
        double bearing = (Math.toDegrees(Math.atan2(east, north)) + 360) % 360;
        return DIRECTIONS[(int) Math.round(bearing / 45) % 8];
    }

    public interface OnRouteSearchListener {
        void onBusRouteSearched(BusRouteResult result, int errorCode);

        void onDriveRouteSearched(DriveRouteResult result, int errorCode);

        void onWalkRouteSearched(WalkRouteResult result, int errorCode);

        void onRideRouteSearched(RideRouteResult result, int errorCode);
    }

    public static class FromAndTo {
        final LatLonPoint from;
        final LatLonPoint to;

        public FromAndTo(LatLonPoint from, LatLonPoint to) {
            this.from = from;
            this.to = to;
        }
    }

    public static class DriveRouteQuery {
        final FromAndTo fromAndTo;
        final List<LatLonPoint> passedByPoints;

        /** mode, avoidpolygons and avoidRoad are accepted and ignored. */
        public DriveRouteQuery(FromAndTo fromAndTo, int mode, List<LatLonPoint> passedByPoints,
                               List<List<LatLonPoint>> avoidpolygons, String avoidRoad) {
            this.fromAndTo = fromAndTo;
            this.passedByPoints = passedByPoints;
        }
    }
}
