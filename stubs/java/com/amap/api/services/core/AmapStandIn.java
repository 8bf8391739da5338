// Stand-in for the AMap SDK, written for this project: the part the stand-in's packages share. It is
// not an SDK class. It holds the device position, the places file, distances and delivery on the
// main thread.
//
// Settings (Java system properties):
//   amap.lat, amap.lng  the device position that location reports (AMapLocationClient, and the map's
//                       my-location). Default 22.5431, 114.0579 (深圳 福田 市民中心). If either is set
//                       to "", there is no fix: the location client reports error code 13 and the map
//                       reports no location.
//   amap.data           the places file that POI search and reverse geocode answer from. Default
//                       stubs/amap-poi.json, relative to the working directory (the project root
//                       under Maven). It is a JSON array of places: id, name, type (AMap type code),
//                       typeDes (AMap type description), tag (other words people search for, may be
//                       missing), lat, lng, address, city, citycode, district, adcode.
//
// Matching rules: a keyword matches a place whose name, address, typeDes or tag contains it. A type
// filter is a '|'-separated list of type codes or type names. A code matches by its significant
// prefix (050000 matches 05xxxx, 010100 matches 0101xx), a name by containment in typeDes.
package com.amap.api.services.core;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public final class AmapStandIn {
    /** AMap's result codes: success, invalid parameter, I/O failure. */
    public static final int SUCCESS = 1000;
    public static final int INVALID_PARAMETER = 1901;
    public static final int IO_ERROR = 1902;

    /** Places farther than this from a point do not name its city and district. */
    private static final int AREA_RANGE = 20000;

    private static String loadedPath;
    private static List<PoiItem> loaded;

    private AmapStandIn() {
    }

    /** Runs r later on the main thread, the way the SDK delivers its callbacks. */
    public static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    /** The device position from amap.lat/amap.lng as {lat, lng}, or null when there is no fix. */
    public static double[] devicePosition() {
        String lat = System.getProperty("amap.lat", "22.5431").trim();
        String lng = System.getProperty("amap.lng", "114.0579").trim();
        if (lat.isEmpty() || lng.isEmpty()) {
            return null;
        }
        return new double[]{Double.parseDouble(lat), Double.parseDouble(lng)};
    }

    /** Great-circle distance in metres (haversine, mean earth radius). */
    public static float distance(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return (float) (2 * 6371008.8 * Math.asin(Math.min(1, Math.sqrt(a))));
    }

    /** All places of the data file, read once per path. */
    public static synchronized List<PoiItem> places() throws IOException {
        String path = System.getProperty("amap.data", "stubs/amap-poi.json");
        if (!path.equals(loadedPath)) {
            String text = new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8);
            List<PoiItem> list = new ArrayList<>();
            try {
                JSONArray array = new JSONArray(text);
                for (int i = 0; i < array.length(); i++) {
                    JSONObject o = array.getJSONObject(i);
                    PoiItem p = new PoiItem(o.getString("id"), new LatLonPoint(o.getDouble("lat"), o.getDouble("lng")),
                            o.getString("name"), o.optString("address"));
                    p.typeCode = o.optString("type");
                    p.typeDes = o.optString("typeDes");
                    p.tag = o.optString("tag");
                    p.cityName = o.optString("city");
                    p.cityCode = o.optString("citycode");
                    p.adName = o.optString("district");
                    p.adCode = o.optString("adcode");
                    list.add(p);
                }
            } catch (JSONException e) {
                throw new IOException("bad places file " + path + ": " + e.getMessage(), e);
            }
            loaded = Collections.unmodifiableList(list);
            loadedPath = path;
        }
        return loaded;
    }

    /**
     * Places that match keyword, types and (when cityLimit) city, each at its distance from center.
     * With a center, only places within radius metres (radius > 0) are kept, nearest first;
     * without one, the file's order is kept.
     */
    public static List<PoiItem> search(String keyword, String types, String city, boolean cityLimit,
                                       LatLonPoint center, int radius) throws IOException {
        List<PoiItem> found = new ArrayList<>();
        for (PoiItem p : places()) {
            if (!isEmpty(keyword) && !contains(keyword, p.title, p.snippet, p.typeDes, p.tag)) {
                continue;
            }
            if (!isEmpty(types) && !typeMatches(types, p)) {
                continue;
            }
            if (cityLimit && !isEmpty(city) && !city.equals(p.cityName) && !city.equals(p.cityCode)
                    && !city.equals(p.adCode) && !p.cityName.startsWith(city)) {
                continue;
            }
            int d = -1;
            if (center != null) {
                d = Math.round(distance(center.getLatitude(), center.getLongitude(),
                        p.point.getLatitude(), p.point.getLongitude()));
                if (radius > 0 && d > radius) {
                    continue;
                }
            }
            found.add(p.at(d));
        }
        if (center != null) {
            Collections.sort(found, new Comparator<PoiItem>() {
                @Override
                public int compare(PoiItem a, PoiItem b) {
                    return Integer.compare(a.distance, b.distance);
                }
            });
        }
        return found;
    }

    /** The nearest place within 20 km, which names the city and district of a point; null if none. */
    public static PoiItem area(double lat, double lng) throws IOException {
        List<PoiItem> near = search(null, null, null, false, new LatLonPoint(lat, lng), AREA_RANGE);
        return near.isEmpty() ? null : near.get(0);
    }

    private static boolean typeMatches(String types, PoiItem p) {
        for (String t : types.split("\\|")) {
            t = t.trim();
            if (t.isEmpty()) {
                continue;
            }
            if (t.matches("\\d{6}")) {
                String prefix = t;
                while (prefix.endsWith("00")) {
                    prefix = prefix.substring(0, prefix.length() - 2);
                }
                if (p.typeCode.startsWith(prefix)) {
                    return true;
                }
            } else if (p.typeDes.contains(t)) {
                return true;
            }
        }
        return false;
    }

    private static boolean contains(String keyword, String... fields) {
        String k = keyword.trim().toLowerCase();
        for (String f : fields) {
            if (f != null && f.toLowerCase().contains(k)) {
                return true;
            }
        }
        return false;
    }

    private static boolean isEmpty(String s) {
        return s == null || s.trim().isEmpty();
    }
}
