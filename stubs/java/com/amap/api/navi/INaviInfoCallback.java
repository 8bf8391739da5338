// Stand-in for the AMap navigation SDK's INaviInfoCallback, written for this project. The app passes
// null for it, and the stand-in navigates nowhere, so it has no methods.
package com.amap.api.navi;

public interface INaviInfoCallback {
}
