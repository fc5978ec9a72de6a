/*
 * Parses text such as "a$1&b$2" into the map a=1, b=2. A pair without '$' throws
 * ArrayIndexOutOfBoundsException, and a repeated key keeps its last value. getPrimaryValue returns
 * the value stored under k1.
 */
package com.bradavan.dtcloud.device.protocol;

import java.util.HashMap;

public class ParamMap {
    private HashMap<String, String> params = new HashMap<String, String>();

    public static ParamMap parse(String text) {
        ParamMap map = new ParamMap();
        String[] pairs = text.split("&");
        for(String pair:pairs) {
            String[] arr = pair.split("\\$");
            map.put(arr[0], arr[1]);
        }
        return map;
    }

    public String getPrimaryValue() {
        return params.get("k1");
    }

    public void put(String key, String value) {
        params.put(key, value);
    }

    public String get(String key) {
        return params.get(key);
    }
}
