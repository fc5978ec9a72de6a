/*
 * Logs in through new/user/third_login with an openid and type. Unlike the other requests it
 * builds its common fields itself, taking productId and enterprise_id from AppConfig instead of
 * DtCloudManager. The other keys and the fixed platform and enterprise_pid values match
 * getCommonParams().
 */
package com.bradavan.dtcloud.net.request;

import com.bradavan.dtcloud.config.AppConfig;
import com.bradavan.dtcloud.util.StringUtils;

import java.util.HashMap;
import java.util.Map;

public class ThirdLoginRequest extends ApiRequest {

    private String openId;
    private String type;

    public ThirdLoginRequest(String openId, String type) {
        try {
            this.openId = openId;
            this.type = type;
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    protected String getApiPath() {
        return getBaseUrl() + "new/user/third_login";
    }

    @Override
    protected Map<String, String> getParams() {
        // A fresh map on each send(), so rtime is taken at send time.
        Map<String, String> commonParams = new HashMap<String, String>();

        String mac = getMacAddress();
        String version = getAppVersion();
        String rTime = System.currentTimeMillis() + "";

        commonParams.put("productId", AppConfig.appId);              //产品ID
        commonParams.put("mac", mac);                                           //设备的Mac地址
        commonParams.put("version", version);                                   //APP版本
        commonParams.put("rtime", rTime);                                       //请求时间
        commonParams.put("platform", "1");                                      //固定值
        commonParams.put("enterprise_id", AppConfig.enterpriseId);   //企业id
        commonParams.put("enterprise_pid", "0");


        // openid and type are each added only when StringUtils.isBlank says they are not blank; a
        // blank one is left out of both the map and the signature.
        if (!StringUtils.isBlank(openId)) {
            commonParams.put("openid", openId);
        }
        if (!StringUtils.isBlank(type)) {
            commonParams.put("type", type);
        }
        String sign = buildSign(commonParams);
        commonParams.put("sign", sign);
        return commonParams;
    }
}
