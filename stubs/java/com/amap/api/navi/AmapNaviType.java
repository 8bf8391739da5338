// Stand-in for the AMap navigation SDK's AmapNaviType, written for this project.
package com.amap.api.navi;

public enum AmapNaviType {
    DRIVER
}
