// Stand-in for the AMap search SDK's GeocodeSearch, written for this project: reverse geocoding
// only, answered from the stand-in's places file (see com.amap.api.services.core.AmapStandIn). The
// result arrives on the main thread: code 1000, 1901 for a query without a point, 1902 when the file
// can't be read (then with a null result).
package com.amap.api.services.geocoder;

import android.content.Context;

import com.amap.api.services.core.AmapStandIn;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;

import java.io.IOException;
import java.util.List;

public class GeocodeSearch {
    public static final String AMAP = "autonavi";

    private OnGeocodeSearchListener listener;

    public GeocodeSearch(Context context) {
    }

    public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
        this.listener = listener;
    }

    public void getFromLocationAsyn(final RegeocodeQuery query) {
        AmapStandIn.post(new Runnable() {
            @Override
            public void run() {
                RegeocodeResult result = null;
                int code;
                if (query == null || query.point == null) {
                    code = AmapStandIn.INVALID_PARAMETER;
                } else {
                    try {
                        LatLonPoint p = query.point;
                        List<PoiItem> pois = AmapStandIn.search(null, null, null, false, p, Math.round(query.radius));
                        PoiItem area = AmapStandIn.area(p.getLatitude(), p.getLongitude());
                        result = new RegeocodeResult(new RegeocodeAddress(area, pois));
                        code = AmapStandIn.SUCCESS;
                    } catch (IOException e) {
                        code = AmapStandIn.IO_ERROR;
                    }
                }
                if (listener != null) {
                    listener.onRegeocodeSearched(result, code);
                }
            }
        });
    }

    public interface OnGeocodeSearchListener {
        void onRegeocodeSearched(RegeocodeResult result, int rCode);

        void onGeocodeSearched(GeocodeResult result, int rCode);
    }
}
