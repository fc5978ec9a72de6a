/*
 * Static client for a cloud user account. Each account call builds a request object, attaches a
 * Volley error listener and a JSON success listener, then sends it. Replies are parsed with Gson
 * into typed results and passed to a DTIOperateCallback. The static fields mUid, mToken and
 * isLogin are shared by every call: init loads them from PrefsStore, setLoginInfo sets them after
 * a successful login or registration, and logoutUser clears them. Calls that act on the account
 * run checkLogin and send uid and token. Push messages enter through handleUserMessage, which
 * filters by the per-user topic and passes them to the registered DTIUserMessageCallbacks.
 */
package com.bradavan.dtcloud;

import android.content.Context;
import android.content.Intent;

import com.android.volley.NoConnectionError;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.bradavan.dtcloud.net.request.ChangePasswordRequest;
import com.bradavan.dtcloud.net.request.CustomPathRequest;
import com.bradavan.dtcloud.net.request.CustomPathUploadRequest;
import com.bradavan.dtcloud.net.request.FeedbackRequest;
import com.bradavan.dtcloud.net.request.GetUserInfoRequest;
import com.bradavan.dtcloud.net.request.LoginRequest;
import com.bradavan.dtcloud.net.request.RegisterRequest;
import com.bradavan.dtcloud.net.request.ResetPasswordRequest;
import com.bradavan.dtcloud.net.request.SendVcodeRequest;
import com.bradavan.dtcloud.net.request.SetUserInfoRequest;
import com.bradavan.dtcloud.net.request.ThirdLoginRequest;
import com.bradavan.dtcloud.net.request.UploadAvatarRequest;
import com.bradavan.dtcloud.push.DTIOperateCallback;
import com.bradavan.dtcloud.push.DTIUserMessageCallback;
import com.bradavan.dtcloud.push.DTService;
import com.bradavan.dtcloud.result.BaseResult;
import com.bradavan.dtcloud.result.LoginResult;
import com.bradavan.dtcloud.result.RegisterResult;
import com.bradavan.dtcloud.result.UserInfoResult;
import com.bradavan.dtcloud.util.PrefsStore;
import com.bradavan.dtcloud.util.StringUtils;
import com.google.gson.Gson;

import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

public class UserManager {

    /**
     * Set to true only at the end of init, so the stored session is read once per process and
     * later init calls return at once.
     */
    private static boolean isInit;
    /**
     * The application context saved by init; logoutUser and setLoginInfo pass it to PrefsStore, so
     * they rely on init having run first.
     */
    private static Context mContext;
    /**
     * True when init finds both a stored uid and a stored token that are not blank, or after
     * setLoginInfo; checkLogin throws while it is false.
     */
    private static boolean isLogin;

    /**
     * Along with mToken, sent with every call that needs a login and used to build the user's push
     * topic "dt2014/<appId>/<uid>".
     */
    private static String mUid;
    private static String mToken;

    /**
     * A copy-on-write list, so the fan-out loops run over a snapshot and callbacks added or
     * removed on other threads during a loop cause no ConcurrentModificationException.
     */
    private static CopyOnWriteArrayList<DTIUserMessageCallback> mUserMessageCallbacks = new CopyOnWriteArrayList<DTIUserMessageCallback>();

