/*
 * Calls any path under the base URL, with caller-supplied parameters merged over the common ones.
 * The map is built and signed once in the constructor, so rtime and the signature stay fixed for
 * every later send().
 */
package com.bradavan.dtcloud.net.request;

import java.util.Map;

public class CustomPathRequest extends ApiRequest {

    public Map<String, String> params;
    private String path;

    public CustomPathRequest(String path, Map<String, String> additionalParams) {
        params = getCommonParams();
        try{
            this.path = path;

            // Runs after the common fields, so a caller key such as "rtime" replaces the common
            // value. A null map throws here, and the params are then left without "sign".
            params.putAll(additionalParams);
            String sign = buildSign(params);
            params.put("sign", sign);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    protected String getApiPath() {
        return getBaseUrl() + path;
    }

    @Override
    protected Map<String, String> getParams() {
        return params;
    }
}
