/*
 * Splits text on '&' into pairs and each pair on '$' into a key and a value, keeping the last
 * value for a repeated key. Text after a second '$' is dropped, so "a$1$2" stores a=1.
 */
package com.bradavan.dtcloud.device.protocol;

import java.util.HashMap;

public class SimpleParamMap {
    private HashMap<String, String> params = new HashMap<String, String>();

    public static SimpleParamMap parse(String text) {
        SimpleParamMap map = new SimpleParamMap();
        String[] pairs = text.split("&");
        for(String pair:pairs) {
            String[] arr = pair.split("\\$");
            map.put(arr[0], arr[1]);
        }
        return map;
    }

    public void put(String key, String value) {
        params.put(key, value);
    }

    public String get(String key) {
        return params.get(key);
    }
}
