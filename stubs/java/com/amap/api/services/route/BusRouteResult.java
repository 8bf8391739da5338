// Stand-in for the AMap search SDK's BusRouteResult, written for this project. The app only names
// it in its route listener; the stand-in plans driving routes only, so none is ever made.
package com.amap.api.services.route;

public class BusRouteResult {
    private BusRouteResult() {
    }
}