    /**
     * Needs a login; the request carries the current mUid and mToken along with both passwords,
     * and the reply is checked by handleBaseResult as a plain BaseResult.
     */
    public static void changePassword(String oldPassword, String newPassword,
            final DTIOperateCallback<BaseResult> callback) {

        DtCloudManager.checkInit();
        DtCloudManager.checkPackageValid();
        DtCloudManager.checkNullCallBack(callback);
        // checkLogin throws a RuntimeException on the caller's thread, so a logged-out caller gets
        // an exception rather than an onFail, and nothing is sent.
        checkLogin();

        ChangePasswordRequest request = new ChangePasswordRequest(mUid, mToken, oldPassword, newPassword);
        request.setErrorListener(new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                handleError(callback, error);
            }
        });
        request.setSuccessListener(new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                handleBaseResult(callback, response, BaseResult.class);
            }
        });
        request.send();
    }

    /**
     * Uploads the file at filePath as the user's avatar; needs a login like changePassword.
     */
    public static void changeUserAvatar(String filePath, final DTIOperateCallback<BaseResult> callback) {

        DtCloudManager.checkInit();
        DtCloudManager.checkPackageValid();
        DtCloudManager.checkNullCallBack(callback);
        checkLogin();

        UploadAvatarRequest request = new UploadAvatarRequest(mUid, mToken, filePath);
        request.setErrorListener(new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // An error whose message is exactly "File Not Found" is reported with code 0 and a
                // local message; every other error goes through handleError, which uses code 404.
                if ("File Not Found".equals(error.getMessage())) {
                    callback.onFail("文件不存在", 0, error.toString());
                } else {
                    handleError(callback, error);
                }
            }
        });
        request.setSuccessListener(new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                handleBaseResult(callback, response, BaseResult.class);
            }
        });
        request.send();
    }

    /**
     * Used by changePassword, changeUserAvatar, getUserInfo, setUserInfo and userFeedback before
     * they read mUid and mToken.
     */
    protected static void checkLogin() {

        if (!isLogin) {
            throw new RuntimeException("Not have been login!");
        }
    }

    /**
     * Uploads a file to any API path with extra form fields. There is no login check and no uid or
     * token is added, so it works while logged out.
     */
    public static void dtStartRequestFile(String apiPath, String filePath, String fieldName, Map<String, String> map,
            final DTIOperateCallback<String> callback) {

        DtCloudManager.checkInit();
        DtCloudManager.checkPackageValid();
        DtCloudManager.checkNullCallBack(callback);

        CustomPathUploadRequest request = new CustomPathUploadRequest(apiPath, filePath, fieldName, map);
        request.setErrorListener(new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                handleError(callback, error);
            }
        });
        request.setSuccessListener(new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {

                // The raw JSON text is passed on unparsed with code 0, so an error code inside the
                // reply still reaches onSuccess.
                if (callback != null) {
                    callback.onSuccess(response.toString(), 0);
                }
            }
        });
        request.send();
    }

    /**
     * Same as dtStartRequestFile without the file: it posts the map to apiPath and returns the
     * reply as a JSON string through onSuccess.
     */
    public static void dtStartRequestUrl(String apiPath, Map<String, String> map,
            final DTIOperateCallback<String> callback) {

        DtCloudManager.checkInit();
        DtCloudManager.checkPackageValid();
        DtCloudManager.checkNullCallBack(callback);

        CustomPathRequest request = new CustomPathRequest(apiPath, map);
        request.setErrorListener(new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                handleError(callback, error);
            }
        });
        request.setSuccessListener(new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {

                if (callback != null) {
                    callback.onSuccess(response.toString(), 0);
                }
            }
        });
        request.send();

    }

    /**
     * Differs from getResetPasswordVcode only in the second SendVcodeRequest argument, 1 here and
     * 2 there. The code it triggers is the vcode that registerUser takes.
     */
    public static void getRegisterVcode(String username, final DTIOperateCallback<BaseResult> callback) {

        DtCloudManager.checkInit();
        DtCloudManager.checkPackageValid();
        DtCloudManager.checkNullCallBack(callback);

        SendVcodeRequest request = new SendVcodeRequest(username, 1);
        request.setErrorListener(new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                handleError(callback, error);
            }
        });
        request.setSuccessListener(new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                handleBaseResult(callback, response, BaseResult.class);
            }
        });
        request.send();
    }

    /**
     * The code it triggers is the vcode that resetPassword takes; like getRegisterVcode it needs
     * no login.
     */
    public static void getResetPasswordVcode(String username, final DTIOperateCallback<BaseResult> callback) {

        DtCloudManager.checkInit();
        DtCloudManager.checkPackageValid();
        DtCloudManager.checkNullCallBack(callback);

        SendVcodeRequest request = new SendVcodeRequest(username, 2);
        request.setErrorListener(new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                handleError(callback, error);
            }
        });
        request.setSuccessListener(new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                handleBaseResult(callback, response, BaseResult.class);
            }
        });
        request.send();
    }

    /**
     * Returns null after logoutUser and before init.
     */
    public static String getToken() {

        return mToken;
    }

    public static String getUid() {

        return mUid;
    }

    /**
     * The reply is parsed as UserInfoResult, so onSuccess receives that subclass and not a plain
     * BaseResult.
     */
    public static void getUserInfo(final DTIOperateCallback<UserInfoResult> callback) {

        DtCloudManager.checkInit();
        DtCloudManager.checkPackageValid();
        DtCloudManager.checkNullCallBack(callback);
        checkLogin();

        GetUserInfoRequest request = new GetUserInfoRequest(mUid, mToken);
        request.setErrorListener(new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                handleError(callback, error);
            }
        });
        request.setSuccessListener(new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {

                handleBaseResult(callback, response, UserInfoResult.class);
            }
        });
        request.send();
    }

    /**
     * Shared success path. A null reply gives onFail with code 404. Otherwise the JSON is mapped
     * to baseResultClass. For example, {"errcode":0} gives onSuccess(result, 0), and
     * {"errcode":1003,"errmsg":"x"} gives onFail("x", 1003, raw JSON).
     */
    private static void handleBaseResult(DTIOperateCallback callback, JSONObject object,
            Class<? extends BaseResult> baseResultClass) {

        if (object == null) {
            callback.onFail("网络错误", 404, "response is null");
        } else {
            // The try also covers the callback's onSuccess, so an exception thrown there is caught
            // and reported as a second call to onFail with code 404.
            try {
                BaseResult baseResult = new Gson().fromJson(object.toString(), baseResultClass);
                if (baseResult.getErrcode() == 0) {
                    callback.onSuccess(baseResult, baseResult.getErrcode());
                } else {
                    callback.onFail(baseResult.getErrmsg(), baseResult.getErrcode(), object.toString());
                }
            } catch (Throwable e) {
                e.printStackTrace();
                callback.onFail("网络错误", 404, object.toString() + ",  Throwable : "
                        + e.toString());
            }
        }
    }

    /**
     * Picks the message by the Volley error type: NoConnectionError, TimeoutError, or anything
     * else. The code passed to onFail is 404 in all three cases, and the detail is
     * volleyError.toString().
     */
    private static void handleError(DTIOperateCallback callback, VolleyError volleyError) {

        String errmsg;
        if (volleyError instanceof NoConnectionError) {
            errmsg = "网络连接错误";
        } else if (volleyError instanceof TimeoutError) {
            errmsg = "网络超时";
        } else {
            errmsg = "网络错误";
        }
        callback.onFail(errmsg, 404, volleyError.toString());
    }

    /**
     * Receives push messages. A topic other than the current user's is ignored. A message with no
     * usable token goes to every onReceivedMessage. A token that differs from mToken goes to every
     * onTokenHasExpired. A matching token does nothing. Unparseable JSON is printed and dropped.
     */
    public static void handleUserMessage(String topic, String message) {

        try {
            // Built the same way as the EXTRA_MAC topic in setLoginInfo, so only messages for the
            // subscribed user pass. For example, appId "app1" and uid "42" give "dt2014/app1/42".
            String userTopic = "dt2014/" + DtCloudManager.getAppId() + "/" + getUid();
            if (!userTopic.equals(topic)) {
                return;
            }

            JSONObject jObject = new JSONObject(message);
            // isNull is true both when the key is absent and when its value is JSON null; both
            // cases are treated as a plain message.
            if (jObject.isNull("token")) {
                onReceivedMessage(message);
            } else {
                String newToken = jObject.getString("token");
                // mToken is not changed here; the listeners get newToken. For example, mToken "a"
                // and {"token":"b"} give onTokenHasExpired("42", "b").
                if (!newToken.equals(mToken)) {
                    onTokenHasExpired(getUid(), newToken);
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Synchronized, so two threads calling init for the first time cannot both load the session;
     * later calls return early and ignore the context they pass.
     */
    protected static synchronized void init(Context context) {

        if (isInit) {
            return;
        }

        // Keeps the application context rather than the one passed in, so the static field does
        // not hold on to an Activity.
        mContext = context.getApplicationContext();

        mUid = PrefsStore.getUid(mContext);
        mToken = PrefsStore.getToken(mContext);
        // The session counts as logged in only when both stored values are present and not blank;
        // one missing value is enough to leave isLogin false.
        if (StringUtils.isBlank(mUid) || StringUtils.isBlank(mToken)) {
            isLogin = false;
        } else {
            isLogin = true;
        }
        isInit = true;
    }

    /**
     * Third-party login by openid and source. Unlike handleBaseResult, a null reply or a parse
     * failure here reports code 0 rather than 404.
     */
    public static void loginOtherUser(String openid, String source, final DTIOperateCallback<LoginResult> callback) {

        DtCloudManager.checkInit();
        DtCloudManager.checkPackageValid();
        DtCloudManager.checkNullCallBack(callback);

        ThirdLoginRequest request = new ThirdLoginRequest(openid, source);
        request.setErrorListener(new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                handleError(callback, error);
            }
        });
        request.setSuccessListener(new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                if (response == null) {
                    callback.onFail("网络错误", 0, "response is null");
                } else {
                    try {
                        // setLoginInfo is inside the same try, so an exception while storing the
                        // session or starting the service is also reported through onFail.
                        LoginResult loginResult = new Gson().fromJson(response.toString(), LoginResult.class);
                        if (loginResult.getErrcode() == 0) {
                            // Logs in through setLoginInfo, which also starts DTService for the
                            // user's topic.
                            setLoginInfo(loginResult.getData().getUid(), loginResult.getData().getToken());
                            // Runs after setLoginInfo, so the callback can already read the new
                            // values from getUid and getToken.
                            callback.onSuccess(loginResult, loginResult.getErrcode());
                        } else {
                            callback.onFail(loginResult.getErrmsg(), loginResult.getErrcode(), response.toString());
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();
                        callback.onFail("网络错误", 0, response.toString()
                                + ",  Throwable : " + e.toString());
                    }
                }
            }
        });
        request.send();

    }

    /**
     * Username and password login. The reply handling matches loginOtherUser, including code 0 for
     * a null reply or a parse failure.
     */
    public static void loginUser(String username, String password, final DTIOperateCallback<LoginResult> callback) {

        DtCloudManager.checkInit();
        DtCloudManager.checkPackageValid();
        DtCloudManager.checkNullCallBack(callback);

        LoginRequest request = new LoginRequest(username, password);
        request.setErrorListener(new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                handleError(callback, error);
            }
        });
        request.setSuccessListener(new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                if (response == null) {
                    callback.onFail("网络错误", 0, "response is null");
                } else {
                    try {
                        LoginResult loginResult = new Gson().fromJson(response.toString(), LoginResult.class);
                        if (loginResult.getErrcode() == 0) {
                            // Like the third-party login and registerUser, this path goes
                            // through setLoginInfo, which also starts DTService for the user's
                            // topic.
                            setLoginInfo(loginResult.getData().getUid(), loginResult.getData().getToken());
                            callback.onSuccess(loginResult, loginResult.getErrcode());
                        } else {
                            callback.onFail(loginResult.getErrmsg(), loginResult.getErrcode(), response.toString());
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();
                        callback.onFail("网络错误", 0, response.toString()
                                + ",  Throwable : " + e.toString());
                    }
                }
            }
        });
        request.send();
    }

    /**
     * Clears the in-memory session and stores empty strings through PrefsStore. Registered message
     * callbacks are left in place and no DTService intent is sent.
     */
    public static void logoutUser() {

        mUid = null;
        mToken = null;
        isLogin = false;
        PrefsStore.saveUid(mContext, "");
        PrefsStore.saveToken(mContext, "");
    }

    /**
     * Passes the raw JSON text to each listener in the order it was registered.
     */
    private static void onReceivedMessage(String message) {

        for (DTIUserMessageCallback callback : mUserMessageCallbacks) {
            callback.onReceivedMessage(message);
        }
    }

    /**
     * A listener that wants to use the new token can pass it to setLoginInfo, since mToken is left
     * unchanged.
     */
    private static void onTokenHasExpired(String uid, String newToken) {

        for (DTIUserMessageCallback callback : mUserMessageCallbacks) {
            callback.onTokenHasExpired(uid, newToken);
        }
    }

    /**
     * Creates an account with the vcode from getRegisterVcode; on success the returned uid and
     * token become the current session.
     */
    public static void registerUser(String username, String password, String vcode,
            final DTIOperateCallback<RegisterResult> callback) {

        DtCloudManager.checkInit();
        DtCloudManager.checkPackageValid();
        DtCloudManager.checkNullCallBack(callback);

        RegisterRequest request = new RegisterRequest(username, password, vcode);
        request.setErrorListener(new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                handleError(callback, error);
            }
        });
        request.setSuccessListener(new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                if (response == null) {
                    callback.onFail("网络错误", 0, "response is null");
                } else {
                    try {
                        RegisterResult registerResult = new Gson().fromJson(response.toString(), RegisterResult.class);
                        if (registerResult.getErrcode() == 0) {
                            // Successful registration also logs the user in, through setLoginInfo
                            // like loginOtherUser, so DTService starts for the user's topic.
                            setLoginInfo(registerResult.getData().getUid(), registerResult.getData().getToken());
                            callback.onSuccess(registerResult, registerResult.getErrcode());
                        } else {
                            callback.onFail(registerResult.getErrmsg(), registerResult.getErrcode(),
                                    response.toString());
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();
                        callback.onFail("网络错误", 0, response.toString()
                                + ",  Throwable : " + e.toString());
                    }
                }
            }
        });
        request.send();
    }

    /**
     * Ignores a callback already in the list, compared with equals, so registering twice still
     * gives a single call per message.
     */
    public static void registerUserMessageCallback(DTIUserMessageCallback callback) {

        if (mUserMessageCallbacks.contains(callback)) {
            return;
        }

        mUserMessageCallbacks.add(callback);
    }

    /**
     * Needs no login; the vcode comes from getResetPasswordVcode. The request constructor takes
     * newPassword before vcode.
     */
    public static void resetPassword(String username, String vcode, String newPassword,
            final DTIOperateCallback<BaseResult> callback) {

        DtCloudManager.checkInit();
        DtCloudManager.checkPackageValid();
        DtCloudManager.checkNullCallBack(callback);

        ResetPasswordRequest request = new ResetPasswordRequest(username, newPassword, vcode);
        request.setErrorListener(new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                handleError(callback, error);
            }
        });
        request.setSuccessListener(new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                handleBaseResult(callback, response, BaseResult.class);
            }
        });
        request.send();
    }

    /**
     * Sets the in-memory session, saves uid and token through PrefsStore, then starts DTService
     * with TYPE_SUBSCRIBE for the user's topic. Each call sends a new start intent, even for the
     * same uid.
     */
    public static void setLoginInfo(String uid, String token) {

        mUid = uid;
        mToken = token;
        isLogin = true;
        PrefsStore.saveUid(mContext, uid);
        PrefsStore.saveToken(mContext, token);
        // Uses DtCloudManager's application context to start the service, while the PrefsStore
        // writes above use mContext from init.
        Intent service = new Intent(DtCloudManager.getApplicationContex(), DTService.class);
        service.putExtra(DTService.EXTRA_TYPE, DTService.TYPE_SUBSCRIBE);
        // This topic string must stay the same as the one handleUserMessage builds, or push
        // messages for the user will be dropped by its filter.
        service.putExtra(DTService.EXTRA_MAC, "dt2014/" + DtCloudManager.getAppId() + "/" + mUid);
        DtCloudManager.getApplicationContex().startService(service);
    }

    public static void setUserInfo(String nickName, String sex, String height, String birthday, String area,
            final DTIOperateCallback<BaseResult> callback) {

        DtCloudManager.checkInit();
        DtCloudManager.checkPackageValid();
        DtCloudManager.checkNullCallBack(callback);
        checkLogin();

        // The request constructor takes birthday before height, the reverse of this method's
        // parameter order.
        SetUserInfoRequest request = new SetUserInfoRequest(mUid, mToken, nickName, sex, birthday, height, area);
        request.setErrorListener(new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                handleError(callback, error);
            }
        });
        request.setSuccessListener(new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                handleBaseResult(callback, response, BaseResult.class);
            }
        });
        request.send();

    }

    /**
     * A null argument returns early; removing a callback that was never registered changes
     * nothing.
     */
    public static void unregisterUserMessageCallback(DTIUserMessageCallback callback) {

        if (callback == null) {
            return;
        }

        mUserMessageCallbacks.remove(callback);
    }

    /**
     * Needs a login; sends the message with the app name and version under the current uid and
     * token, and checks the reply as a plain BaseResult.
     */
    public static void userFeedback(String appName, String version, String message,
            final DTIOperateCallback<BaseResult> callback) {

        DtCloudManager.checkInit();
        DtCloudManager.checkPackageValid();
        DtCloudManager.checkNullCallBack(callback);
        checkLogin();

        FeedbackRequest request = new FeedbackRequest(mUid, mToken, message, appName, version);
        request.setErrorListener(new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                handleError(callback, error);
            }
        });
        request.setSuccessListener(new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                handleBaseResult(callback, response, BaseResult.class);
            }
        });
        request.send();
    }
}
