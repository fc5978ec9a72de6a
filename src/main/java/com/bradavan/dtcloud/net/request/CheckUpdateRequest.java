/*
 * Calls new/system/check_update with only the common parameters and their signature.
 */
package com.bradavan.dtcloud.net.request;

import java.util.Map;

public class CheckUpdateRequest extends ApiRequest {

    @Override
    protected String getApiPath() {
        return getBaseUrl() + "new/system/check_update";
    }

    @Override
    protected Map<String, String> getParams() {
        // There are no extra fields, so the signature covers just the common ones.
        Map<String, String> params = getCommonParams();
        String sign = buildSign(params);
        params.put("sign", sign);
        return params;
    }

}
