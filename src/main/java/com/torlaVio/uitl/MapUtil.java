/*
 * Checks whether either of two map apps is installed, by package name, and builds a route URI for
 * each app. The intent is sent as ACTION_VIEW to that package only. Check the matching
 * is...Installed first, because a package-bound intent with no matching app makes startActivity
 * throw ActivityNotFoundException.
 */
package com.torlaVio.uitl;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.torlaVio.base.CarApplication;

/**
 * 调起第三方地图 App 导航（地名经 URI 编码，含 &、# 等也能原样送到）
 */
public class MapUtil {

    private static final String PN_GAODE_MAP = "com.autonavi.minimap";
    private static final String PN_TENCENT_MAP = "com.tencent.map";

    public static boolean isGdMapInstalled() {
        return isInstalled(PN_GAODE_MAP);
    }

    public static boolean isTencentMapInstalled() {
        return isInstalled(PN_TENCENT_MAP);
    }

    private static boolean isInstalled(String packageName) {
        try {
            // Relies on CarApplication.onCreate having run, since getInstance is null before then.
            CarApplication.getInstance().getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * 高德地图路线规划，起点为空时从当前位置出发
     */
    public static void openGaoDeNavi(Context context, double slat, double slon, String sname, double dlat, double dlon, String dname) {
        StringBuilder builder = new StringBuilder("amapuri://route/plan?sourceApplication=").append(context.getPackageName());
        // A start latitude of exactly 0 means "from current location": slon and sname are then
        // ignored.
        if (slat != 0) {
            // Uri.encode keeps characters such as & and # in a place name from splitting the
            // query.
            builder.append("&sname=").append(Uri.encode(sname)).append("&slat=").append(slat).append("&slon=").append(slon);
        }
        builder.append("&dlat=").append(dlat).append("&dlon=").append(dlon).append("&dname=").append(Uri.encode(dname))
                .append("&dev=0&t=0");
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(builder.toString()));
        // Bound to this package, so no chooser appears and no other app can take the intent.
        intent.setPackage(PN_GAODE_MAP);
        context.startActivity(intent);
    }

    /**
     * 腾讯地图驾车路线，起点为空时从当前位置出发
     */
    public static void openTencentMap(Context context, double slat, double slon, String sname, double dlat, double dlon, String dname) {
        StringBuilder builder = new StringBuilder("qqmap://map/routeplan?type=drive&policy=0&referer=").append(context.getPackageName());
        if (slat != 0) {
            // Coordinates join as "lat,lon"; for example, 31.2 and 121.4 give
            // fromcoord=31.2,121.4.
            builder.append("&from=").append(Uri.encode(sname)).append("&fromcoord=").append(slat).append(",").append(slon);
        }
        builder.append("&to=").append(Uri.encode(dname)).append("&tocoord=").append(dlat).append(",").append(dlon);
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(builder.toString()));
        intent.setPackage(PN_TENCENT_MAP);
        context.startActivity(intent);
    }
}
