// Stand-in for the AMap location SDK's AMapLocationClient, written for this project. The position
// is the device position of the stand-in (system properties amap.lat/amap.lng, see
// com.amap.api.services.core.AmapStandIn); city, district, codes and address come from the nearest
// place of the stand-in's data within 20 km (empty when there is none). The fix is delivered on the
// main thread soon after startLocation, then every interval until stopLocation unless the option
// asks for one fix only. Without a position it reports error code 13.
package com.amap.api.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.AmapStandIn;
import com.amap.api.services.core.PoiItem;

import java.io.IOException;

public class AMapLocationClient {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private AMapLocationListener listener;
    private boolean started;

    private final Runnable report = new Runnable() {
        @Override
        public void run() {
            if (!started) {
                return;
            }
            if (option.onceLocation) {
                started = false;
            } else {
                handler.postDelayed(this, Math.max(1000, option.interval));
            }
            if (listener != null) {
                listener.onLocationChanged(locate());
            }
        }
    };

    public AMapLocationClient(Context context) {
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void startLocation() {
        if (!started) {
            started = true;
            handler.post(report);
        }
    }

    public void stopLocation() {
        started = false;
        handler.removeCallbacks(report);
    }

    /** One fix from the stand-in's device position. */
    private static AMapLocation locate() {
        AMapLocation location = new AMapLocation("lbs");
        double[] position = AmapStandIn.devicePosition();
        if (position == null) {
            location.setErrorCode(13);
            location.setErrorInfo("定位失败，当前没有可用的位置");
            return location;
        }
        location.setLatitude(position[0]);
        location.setLongitude(position[1]);
        location.setTime(System.currentTimeMillis());
        try {
            PoiItem area = AmapStandIn.area(position[0], position[1]);
            if (area != null) {
                location.setCity(area.getCityName());
                location.setCityCode(area.getCityCode());
                location.setDistrict(area.getAdName());
                location.setAdCode(area.getAdCode());
                location.setAddress(area.getCityName() + area.getAdName() + area.getSnippet());
            }
        } catch (IOException e) {
            // The fix stands without its address.
        }
        return location;
    }
}
