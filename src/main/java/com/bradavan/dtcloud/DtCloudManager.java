/*
 * Keeps the SDK's process-wide settings in static fields and gates the rest of the API behind a
 * one-time init. init runs only in the main process, stores the application context, sets up the
 * user and device-notice managers and reads the app id and key from manifest metadata. It then
 * either starts the push service and reports success, or asks the server to validate the package
 * name and caches a positive answer in preferences. The server setters rewrite the host and the
 * formal URL together, and reset undoes login, stops the service and restores the default hosts.
 * The credential and context getters throw until init has run.
 */
package com.bradavan.dtcloud;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bradavan.dtcloud.config.AppConfig;
import com.bradavan.dtcloud.device.DeviceNoticeManager;
import com.bradavan.dtcloud.net.NetworkMonitor;
import com.bradavan.dtcloud.net.NetworkStateObserver;
import com.bradavan.dtcloud.net.request.PackageValidateRequest;
import com.bradavan.dtcloud.push.DTIOperateCallback;
import com.bradavan.dtcloud.push.DTService;
import com.bradavan.dtcloud.util.PrefsStore;
import com.bradavan.dtcloud.util.ProcessUtils;
import com.bradavan.dtcloud.util.StringUtils;

import org.json.JSONObject;

/**
 * 初始化
 *
 */
public class DtCloudManager {

    /**
     * Server type codes read by setServerType and returned by getServerDominTypeByCountryCode;
     * setServerType ignores any other value.
     */
    public static int ServerDomainTypeNormal = 0x01;
    public static int ServerDomainTypeAWS = 0x02;
    public static int ServerDomainTypeEurope = 0x03;
    public static int ServerDomainTypeTest = 0x00;

    private static final String TAG = DtCloudManager.class.getSimpleName();
    /**
     * Set by init and cleared only by reset; every getter that calls checkInit depends on it.
     */
    private static boolean isInit;
    /**
     * 用于保存全局的Context
     */
    private static Context mContext;
    /**
     * true测试环境 　　false正式环境
     */
    private static boolean isTestEnvironment = true;        //默认测试环境

    /**
     * Starts true, so the first init skips both the preference lookup and network validation; only
     * a failed validation request sets it to false.
     */
    private static boolean isValidPackage = true;
    private static String mAppId = "";
    private static String mAppKey = "";
    private static String mAppSign = "";
    /**
     * Default enterprise id, replaced by the four-argument setAppInfo or by
     * setAppInfoEnterpriseId.
     */
    private static String mEnterpriseId = "21001";
    //服务器ip
    private static String mServiceIp = "";

    /**
     * setServerType and setAmazonEnvironment change only the formal URL; reset restores both URLs.
     */
    private static String mUrlFormal = "http://api.devicecloud.example/index.php/";
    private static String mUrlTest = "http://testapi.devicecloud.example/index.php/";

    /**
     * Only stored and returned here; this class never uses it.
     */
    private static int tcpTimeOut = 6000;

    private static boolean isDebug;

    private static boolean isFileLog;

    private DtCloudManager() {
    }

    public static void addNetworkStateObserver(NetworkStateObserver observer) {
        // NetworkMonitor is built from the stored context, so init must come first.
        checkInit();
        NetworkMonitor.getInstance(mContext).addObserver(observer);
    }

    /**
     * 初始化时判断是否初始化
     */
    protected static void checkInit() {
        if (!isInit) {
            throw new RuntimeException("Not have been init!");
        }
    }

    /**
     * 接口是否有回调
     * @param callback
     */
    protected static void checkNullCallBack(DTIOperateCallback callback) {
        if (callback == null) {
            throw new RuntimeException("callback can not been null!");
        }
    }

    /**
     * 验证是否有效
     */
    protected static void checkPackageValid() {
        if (!isValidPackage) {
            throw new RuntimeException("SDK valid error!");
        }
    }

    public static String getAppId() {
        checkInit();
        return mAppId;
    }

    public static String getAppKey() {
        checkInit();
        return mAppKey;
    }

    public static String getAppSign() {
        checkInit();
        return mAppSign;
    }

    /**
     * 用于获取全局Application的Context对象
     */
    public static Context getApplicationContex() {
        checkInit();
        return mContext;
    }

    public static int getServerDominTypeByCountryCode(String countryCode) {
        int serverType;

        // Example: "+86" gives Normal, a code listed in AppConfig.countryCodes gives AWS, and any
        // other code gives Europe; a null code throws NullPointerException.
        if (countryCode.equals("+86")){
            serverType = ServerDomainTypeNormal;
        } else {
            if (AppConfig.countryCodes.contains(countryCode)) {
                serverType = ServerDomainTypeAWS;
            } else {
                serverType = ServerDomainTypeEurope;
            }
        }

        return serverType;
    }

