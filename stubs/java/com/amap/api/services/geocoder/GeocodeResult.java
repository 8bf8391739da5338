// Stand-in for the AMap search SDK's GeocodeResult, written for this project. The app only names it
// in its listener; the stand-in has no forward geocoding, so none is ever made.
package com.amap.api.services.geocoder;

public class GeocodeResult {
    private GeocodeResult() {
    }
}
