/*
 * Uploads a file with signed parameters to any path under the base URL, without using the Volley
 * queue of the base class. The constructor builds and signs the parameter map once, as the plain
 * custom-path request does. send() registers a callback on HttpUtil's instance and then starts the
 * upload of the file under the given field name. The callback turns the numeric result into a call
 * on successListener or errorListener, each only if it is set.
 */
package com.bradavan.dtcloud.net.request;

import com.android.volley.NoConnectionError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.bradavan.dtcloud.util.HttpUtil;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomPathUploadRequest extends ApiRequest {

    public Map<String, String> params;
    private String path;

    private String filePath;
    private String fieldName;

    public CustomPathUploadRequest(String path, String filePath, String fieldName, Map<String, String> additionalParams) {
        params = getCommonParams();
        try{
            this.path = path;

            this.filePath = filePath;
            this.fieldName = fieldName;

            // Caller keys are merged after the common fields and so replace any that share a name.
            // The signature covers both sets of keys but not the file.
            params.putAll(additionalParams);
            String sign = buildSign(params);
            params.put("sign", sign);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Replaces the Volley path entirely: the request field is not set here, and exceptions from
     * HttpUtil are not caught.
     */
    @Override
    public void send(){
        String apiPath = getApiPath();
        Map<String, String> params = getParams();

        // Registered before upload() starts, so a handler exists when the result comes. The
        // listener fields are read when the result arrives, not when send() is called.
        HttpUtil.getInstance().setCallback(new HttpUtil.HttpCallback() {
            @Override
            public void onResult(int code, String result) {
                // RESULT_OK means success with a JSON body, and a body that is not JSON goes to
                // errorListener. RESULT_FILE_NOT_FOUND maps to "File Not Found", RESULT_TIMEOUT to
                // TimeoutError, and any other code to NoConnectionError.
                if(HttpUtil.RESULT_OK == code){
                    try {
                        // Throws JSONException when the body is not a JSON object, for example
                        // plain text.
                        JSONObject response = new JSONObject(result);
                        if(successListener != null){
                            successListener.onResponse(response);
                        }
                    } catch (JSONException e) {
                        if(errorListener != null){
                            errorListener.onErrorResponse(new VolleyError(e));
                        }
                    }
                }else{
                    VolleyError error;
                    if(HttpUtil.RESULT_FILE_NOT_FOUND == code){
                        error = new VolleyError("File Not Found");
                    }else if(HttpUtil.RESULT_TIMEOUT == code){
                        error = new TimeoutError();
                    }else{
                        error = new NoConnectionError();
                    }
                    if(errorListener != null){
                        errorListener.onErrorResponse(error);
                    }
                }
            }

            // Upload progress and timing are ignored.
            @Override
            public void onProgress(long progress) {

            }

            @Override
            public void onSuccess(long cost) {

            }
        });
        // Passes the signed map along with the file path and field name.
        HttpUtil.getInstance().upload(filePath, fieldName, apiPath, params);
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