    public static String getServiceIp() {
        // The host is filled lazily from the test flag only while it is blank, so a host already
        // chosen by setServerType wins; reset blanks it again.
        if (StringUtils.isBlank(mServiceIp)) {
            mServiceIp = isTestEnvironment ? "testapi.devicecloud.example" : "api.devicecloud.example";
        }
        return mServiceIp;
    }

    public static int getTcpTimeOut() {
        return tcpTimeOut;
    }

    public static String getUrlFormal() {
        return mUrlFormal;
    }

    public static String getUrlTest() {
        return mUrlTest;
    }

    //企业id
    public static String getmEnterpriseId() {
        checkInit();
        return mEnterpriseId;
    }

    /**
     * 初始化SDk
     * @param context 执行应用的上下文
     * @param callback 接口回调
     */
    public static synchronized void init(Context context, DTIOperateCallback callback) {
        // The callback is checked before the process test, so a null callback throws even outside
        // the main process.
        checkNullCallBack(callback);
        final Context ctx = context.getApplicationContext();
        // Secondary processes return without invoking the callback.
        if (!ProcessUtils.isMainProcess(ctx)) return;
        if (isInit) {   //内部限制，若初始化过，不能再次使用
            if (isValidPackage) {
                callback.onSuccess(null, 0);
            } else {
                validPackageIfNeed(callback);
            }
            return;
        }

        // isInit must be true before startMQTTService, because that method goes through
        // getApplicationContex and its init check.
        mContext = ctx;
        isInit = true;

        UserManager.init(ctx);

        DeviceNoticeManager.init(ctx);

        //解析manifest中appId和appkey
        initAppIdAndKey();

        //获取验证状态
        if (!isValidPackage) {
            // Only reached after a failed validation followed by reset; a validity saved earlier
            // in preferences avoids another server request.
            isValidPackage = PrefsStore.isValidPackage(mContext);
        }

        //验证包名是否正确
        if (isValidPackage) {
            startMQTTService();
            callback.onSuccess(null, 0);
        } else {
            validPackageIfNeed(callback);
        }
    }

    private static void initAppIdAndKey() {
        // Credentials set through setAppInfo before init take precedence; the manifest is read
        // only while mAppId is blank.
        if (!StringUtils.isBlank(mAppId)) return;
        ApplicationInfo appInfo = null;
        try {
            appInfo = mContext.getPackageManager()
                    .getApplicationInfo(mContext.getPackageName(), PackageManager.GET_META_DATA);

            // get, rather than getString, turns a numeric metadata value into text; a missing key
            // becomes the text "null".
            mAppId = "" + appInfo.metaData.get("DTCLOUD_APPID");
            mAppKey = "" + appInfo.metaData.getString("DTCLOUD_APPKEY");
        } catch (Throwable e) {
            System.out.println("throwable = " + e.toString());
            return;
        }
        // Strips one pair of surrounding single quotes, e.g. 'abc' becomes abc.
        if (mAppId.startsWith("'") && mAppId.endsWith("'")) {
            mAppId = mAppId.substring(1, mAppId.length() - 1);
        }
        if (mAppKey.startsWith("'") && mAppKey.endsWith("'")) {
            mAppKey = mAppKey.substring(1, mAppKey.length() - 1);
        }
        // Unless setAppInfo is called, the sign is the same as the key.
        mAppSign = mAppKey;
    }

    public static boolean isDebug() {
        return isDebug;
    }

    public static boolean isFileLog() {
        return isFileLog;
    }

    public static boolean isInit() {
        return isInit;
    }

    /**
     * 是否在测试环境
     * @return 返回true为测试环境，false为正式环境
     */
    public static boolean isTestEnvironment() {
        return isTestEnvironment;
    }

    public static void removeNetworkStateObserver(NetworkStateObserver observer) {
        // Unlike addNetworkStateObserver, this does not call checkInit.
        NetworkMonitor.getInstance(mContext).removeObserver(observer);
    }

    public static synchronized void reset() {
        // stopMQTTService must run while isInit is still true, because getApplicationContex throws
        // afterwards; credentials and the validity flag are kept.
        UserManager.logoutUser();
        stopMQTTService();
        isInit = false;
        isTestEnvironment = true;
        mUrlTest = "http://testapi.devicecloud.example/index.php/";
        mUrlFormal = "http://api.devicecloud.example/index.php/";
        mServiceIp = "";
    }

