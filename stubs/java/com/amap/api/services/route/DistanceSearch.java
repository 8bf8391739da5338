// Stand-in for the AMap search SDK's DistanceSearch, written for this project: the distance from
// each origin to the destination, computed from the points alone (great-circle metres, whatever the
// type), with durations from the route stand-in's assumed 40 km/h. The result arrives on the main
// thread: code 1000, or 1901 with a null result when the origins or the destination are missing.
package com.amap.api.services.route;

import android.content.Context;

import com.amap.api.services.core.AmapStandIn;
import com.amap.api.services.core.LatLonPoint;

import java.util.ArrayList;
import java.util.List;

public class DistanceSearch {
    public static final int TYPE_DRIVING_DISTANCE = 1;

    private OnDistanceSearchListener listener;

    public DistanceSearch(Context context) {
    }

    public void setDistanceSearchListener(OnDistanceSearchListener listener) {
        this.listener = listener;
    }

    public void calculateRouteDistanceAsyn(DistanceQuery query) {
        final List<LatLonPoint> origins = query == null ? null : query.origins;
        final LatLonPoint destination = query == null ? null : query.destination;
        AmapStandIn.post(new Runnable() {
            @Override
            public void run() {
                DistanceResult result = null;
                int code = AmapStandIn.INVALID_PARAMETER;
                if (origins != null && !origins.isEmpty() && destination != null) {
                    List<DistanceItem> items = new ArrayList<>();
                    for (int i = 0; i < origins.size(); i++) {
                        LatLonPoint o = origins.get(i);
                        float d = AmapStandIn.distance(o.getLatitude(), o.getLongitude(),
                                destination.getLatitude(), destination.getLongitude());
                        items.add(new DistanceItem(i + 1, d, d / RouteSearch.SPEED));
                    }
                    result = new DistanceResult(items);
                    code = AmapStandIn.SUCCESS;
                }
                if (listener != null) {
                    listener.onDistanceSearched(result, code);
                }
            }
        });
    }

    public interface OnDistanceSearchListener {
        void onDistanceSearched(DistanceResult result, int rCode);
    }

    public static class DistanceQuery {
        private List<LatLonPoint> origins;
        private LatLonPoint destination;

        public DistanceQuery() {
        }

        /** Accepted; every type is measured the same way here. */
        public void setType(int type) {
        }

        public void setOrigins(List<LatLonPoint> origins) {
            this.origins = origins;
        }

        public void setDestination(LatLonPoint destination) {
            this.destination = destination;
        }
    }
}
