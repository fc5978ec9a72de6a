/*
 * Sends only the package name, with the common parameters and a sign, to new/system/valid_package;
 * unlike the other requests, it needs no uid or token.
 */
package com.bradavan.dtcloud.net.request;

import java.util.Map;

/**
 * Asks whether the app's package name may use this app id.
 */
public class PackageValidateRequest extends ApiRequest {

    private String packageName;

    public PackageValidateRequest(String packageName) {
        this.packageName = packageName;
    }

    @Override
    protected String getApiPath() {
        return getBaseUrl() + "new/system/valid_package";
    }

    @Override
    protected Map<String, String> getParams() {
        Map<String, String> params = getCommonParams();
        params.put("package_name", packageName);
        params.put("sign", buildSign(params));
        return params;
    }
}
