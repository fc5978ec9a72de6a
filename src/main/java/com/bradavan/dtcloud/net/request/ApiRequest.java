/*
 * Base for every cloud API call. A subclass supplies a URL path and a parameter map, and send()
 * wraps them with the caller's listeners into a DtJsonRequest, which it queues on the shared
 * Volley queue. getCommonParams() gives each subclass a fresh map of app and device fields. The
 * subclass adds its own fields, then buildSign() signs the map and the result is stored under
 * "sign". Listeners must be set before send(), because they are read when the request object is
 * built.
 */
package com.bradavan.dtcloud.net.request;

import android.text.TextUtils;

import com.android.volley.Response;
import com.bradavan.dtcloud.DtCloudManager;
import com.bradavan.dtcloud.util.AppVersionUtil;
import com.bradavan.dtcloud.util.NetworkUtils;
import com.bradavan.dtcloud.util.SignUtil;
import com.bradavan.dtcloud.volley.DtJsonRequest;
import com.bradavan.dtcloud.volley.DtVolley;

import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

/**
 * 抽象接口，所有接口继承该类
 */
public abstract class ApiRequest {

    public Response.ErrorListener errorListener;                //接口请求失败回调
    public Response.Listener<JSONObject> successListener;        //接口请求成功回调
    /**
     * Holds the request from the most recent send(); the upload subclasses never set it.
     */
    public DtJsonRequest request;                                //Volley request对象

    /**
     * Sorts keys with String.compareTo, that is by UTF-16 code units, so "id" sorts before "mac"
     * and any uppercase key sorts before all lowercase ones.
     */
    protected Comparator keyComparator = new Comparator() {
        @Override
        public int compare(Object lhs, Object rhs) {
            return compareStrings((String) lhs, (String) rhs);
        }
        int compareStrings(String str1, String str2){
            return str1.compareTo(str2);
        }
    };

    protected abstract String getApiPath();
    protected abstract Map<String, String> getParams();

    /**
     * Joins the non-empty entries as key=value in sorted key order, separated by '&', then appends
     * "&key=" and the app sign and returns SignUtil.sign of that text. Null and empty values are
     * skipped. "sign" is never part of it, because callers add that key afterwards. Example:
     * {uid=7, mac=, name=a} gives "name=a&uid=7&key=" followed by the app sign.
     */
    protected String buildSign(Map<String, String> params) {
        StringBuilder chkValue = new StringBuilder();
        Set<String> keySet = params.keySet();
        String[] keyArray = keySet.toArray(new String[0]);
        Arrays.sort(keyArray, keyComparator);
        // Counts the pairs already written so that '&' only goes between pairs; if every value is
        // empty, the text starts with "&key=".
        int append = 0;
        for(String key : keyArray ) {
            if ( !TextUtils.isEmpty(params.get(key))) {
                if(append > 0){
                    chkValue.append("&");
                }
                chkValue.append(key+"="+params.get(key));
                append++;
            }
        }
        String sign = DtCloudManager.getAppSign();
        chkValue.append("&key=" + sign);
        return SignUtil.sign(chkValue.toString());
    }

    /**
     * Builds the URL and params on each call, so subclasses that fill params in getParams() get a
     * fresh rtime and signature per send. Any exception is printed and swallowed, and then neither
     * listener is called.
     */
    public void send(){
        try{
            String apiPath = getApiPath();
            Map<String, String> params = getParams();
            request = new DtJsonRequest(apiPath, params, successListener, errorListener);
            DtVolley.getInstance().getRequestQueue().add(request);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public void setErrorListener(Response.ErrorListener errorListener) {
        this.errorListener = errorListener;
    }

    public void setSuccessListener(Response.Listener<JSONObject> successListener) {
        this.successListener = successListener;
    }

    /**
     * Checked on every call. Subclasses append their path directly, so any separator must already
     * be part of the base URL.
     */
    protected String getBaseUrl() {
        if(DtCloudManager.isTestEnvironment()){
            return DtCloudManager.getUrlTest();
        }else{
            return DtCloudManager.getUrlFormal();
        }
    }

    /**
     * 初始化公共参数
     */
    public Map<String, String> getCommonParams() {
        // A new map on each call, so each subclass edits its own copy.
        Map<String, String> commonParams = new HashMap<String, String>();

        String mac = getMacAddress();
        String version = getAppVersion();
        // Epoch milliseconds as decimal text, taken when the map is built rather than when the
        // request leaves.
        String rTime = System.currentTimeMillis() + "";

        commonParams.put("productId", DtCloudManager.getAppId());                //产品ID
        commonParams.put("mac", mac);                                           //设备的Mac地址
        commonParams.put("version", version);                                   //APP版本
        commonParams.put("rtime", rTime);                                       //请求时间
        commonParams.put("platform", "1");                                      //固定值
        commonParams.put("enterprise_id", DtCloudManager.getmEnterpriseId());   //企业id
        commonParams.put("enterprise_pid", "0");
        return commonParams;
    }

    /**
     * 获取移动端Mac地址
     */
    protected String getMacAddress(){
        return NetworkUtils.getMacAddress();
    }

    /**
     * 获取设备APP版本
     */
    protected String getAppVersion(){
        // Concatenation turns a null version name into the text "null", which is non-empty and
        // therefore signed.
        return "" + AppVersionUtil.getVersionName(DtCloudManager.getApplicationContex());
    }
}