    public static void setAmazonEnvironment() {
        // The test URL is left unchanged.
        setServiceIp("awsapi.devicecloud.example");
        isTestEnvironment = false;

        setUrlFormal("http://awsapi.devicecloud.example/index.php/");
    }

    public static void setAppInfo(String appId, String appKey, String sign) {
        mAppId = appId;
        mAppKey = appKey;
        mAppSign = sign;
    }

    public static void setAppInfo(String appId, String appKey, String sign, String enterpriseId) {
        mAppId = appId;
        mAppKey = appKey;
        mAppSign = sign;
        mEnterpriseId = enterpriseId;
    }

    public static void setAppInfoEnterpriseId(String enterpriseId) {
        mEnterpriseId = enterpriseId;
    }

    public static void setDebug(boolean debug) {
        isDebug = debug;
    }

    public static void setDefaultSendMsgVersion(int version) {
        DeviceManager.defaultVersion = version;
    }

    public static void setFileLog(boolean fileLog) {
        isFileLog = fileLog;
    }

    public static void setServerType(int serverType) {
        String url = "";
        // Each known code sets the test flag, the host and the formal URL together; the test code
        // also writes the test address into the formal URL.
        if (serverType == ServerDomainTypeTest) {
            isTestEnvironment = true;
            setServiceIp("testapi.devicecloud.example");
            url = "http://testapi.devicecloud.example/index.php/";
        } else if (serverType == ServerDomainTypeNormal) {
            //切换为国内正式环境
            isTestEnvironment = false;
            setServiceIp("api.devicecloud.example");
            url = "http://api.devicecloud.example/index.php/";
        } else if (serverType == ServerDomainTypeAWS) {
            isTestEnvironment = false;
            setServiceIp("awsapi.devicecloud.example");
            url = "http://awsapi.devicecloud.example/index.php/";
        } else if (serverType == ServerDomainTypeEurope) {
            isTestEnvironment = false;
            setServiceIp("eurapi.devicecloud.example");
            url = "http://eurapi.devicecloud.example/index.php/";
        } else {
            // Unknown codes return here and leave all settings unchanged.
            return;
        }

        setUrlFormal(url);
    }

    public static void setServiceIp(String ip) {
        mServiceIp = ip;
    }

    public static void setTcpTimeOut(int tcpTimeOut) {
        DtCloudManager.tcpTimeOut = tcpTimeOut;
    }

    /**
     * 设置是否是测试环境
     * @param isTestEnvironment
     */
    public static void setTestEnvironment(boolean isTestEnvironment) {
        DtCloudManager.isTestEnvironment = isTestEnvironment;
    }

    public static void setUrlFormal(String url) {
        mUrlFormal = url;
    }

    public static void setUrlTest(String url) {
        mUrlTest = url;
    }

    private static void startMQTTService() {
        // The service is started with the stored application context, which is only available
        // after init.
        Intent intent = new Intent(getApplicationContex(), DTService.class);
        getApplicationContex().startService(intent);
    }

    private static void stopMQTTService() {
        Intent intent = new Intent(getApplicationContex(), DTService.class);
        getApplicationContex().stopService(intent);
    }

    private static void validPackageIfNeed(final DTIOperateCallback callback) {
        // A valid package needs no request, and then the callback is not invoked.
        if (isValidPackage) {
            System.out.println(TAG + ": valid true");
            return;
        }

        PackageValidateRequest request = new PackageValidateRequest(mContext.getPackageName());
        request.setErrorListener(new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                isValidPackage = false;
                // 30000 reports a transport failure, as opposed to the 4000x codes below.
                callback.onFail(error.toString(), 30000, null);
            }
        });
        request.setSuccessListener(new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    int errCode = response.getInt("errcode");
                    String errMsg = response.getString("errmsg");

                    System.out.println("validPackage : " + response.toString() + "; name = " + mContext.getPackageName());
                    if (errCode == 0) {
                        isValidPackage = true;
                        // The positive result is saved so that a later init can skip the request.
                        PrefsStore.saveValidPackage(mContext, isValidPackage);

                        startMQTTService();
                        callback.onSuccess(null, 0);
                    } else {
                        // 40001 means the server rejected the package; 40000 means the response
                        // could not be parsed.
                        callback.onFail(errMsg, 40001, null);
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                    callback.onFail("", 40000, null);
                }
            }
        });
        request.send();
    }
}
