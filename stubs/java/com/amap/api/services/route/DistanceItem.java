// Stand-in for the AMap search SDK's DistanceItem, written for this project: the distance from one
// origin to the destination.
package com.amap.api.services.route;

public class DistanceItem {
    private final int originId;
    private final float distance;
    private final float duration;

    DistanceItem(int originId, float distance, float duration) {
        this.originId = originId;
        this.distance = distance;
        this.duration = duration;
    }

    /** 1-based position of the origin in the query's list. */
    public int getOriginId() {
        return originId;
    }

    /** Metres. */
    public float getDistance() {
        return distance;
    }

    /** Seconds. */
    public float getDuration() {
        return duration;
    }
}
