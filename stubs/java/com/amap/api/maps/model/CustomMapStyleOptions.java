// Stand-in for the AMap map SDK's CustomMapStyleOptions, written for this project. The stand-in map
// draws no map, so the style is accepted and ignored.
package com.amap.api.maps.model;

public final class CustomMapStyleOptions {
    public CustomMapStyleOptions setStyleData(byte[] data) {
        return this;
    }

    public CustomMapStyleOptions setStyleExtraData(byte[] data) {
        return this;
    }
}
