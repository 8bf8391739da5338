// Stand-in for the AMap search SDK's DistanceResult, written for this project.
package com.amap.api.services.route;

import java.util.List;

public class DistanceResult {
    private final List<DistanceItem> items;

    DistanceResult(List<DistanceItem> items) {
        this.items = items;
    }

    /** One item per origin, in the query's order. */
    public List<DistanceItem> getDistanceResults() {
        return items;
    }
}
