/*
 * Uploads an image file to new/user/set_user_info without using the Volley queue. getParams()
 * builds signed common parameters plus uid and token. send() registers a callback on HttpUtil's
 * instance and then uploads the file under the field name "image". The callback passes the result
 * to successListener or errorListener according to its code.
 */
package com.bradavan.dtcloud.net.request;

import com.android.volley.NoConnectionError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.bradavan.dtcloud.util.HttpUtil;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadAvatarRequest extends ApiRequest {

    private String uid;
    private String token;
    private String filePath;

    public UploadAvatarRequest(String uid, String token, String filePath) {
        this.uid = uid;
        this.token = token;
        this.filePath = filePath;
    }

    @Override
    public void send(){
        // Unlike the base send(), nothing here is caught and the request field stays unset.
        String apiPath = getApiPath();
        Map<String, String> params = getParams();

        // The listener fields are read when the result arrives, so a listener set after send() but
        // before the result is still used.
        HttpUtil.getInstance().setCallback(new HttpUtil.HttpCallback() {
            @Override
            public void onResult(int code, String result) {
                // RESULT_OK means success with a JSON body, and a body that is not JSON goes to
                // errorListener. RESULT_FILE_NOT_FOUND maps to "File Not Found", RESULT_TIMEOUT to
                // TimeoutError, and any other code to NoConnectionError.
                if(HttpUtil.RESULT_OK == code){
                    try {
                        // Throws JSONException for a body that is not a JSON object; the exception
                        // is handed to errorListener wrapped in a VolleyError.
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

            // Progress and timing reports are ignored.
            @Override
            public void onProgress(long progress) {

            }

            @Override
            public void onSuccess(long cost) {

            }
        });
        // The file goes under "image"; the signature covers only the text parameters, not the
        // file.
        HttpUtil.getInstance().upload(filePath, "image", apiPath, params);
    }

    @Override
    protected String getApiPath() {
        return getBaseUrl() + "new/user/set_user_info";
    }

    @Override
    protected Map<String, String> getParams() {
        Map<String, String> params = getCommonParams();
        try{
            params.put("uid", uid);//用户 id
            params.put("token", token);//用户 token
            // Signed once uid and token are in place; the file path is not part of the map.
            String sign = buildSign(params);
            params.put("sign", sign);
        }catch (Exception e){
            e.printStackTrace();
        }
        return params;
    }
}
