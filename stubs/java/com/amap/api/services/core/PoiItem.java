// Stand-in for the AMap search SDK's PoiItem, written for this project: one place of the stand-in's
// data file (see AmapStandIn), as POI search and reverse geocode hand it back.
package com.amap.api.services.core;

public class PoiItem {
    final String poiId;
    final LatLonPoint point;
    final String title;
    final String snippet;
    String typeCode = "";
    String typeDes = "";
    String tag = "";
    String cityName = "";
    String cityCode = "";
    String adName = "";
    String adCode = "";
    int distance = -1;

    public PoiItem(String poiId, LatLonPoint point, String title, String snippet) {
        this.poiId = poiId;
        this.point = point;
        this.title = title;
        this.snippet = snippet;
    }

    /** A copy that carries its distance in metres from a search centre. */
    PoiItem at(int distance) {
        PoiItem p = new PoiItem(poiId, point, title, snippet);
        p.typeCode = typeCode;
        p.typeDes = typeDes;
        p.tag = tag;
        p.cityName = cityName;
        p.cityCode = cityCode;
        p.adName = adName;
        p.adCode = adCode;
        p.distance = distance;
        return p;
    }

    public String getPoiId() {
        return poiId;
    }

    public LatLonPoint getLatLonPoint() {
        return point;
    }

    public String getTitle() {
        return title;
    }

    /** The street address, e.g. 福中三路2012号. */
    public String getSnippet() {
        return snippet;
    }

    /** AMap type code, e.g. 050100. */
    public String getTypeCode() {
        return typeCode;
    }

    /** AMap type description, e.g. 餐饮服务;中餐厅;粤菜馆. */
    public String getTypeDes() {
        return typeDes;
    }

    public String getCityName() {
        return cityName;
    }

    public String getCityCode() {
        return cityCode;
    }

    /** District name, e.g. 福田区. */
    public String getAdName() {
        return adName;
    }

    public String getAdCode() {
        return adCode;
    }

    /** Metres from the search centre, or -1 when the search had none. */
    public int getDistance() {
        return distance;
    }

    @Override
    public String toString() {
        return title;
    }
}
