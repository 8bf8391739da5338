package com.cydavel.core.http.request;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Request parameters in the order they were put. A null value is kept as "".
 */
public class RequestParams {

    public final Map<String, String> urlParams = new LinkedHashMap<>();

    public void put(String key, String value) {
        if (key != null) {
            urlParams.put(key, value == null ? "" : value);
        }
    }
}
