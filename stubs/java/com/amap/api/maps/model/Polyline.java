// Stand-in for the AMap map SDK's Polyline, written for this project: a line the map keeps (nothing
// is drawn). AMap.addPolyline makes it; remove() takes it off the map.
package com.amap.api.maps.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class Polyline {
    private final List<LatLng> points;
    private final int color;
    private final float width;
    private final List<Integer> colorValues;
    private boolean visible;
    private boolean removed;

    /** Made by AMap.addPolyline. */
    public Polyline(PolylineOptions options) {
        points = Collections.unmodifiableList(new ArrayList<>(options.points));
        color = options.color;
        width = options.width;
        colorValues = options.colorValues == null ? null : Collections.unmodifiableList(new ArrayList<>(options.colorValues));
        visible = options.visible;
    }

    public List<LatLng> getPoints() {
        return points;
    }

    public int getColor() {
        return color;
    }

    public float getWidth() {
        return width;
    }

    /** The per-segment colours, or null when the line has one colour. */
    public List<Integer> getColorValues() {
        return colorValues;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void remove() {
        removed = true;
    }

    /** True once remove() was called; the map no longer lists it. */
    public boolean isRemoved() {
        return removed;
    }
}
