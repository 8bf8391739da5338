// Stand-in for the AMap search SDK's RegeocodeAddress, written for this project: the area of a point
// (from the nearest place of the stand-in's data within 20 km; empty when there is none) and the
// places within the query's radius, nearest first.
package com.amap.api.services.geocoder;

import com.amap.api.services.core.PoiItem;

import java.util.List;

public class RegeocodeAddress {
    private final String formatAddress;
    private final String city;
    private final String district;
    private final List<PoiItem> pois;

    RegeocodeAddress(PoiItem area, List<PoiItem> pois) {
        this.city = area == null ? "" : area.getCityName();
        this.district = area == null ? "" : area.getAdName();
        this.formatAddress = area == null ? "" : city + district + area.getSnippet();
        this.pois = pois;
    }

    /** e.g. 深圳市福田区福中三路2012号: the area's city, district and the nearest place's address. */
    public String getFormatAddress() {
        return formatAddress;
    }

    public String getCity() {
        return city;
    }

    public String getDistrict() {
        return district;
    }

    public List<PoiItem> getPois() {
        return pois;
    }
}
