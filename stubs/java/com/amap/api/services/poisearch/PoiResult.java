// Stand-in for the AMap search SDK's PoiResult, written for this project: one page of a POI search.
package com.amap.api.services.poisearch;

import com.amap.api.services.core.PoiItem;

import java.util.ArrayList;

public class PoiResult {
    private final ArrayList<PoiItem> pois;
    private final int pageCount;

    PoiResult(ArrayList<PoiItem> pois, int pageCount) {
        this.pois = pois;
        this.pageCount = pageCount;
    }

    /** The POIs of the asked page; empty, never null. */
    public ArrayList<PoiItem> getPois() {
        return pois;
    }

    /** How many pages all matches fill at the query's page size. */
    public int getPageCount() {
        return pageCount;
    }
}
