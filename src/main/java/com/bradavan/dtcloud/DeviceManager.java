/*
 * Static entry point for device work: Wi-Fi provisioning through one of several link
 * implementations, LAN search, cloud device and timer requests, and sending control frames to a
 * device. Provisioning stores the chosen linker in mLinkManipulator, installs a LinkListener, then
 * starts the link; a matched device is either reported directly or bound in the cloud, and then
 * subscribed through DTService. Cloud calls build a Volley request, attach error and success
 * listeners, then send; replies are parsed with Gson or org.json into DTIOperateCallback or
 * DTIDeviceConnectCallback results. Control frames go to the device's near host over TCP when
 * DeviceStateManager marks it near, otherwise to DTService for remote publishing. Most public
 * calls first run the DtCloudManager init and package checks, and many also check login.
 */
package com.bradavan.dtcloud;

import android.content.Context;
import android.content.Intent;

import com.android.volley.NoConnectionError;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.bradavan.dtcloud.config.AppConfig;
import com.bradavan.dtcloud.util.AsyncExecutor;
import com.bradavan.dtcloud.util.ByteUtils;
import com.bradavan.dtcloud.util.Logger;
import com.bradavan.dtcloud.util.PacketBuilder;
import com.bradavan.dtcloud.util.StringUtils;
import com.bradavan.dtcloud.device.DeviceNoticeManager;
import com.bradavan.dtcloud.device.DeviceState;
import com.bradavan.dtcloud.device.DeviceStateManager;
import com.bradavan.dtcloud.device.link.ApModeLinkManipulator;
import com.bradavan.dtcloud.device.link.BaseLinkManipulator;
import com.bradavan.dtcloud.device.link.LinkListener;
import com.bradavan.dtcloud.device.link.bxsmart.BxSmartLinker;
import com.bradavan.dtcloud.device.link.esptouch.EsptouchLinker;
import com.bradavan.dtcloud.device.link.esptouch.EsptouchMultiLinker;
import com.bradavan.dtcloud.device.link.hf.HfLinker;
import com.bradavan.dtcloud.device.link.lianshengde.LianShengDeLinker;
import com.bradavan.dtcloud.device.link.easylink2.ApLinkManager;
import com.bradavan.dtcloud.device.link.easylink2.MulticastLinker;
import com.bradavan.dtcloud.device.link.qk.QkLinker;
import com.bradavan.dtcloud.device.link.realtek.RealtekLinkManipulator;
import com.bradavan.dtcloud.device.link.wifi6060.Wifi6060Linker;
import com.bradavan.dtcloud.device.link.xlw6060.Xlw6060Linker;
import com.bradavan.dtcloud.device.net.CommandBuilder;
import com.bradavan.dtcloud.device.net.FirmwareUpgradeRequest;
import com.bradavan.dtcloud.device.net.FirmwareUpgrader;
import com.bradavan.dtcloud.device.net.PacketWriter;
import com.bradavan.dtcloud.device.net.ServeDomainRequest;
import com.bradavan.dtcloud.device.net.TcpRequestManager;
import com.bradavan.dtcloud.device.protocol.DeviceInfo;
import com.bradavan.dtcloud.device.protocol.FirmwareUpgradeManager;
import com.bradavan.dtcloud.device.scanner.DeviceSearchCallback;
import com.bradavan.dtcloud.device.scanner.DeviceSearcher;
import com.bradavan.dtcloud.net.request.BindDeviceByApplyRequest;
import com.bradavan.dtcloud.net.request.BindDeviceRequest;
import com.bradavan.dtcloud.net.request.BindGprsRequest;
import com.bradavan.dtcloud.net.request.CheckUpdateRequest;
import com.bradavan.dtcloud.net.request.DeleteDeviceRequest;
import com.bradavan.dtcloud.net.request.DeleteDeviceUsersRequest;
import com.bradavan.dtcloud.net.request.DeleteTimerRequest;
import com.bradavan.dtcloud.net.request.DeviceListRequest;
import com.bradavan.dtcloud.net.request.GetDeviceTimersRequest;
import com.bradavan.dtcloud.net.request.GetDeviceUsersRequest;
import com.bradavan.dtcloud.net.request.GprsHttpMessageRequest;
import com.bradavan.dtcloud.net.request.NewBindDeviceRequest;
import com.bradavan.dtcloud.net.request.RenameDeviceRequest;
import com.bradavan.dtcloud.net.request.SaveTimerRequest;
import com.bradavan.dtcloud.net.request.SetTimerSwitchRequest;
import com.bradavan.dtcloud.net.request.ShareDeviceRequest;
import com.bradavan.dtcloud.net.request.UploadDeviceTokenRequest;
import com.bradavan.dtcloud.push.DTAccountDeleteResult;
import com.bradavan.dtcloud.push.DTAccountListResult;
import com.bradavan.dtcloud.push.DTConnectedDevice;
import com.bradavan.dtcloud.push.DTDeviceState;
import com.bradavan.dtcloud.push.DTFirmwareUpgradeResult;
import com.bradavan.dtcloud.push.DTIDeviceConnectCallback;
import com.bradavan.dtcloud.push.DTIDeviceMessageCallback;
import com.bradavan.dtcloud.push.DTIDeviceStateCallback;
import com.bradavan.dtcloud.push.DTIFirmwareUpgradeCallback;
import com.bradavan.dtcloud.push.DTIMqttConnectCallback;
import com.bradavan.dtcloud.push.DTIOperateCallback;
import com.bradavan.dtcloud.push.DTService;
import com.bradavan.dtcloud.result.AppVersionResult;
import com.bradavan.dtcloud.result.BaseResult;
import com.bradavan.dtcloud.result.DeviceTimersResult;
import com.bradavan.dtcloud.result.DeviceUsersResult;
import com.bradavan.dtcloud.result.SaveTimerResult;
import com.bradavan.dtcloud.result.UserDevicesResult;
import com.google.gson.Gson;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * All members are static, so the linker, the searcher and defaultVersion are shared by every
 * caller in the process, and starting a new provisioning or search replaces the one in progress.
 */
public class DeviceManager {
    private static final String TAG = "DeviceManager";

    /**
     * Values callers pass as wifiType to pick a provisioning linker; getWifiModular maps each of 1
     * to 11 to one linker's getInstance() and returns null for any other value.
     */
    public final static int WIFI_QK = 1;
    public final static int WIFI_HF = 2;
    public final static int WIFI_LX = 3;
    public final static int WIFI_MWR = 4;
    public final static int WIFI_6060 = 5;
    public final static int WIFI_XLW_6060 = 6;
    public final static int WIFI_LX_LIANG_MING = 7;
    public final static int WIFI_MWR_AP = 8;
    public final static int WIFI_BX_SMART = 9;
    public final static int WIFI_REAlTEK_8711 = 10;
    public final static int WIFI_LIAN_SHENG_DE = 11;

    /**
     * The only wifiType that getApWifiModular accepts; getWifiModular does not list it, so it can
     * drive AP-mode matching but not startDeviceMatchingNetwork.
     */
    public final static int WIFI_AP_TYPE_THIRD = 100;

    /**
     * Searcher created by startSearchDevice and set back to null by stopSearchDevice, so a
     * non-null value means a search was started and not yet stopped.
     */
    private static DeviceSearcher mDeviceSearcher;
    /**
     * Holds whichever linker was started last, by AP-mode matching, normal matching or
     * startApSearch; both stop methods act on this one object, so starting another flow means an
     * older one can no longer be stopped through here.
     */
    private static BaseLinkManipulator mLinkManipulator;


    /**
     * Public and mutable, and read at call time by two overloads: firmwareUpgrade uses it as
     * headVersion and the four-argument sendMessage uses it as action. With the value 2, those
     * calls send the user's uid and use buildFrameEE; setting it to 1 switches them to
     * AppConfig.defaultId and buildFrameAA.
     */
    public static int defaultVersion = 2;

    /**
     * Matches the device without a cloud bind (binded is false), so success yields a
     * DTConnectedDevice with dataId "0" that is already subscribed.
     * startDeviceMatchingNetworkServeDomain relies on this as its first step.
     */
    public static void startDeviceMatchingLan(Context context, int wifiType,final int deviceType,
                                              String deviceName, String ssid, String wifiPassword, final DTIDeviceConnectCallback callback) {
        startDeviceMatchingNetwork(context, wifiType, deviceType, deviceType, false, deviceName, ssid, wifiPassword, callback);
    }

    //ap模式下的匹配。
    public static void startApModeMatchingNetwork(Context context, int wifiType, final int deviceType, final boolean binded,
                                                  final String deviceName, String ssid, String wifiPassword, final DTIDeviceConnectCallback callback) {
        // Precondition for all matching flows: a null callback throws at once, before any linker
        // is touched, because every later result path calls it without a null check.
        if (callback == null) {
            throw new RuntimeException("callback can not been null!");
        }
        // Login is checked here even though the AP path does not bind in the cloud when binded is
        // false.
        UserManager.checkLogin();

        // getApWifiModular returns null unless wifiType is WIFI_AP_TYPE_THIRD, and the next line
        // calls through the result, so callers must pass that value here.
        mLinkManipulator = getApWifiModular(wifiType);
        // getInstance may hand back the same object used by an earlier run, so the link is stopped
        // before init reconfigures it with the new ssid, password and device type.
        mLinkManipulator.stopLink();
        // deviceType goes in as its decimal string, the same form onConnect later compares the
        // reported product type against.
        mLinkManipulator.init(context, ssid, wifiPassword, AppConfig.defaultId, deviceType + "");

        // Both the primary and the backup host are taken from getServiceIp, so the device is given
        // the same host twice.
        String cloudDomain = DtCloudManager.getServiceIp();
        String cloudBackupDomain = DtCloudManager.getServiceIp();
        ((ApModeLinkManipulator) mLinkManipulator).setCloudHosts(cloudDomain, cloudBackupDomain);
        mLinkManipulator.setResultListener(new LinkListener() {
            @Override
            public void onTimeout() {
                // Timeouts are posted through AsyncExecutor so the callback does not run on the
                // linker's own thread; every matching flow reports a timeout as code 30100.
                AsyncExecutor.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onFail(30100, "连接超时");
                    }
                });
            }

            @Override
            public boolean onConnect(final DeviceInfo deviceInfo) {
                String type = deviceInfo.getProductType();
                System.out.println("onConnect type=" + type + ", mac=" + deviceInfo.getMac());

                // The match is an exact string comparison: deviceType 12 accepts a reported "12"
                // but rejects "012", " 12" or a blank type.
                if (!StringUtils.isBlank(type) && type.equals(deviceType + "")) {

                    // With binded set, bindDeviceByMatchingNetwork reports success or failure to
                    // the callback itself; otherwise the device is reported locally without any
                    // server record.
                    if (binded) {
                        bindDeviceByMatchingNetwork(deviceInfo.getMac(),
                                deviceInfo.getProductType(),
                                deviceInfo.getIp(),
                                deviceName, callback);
                    } else {
                        AsyncExecutor.post(new Runnable() {
                            @Override
                            public void run() {
                                DTConnectedDevice dtConnectedDevice = new DTConnectedDevice();
                                dtConnectedDevice.setMac(deviceInfo.getMac());
                                // No bind request ran on this branch, so there is no server id;
                                // bound paths take dataId from the response's data.id instead.
                                dtConnectedDevice.setDataId("0");
                                dtConnectedDevice.setModuleIp(deviceInfo.getIp());
                                dtConnectedDevice.setType(deviceInfo.getProductType());
                                // The subscribe intent goes out before onSuccess, so the DTService
                                // subscription is already requested by the time the caller sees
                                // the device.
                                subscribeDevice(deviceInfo.getMac());
                                callback.onSuccess(dtConnectedDevice);
                            }
                        });
                    }
                    // true only for an accepted device; any other product type gives false and
                    // causes no callback, so the caller keeps waiting for a match or a timeout.
                    return true;
                } else {
                    return false;
                }
            }
        });

        // startLink comes last so the listener set above is in place before any result can be
        // reported.
        mLinkManipulator.startLink();
    }

    /**
     * Same flow as the private startDeviceMatchingNetwork with binding always on, except the bind
     * goes through bindActivatedDeviceByMatchingNetwork and NewBindDeviceRequest.
     */
    private static void startActivatedDeviceMatchingNetwork(Context context, int wifiType, final int deviceType, int deviceType2,
                                                            final String deviceName, String ssid, String wifiPassword, final DTIDeviceConnectCallback callback) {
        if (callback == null) {
            throw new RuntimeException("callback can not been null!");
        }
        UserManager.checkLogin();

        // getWifiModular returns null for a wifiType outside 1 to 11, and the next line calls
        // through the result.
        mLinkManipulator = getWifiModular(wifiType);
        mLinkManipulator.stopLink();
        mLinkManipulator.init(context, ssid, wifiPassword, AppConfig.defaultId, deviceType + "");
        mLinkManipulator.setResultListener(new LinkListener() {
            @Override
            public void onTimeout() {
                AsyncExecutor.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onFail(30100, "连接超时");
                    }
                });
            }

            @Override
            public boolean onConnect(final DeviceInfo deviceInfo) {
                String type = deviceInfo.getProductType();
                System.out.println("onConnect type=" + type + ", mac=" + deviceInfo.getMac());

                if (!StringUtils.isBlank(type) && type.equals(deviceType + "")) {
                    // The bind call reports to the callback; onConnect only returns true here, so
                    // the accepted device is handled exactly once by this listener.
                    bindActivatedDeviceByMatchingNetwork(deviceInfo.getMac(),
                            deviceInfo.getProductType(),
                            deviceInfo.getIp(),
                            deviceName, callback);
                    return true;
                } else {
                    return false;
                }
            }
        });

        mLinkManipulator.startLink();
    }

    /**
     * Chains three steps: local matching without a bind, a ServeDomainRequest for the found mac,
     * and then either a cloud bind or a plain success depending on binded. Timeouts in the first
     * step arrive as the linker's 30100 code and a domain timeout as 400.
     */
    public static void startDeviceMatchingNetworkServeDomain(Context context, int wifiType,final int deviceType,
                                                             final boolean binded, final String deviceName, String ssid, String wifiPassword, final DTIDeviceConnectCallback callback){
        // The wrapper passed down is never null, so the null check in startDeviceMatchingNetwork
        // always passes and a null outer callback gets through; that is why each step below checks
        // callback before using it.
        startDeviceMatchingLan(context, wifiType, deviceType, deviceName, ssid, wifiPassword, new DTIDeviceConnectCallback() {
            @Override
            public void onFail(int errorCode, String msg) {
                if (callback != null){
                    callback.onFail(errorCode,msg);
                }
            }

            @Override
            public void onSuccess(final DTConnectedDevice device) {

                // The device reaching this point has already been subscribed by the inner matching
                // step; the domain request is keyed only by its mac.
                new ServeDomainRequest(device.getMac(), new ServeDomainRequest.ServeDomainCallback() {
                    @Override
                    public void onBound() {
                        // On the bind branch, bindDeviceByMatchingNetwork reports the final
                        // result, so success is not posted twice.
                        if (binded) {
                            bindDeviceByMatchingNetwork(device.getMac(),
                                    device.getType(),
                                    device.getModuleIp(),
                                    deviceName, callback);
                        } else {
                            AsyncExecutor.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (callback != null) {
                                        callback.onSuccess(device);
                                    }
                                }
                            });
                        }
                    }

                    @Override
                    public void onTimeout() {
                        // A domain timeout is reported as code 400, distinct from the 30100 the
                        // linker uses for a matching timeout.
                        AsyncExecutor.post(new Runnable() {
                            @Override
                            public void run() {
                                if (callback != null){
                                    callback.onFail(400,"设备域名设置失败");
                                }
                            }
                        });
                    }
                }).start();
            }
        });
    }

    /**
     * Public form that always binds in the cloud after a match (binded is true).
     */
    public static void startDeviceMatchingNetwork(Context context, int wifiType,final int deviceType,
                                                  String deviceName, String ssid, String wifiPassword, final DTIDeviceConnectCallback callback) {
        startDeviceMatchingNetwork(context, wifiType, deviceType, deviceType, true, deviceName, ssid, wifiPassword, callback);
    }

    /**
     * Core matching flow shared by startDeviceMatchingLan and the public
     * startDeviceMatchingNetwork; the binded flag alone decides between a cloud bind and a
     * local-only result.
     */
    private static void startDeviceMatchingNetwork(Context context, int wifiType, final int deviceType, int deviceType2,
                                                   final boolean binded, final String deviceName, String ssid, String wifiPassword, final DTIDeviceConnectCallback callback) {
        if (callback == null) {
            throw new RuntimeException("callback can not been null!");
        }
        UserManager.checkLogin();

        // Same precondition as the AP variant: an unknown wifiType yields null and the next call
        // goes through it.
        mLinkManipulator = getWifiModular(wifiType);
        mLinkManipulator.stopLink();
        mLinkManipulator.init(context, ssid, wifiPassword, AppConfig.defaultId, deviceType + "");
        mLinkManipulator.setResultListener(new LinkListener() {
            @Override
            public void onTimeout() {
                AsyncExecutor.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onFail(30100, "连接超时");

                    }
                });
            }

            @Override
            public boolean onConnect(final DeviceInfo deviceInfo) {
                String type = deviceInfo.getProductType();
                System.out.println("onConnect type=" + type + ", mac=" + deviceInfo.getMac());

                // Same exact decimal-string match as in startApModeMatchingNetwork; a mismatch
                // returns false with no callback.
                if (!StringUtils.isBlank(type) && type.equals(deviceType + "")) {

                    if (binded) {
                        bindDeviceByMatchingNetwork(deviceInfo.getMac(),
                                deviceInfo.getProductType(),
                                deviceInfo.getIp(),
                                deviceName, callback);
                    } else {
                        AsyncExecutor.post(new Runnable() {
                            @Override
                            public void run() {
                                DTConnectedDevice dtConnectedDevice = new DTConnectedDevice();
                                dtConnectedDevice.setMac(deviceInfo.getMac());
                                dtConnectedDevice.setDataId("0");
                                dtConnectedDevice.setModuleIp(deviceInfo.getIp());
                                dtConnectedDevice.setType(deviceInfo.getProductType());
                                // Subscribe comes before onSuccess, the same order as in the AP
                                // path.
                                subscribeDevice(deviceInfo.getMac());
                                callback.onSuccess(dtConnectedDevice);
                            }
                        });
                    }
                    return true;
                } else {
                    return false;
                }
            }
        });

        mLinkManipulator.startLink();
    }

    /**
     * Stops whatever mLinkManipulator holds, which after startApSearch is the search linker;
     * stopLink is called here, not stopSearch.
     */
    public static void stopDeviceMatchingNetwork() {
        if (mLinkManipulator != null) {
            mLinkManipulator.stopLink();
        }
    }

    /**
     * Stops the link on the last manipulator set, as stopDeviceMatchingNetwork does.
     */
    public static void stopApModeMatchingNetwork() {
        if (mLinkManipulator != null) {
            mLinkManipulator.stopLink();
        }
    }

    // 按模块类型选择配网实现，未知类型返回 null
    private static BaseLinkManipulator getWifiModular(int wifiType) {
        BaseLinkManipulator linkManipulator;
        // WIFI_MWR_AP gives ApLinkManager. ApModeLinkManipulator is reached only through
        // getApWifiModular with WIFI_AP_TYPE_THIRD.
        switch (wifiType) {
            case WIFI_QK:
                linkManipulator = QkLinker.getInstance();
                break;
            case WIFI_HF:
                linkManipulator = HfLinker.getInstance();
                break;
            case WIFI_LX:
                linkManipulator = EsptouchLinker.getInstance();
                break;
            case WIFI_MWR:
                linkManipulator = MulticastLinker.getInstance();
                break;
            case WIFI_6060:
                linkManipulator = Wifi6060Linker.getInstance();
                break;
            case WIFI_XLW_6060:
                linkManipulator = Xlw6060Linker.getInstance();
                break;
            case WIFI_LX_LIANG_MING:
                linkManipulator = EsptouchMultiLinker.getInstance();
                break;
            case WIFI_MWR_AP:
                linkManipulator = ApLinkManager.getInstance();
                break;
            case WIFI_BX_SMART:
                linkManipulator = BxSmartLinker.getInstance();
                break;
            case WIFI_REAlTEK_8711:
                linkManipulator = RealtekLinkManipulator.getInstance();
                break;
            case WIFI_LIAN_SHENG_DE:
                linkManipulator = LianShengDeLinker.getInstance();
                break;
            // A null result here is not checked by any caller in this class; they dereference it
            // on the next line.
            default:
                linkManipulator = null;
                break;
        }
        return linkManipulator;
    }

    /**
     * Only WIFI_AP_TYPE_THIRD (100) yields a linker; any other value, including the 1 to 11
     * constants, yields null.
     */
    private static BaseLinkManipulator getApWifiModular(int wifiType) {
        return wifiType != WIFI_AP_TYPE_THIRD ? null : ApModeLinkManipulator.getInstance();
    }

    /**
     * Fetches the user's bound devices and syncs local state from the listing: each mac gets a
     * DeviceState with its remote status and a subscription. errcode 400011 clears remote states
     * and still counts as success.
     */
    public static void getBindDevices(final DTIOperateCallback<UserDevicesResult> callback) {
        DtCloudManager.checkInit();
        DtCloudManager.checkPackageValid();
        DtCloudManager.checkNullCallBack(callback);
        UserManager.checkLogin();

        DeviceListRequest request = new DeviceListRequest(UserManager.getUid(), UserManager.getToken(), "0");
        request.setErrorListener(new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                handleErrorBase(callback, error);
            }
        });
        request.setSuccessListener(new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // A null body is reported as code 404 with the text "response is null", the same
                // convention as handleBaseResult.
                if (response == null) {
                    callback.onFail("网络错误", 404, "response is null");
                } else {
                    try {
                        Gson gson = new Gson();
                        UserDevicesResult result = gson.fromJson(response.toString(), UserDevicesResult.class);
                        if (result.getErrcode() == 0) {
                            // Collects mac to status for every listed device so the whole listing
                            // can be handed to markMissingOffline after the loop.
                            HashMap<String, Integer> states = new HashMap<>();
                            int count = result.getData().size();
                            for (int i = 0; i < count; i++) {
                                String mac = result.getData().get(i).getMac();
                                // status arrives as a string; a non-numeric value throws
                                // NumberFormatException, which the catch below turns into a 404
                                // failure after some devices may already have been updated.
                                int state = Integer.parseInt(result.getData().get(i).getStatus());

                                // A mac not seen before gets a fresh DeviceState stored under that
                                // mac, so later lookups in sendMessage and firmwareUpgrade find
                                // it.
                                DeviceState deviceState = DeviceStateManager.getInstance().getDeviceState(mac);
                                if (deviceState == null) {
                                    deviceState = new DeviceState();
                                    deviceState.setMac(mac);
                                    DeviceStateManager.getInstance().putDeviceState(mac, deviceState);
                                }

                                deviceState.setRemoteState(state);
                                // Every listed device is subscribed on each call, not only newly
                                // seen ones.
                                subscribeDevice(mac);
                                states.put(mac, state);
                            }

                            // Runs only after the loop, with the complete map of macs in this
                            // listing, so DeviceStateManager can compare the listing against the
                            // devices it already holds.
                            DeviceStateManager.getInstance().markMissingOffline(states);
                        } else if (result.getErrcode() == 400011) {
                            // For 400011 no listing is read; local remote states are cleared
                            // instead, and the next check still reports success to the caller.
                            DeviceStateManager.getInstance().clearRemoteStates();
                        }

                        // Success covers both 0 and 400011, so a caller cannot tell them apart
                        // except through the result's errcode.
                        if (result.getErrcode() == 0 || result.getErrcode() == 400011) {
                            callback.onSuccess(result, 0);
                        } else {
                            callback.onFail(result.getErrmsg(), result.getErrcode(), response.toString());
                        }

                    } catch (Throwable throwable) {
                        throwable.printStackTrace();
                        callback.onFail("网络错误", 404, response.toString() + "; Throwable : " + throwable.toString());
                    }
                }
            }
        });
        request.send();
    }

    /**
     * Like unbindDevice but also passes deviceId to DeleteDeviceRequest; the local cleanup on
     * success is the same.
     */
    public static void newUnbindDevice(final String mac, String deviceId, String dataId, final DTIOperateCallback<BaseResult> callback) {
        DtCloudManager.checkInit();
        DtCloudManager.checkPackageValid();
        DtCloudManager.checkNullCallBack(callback);
        UserManager.checkLogin();

        DeleteDeviceRequest request = new DeleteDeviceRequest(UserManager.getUid(), UserManager.getToken(), deviceId, dataId);

        request.setErrorListener(new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                handleErrorBase(callback, error);
            }
        });
        request.setSuccessListener(new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (response == null) {
                    callback.onFail("网络错误", 404, "response is null");
                } else {
                    try {
                        Gson gson = new Gson();
                        BaseResult result = gson.fromJson(response.toString(), BaseResult.class);

                        // errcode 400011 is treated like a successful delete, so the socket and
                        // subscription cleanup below runs for it too.
                        if (result.getErrcode() == 0 || result.getErrcode() == 400011) {
                            // clearAllSockets takes no mac, so it is not scoped to the device
                            // being unbound.
                            TcpRequestManager.getInstance().clearAllSockets();
                            // Unsubscribing happens only after the server accepts the delete; a
                            // failed delete leaves the subscription in place.
                            unsubscribeDevice(mac);
                            callback.onSuccess(result, 0);
                        } else {
                            callback.onFail(result.getErrmsg(), result.getErrcode(), response.toString());
                        }
                    } catch (Throwable throwable) {
                        callback.onFail("网络错误", 404, response.toString() + "; Throwable : " + throwable.toString());
                    }
                }
            }
        });
        request.send();
    }

    /**
     * The request carries no user fields, yet login is still checked before it is built.
     */
    public static void checkAppVersion(final DTIOperateCallback<AppVersionResult> callback) {
        DtCloudManager.checkInit();
        DtCloudManager.checkPackageValid();
        DtCloudManager.checkNullCallBack(callback);
        UserManager.checkLogin();

        CheckUpdateRequest request = new CheckUpdateRequest();
        request.setErrorListener(new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                handleErrorBase(callback, error);
            }
        });
        request.setSuccessListener(new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                handleBaseResult(callback, response, AppVersionResult.class);
            }
        });
        request.send();
    }

    public static void gprsFirmwareUpgrade(String mac, int action, final DTIOperateCallback<DTFirmwareUpgradeResult> callback) {
        DtCloudManager.checkInit();
        DtCloudManager.checkPackageValid();
        DtCloudManager.checkNullCallBack(callback);

        // The upgrader is built before the online check, so it is created even when the call fails
        // with -2 below.
        FirmwareUpgrader upgrader = new FirmwareUpgrader(mac, UserManager.getUid(), action);

        DeviceState state = DeviceStateManager.getInstance().getDeviceState(mac);

        // This path needs the device online remotely; being near is not checked. Unlike most calls
        // here it does not check login. Action 1 checks for a new version and any other value
        // starts the download.
        if (state == null || !state.isRemoteOnline()) {
            callback.onFail("设备不在线", -2, null);
            return;
        }

        if (action == 1) {
            upgrader.startVersionCheck(callback);
        } else {
            upgrader.startDownload(callback);
        }
    }

    /**
     * Reads defaultVersion on every call, so changing it alters the headVersion used here from
     * then on.
     */
    public static void firmwareUpgrade(String mac, int action, final DTIOperateCallback<DTFirmwareUpgradeResult> callback) {
        firmwareUpgrade(mac, action, defaultVersion, callback);
    }

    /**
     * 开始固件升级
     */
    public static void firmwareUpgrade(String mac, int action, int headVersion, final DTIOperateCallback<DTFirmwareUpgradeResult> callback) {
        DtCloudManager.checkInit();
        DtCloudManager.checkPackageValid();
        DtCloudManager.checkNullCallBack(callback);

        DeviceState state = DeviceStateManager.getInstance().getDeviceState(mac);

        // Only near presence counts here, unlike gprsFirmwareUpgrade, which requires remote
        // presence.
        if (state == null || !state.isNear()) {
            callback.onFail("设备近场不在线", -2, null);
            return;
        }

        String userId = UserManager.getUid();

        // headVersion 1 sends AppConfig.defaultId, 2 sends the uid, and any other value keeps the
        // uid set above; for example 3 behaves like 2 for the id but is still passed on to the
        // request as 3.
        if (headVersion == 1) {
            userId = AppConfig.defaultId;
        } else if (headVersion == 2) {
            userId = UserManager.getUid();
        }

        // state.getHost() is the near address cached in DeviceState, the same host sendNearMsg
        // uses.
        FirmwareUpgradeRequest request = new FirmwareUpgradeRequest(mac, state.getHost(), userId, action, headVersion);
        if (action == 1) {
            request.startVersionCheck(callback);
        } else {
            request.startDownload(callback);
        }
    }

    /**
     * Asks DTService to subscribe to DEVICE_TOPIC plus the mac; each call starts the service with
     * a new intent, and this class calls it again for a mac that is already subscribed.
     */
    public static void subscribeDevice(String mac) {
        DtCloudManager.checkInit();
        DtCloudManager.checkPackageValid();

        Intent serviceIntent = new Intent(DtCloudManager.getApplicationContex(), DTService.class);
        serviceIntent.putExtra(DTService.EXTRA_TYPE, DTService.TYPE_SUBSCRIBE);
        serviceIntent.putExtra(DTService.EXTRA_MAC, DTService.DEVICE_TOPIC + mac);
        DtCloudManager.getApplicationContex().startService(serviceIntent);
    }

    /**
     * Sends TYPE_CLEAR with no mac extra, so the request is not tied to any one device.
     */
    private static void clearSubscribeDevice() {
        DtCloudManager.checkInit();
        DtCloudManager.checkPackageValid();

        Intent serviceIntent = new Intent(DtCloudManager.getApplicationContex(), DTService.class);
        serviceIntent.putExtra(DTService.EXTRA_TYPE, DTService.TYPE_CLEAR);
        DtCloudManager.getApplicationContex().startService(serviceIntent);
    }

    /**
     * Mirror of subscribeDevice with TYPE_UNSUBSCRIBE and the same topic form, so the two must
     * build the topic identically for the unsubscribe to match.
     */
    public static void unsubscribeDevice(String mac) {
        DtCloudManager.checkInit();
        DtCloudManager.checkPackageValid();

        Intent serviceIntent = new Intent(DtCloudManager.getApplicationContex(), DTService.class);
        serviceIntent.putExtra(DTService.EXTRA_TYPE, DTService.TYPE_UNSUBSCRIBE);
        serviceIntent.putExtra(DTService.EXTRA_MAC, DTService.DEVICE_TOPIC + mac);
        DtCloudManager.getApplicationContex().startService(serviceIntent);
    }

    /**
     * Returns null for a mac with no cached state, otherwise a DTDeviceState built from it by
     * DTDeviceState.instance.
     */
    public static DTDeviceState getDevicesState(String mac) {
        DeviceState deviceState = DeviceStateManager.getInstance().getDeviceState(mac);
        if (deviceState == null) {
            return null;
        }
        return DTDeviceState.instance(deviceState);
    }

    /**
     * Unlike the message and MQTT registrations, the state callback registration and removal skip
     * the init and package checks.
     */
    public static void registerDeviceStateCallback(DTIDeviceStateCallback callback) {
        DeviceStateManager.getInstance().addStateCallback(callback);
    }

    public static void unregisterDeviceStateCallback(DTIDeviceStateCallback callback) {
        DeviceStateManager.getInstance().removeStateCallback(callback);
    }

    public static void registerDeviceMessageCallback(DTIDeviceMessageCallback callback) {
        DtCloudManager.checkInit();
        DtCloudManager.checkPackageValid();

        DeviceNoticeManager.addMessageCallback(callback);
    }

    public static void unregisterDeviceMessageCallback(DTIDeviceMessageCallback callback) {
        DeviceNoticeManager.removeMessageCallback(callback);
    }

    /**
     * setMqttCallback takes one callback and clearMqttCallback takes none, unlike the add/remove
     * pairs used for the other callback kinds.
     */
    public static void registerMqttConnectCallback(DTIMqttConnectCallback callback){
        DtCloudManager.checkInit();
        DtCloudManager.checkPackageValid();

        DeviceNoticeManager.setMqttCallback(callback);
    }

    public static void unRegisterMqttConnectCallback(){
        DeviceNoticeManager.clearMqttCallback();
    }
    public static void registerFirmwareUpgradeCallback(DTIFirmwareUpgradeCallback callback) {
        FirmwareUpgradeManager.getInstance().addCallback(callback);
    }

    public static void unregisterFirmwareUpgradeCallback(DTIFirmwareUpgradeCallback callback) {
        FirmwareUpgradeManager.getInstance().removeCallback(callback);
    }


    /**
     * 发送JPUSH推送ID。
     */
    public static void uploadJpushToken(String token,final DTIOperateCallback<BaseResult> callback){
        DtCloudManager.checkInit();
        DtCloudManager.checkPackageValid();
        DtCloudManager.checkNullCallBack(callback);
        UserManager.checkLogin();

        // Sends the push token with the logged-in uid and session token; the reply is judged by
        // handleBaseResult, so only errcode 0 succeeds.
        UploadDeviceTokenRequest request = new UploadDeviceTokenRequest(UserManager.getUid(), UserManager.getToken(),
                token);

        request.setErrorListener(new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                handleErrorBase(callback, error);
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
     * Frames a payload for the device's near host and sends it over TCP through TcpRequestManager.
     * needCallback picks sendAlive over send, and every result is posted through AsyncExecutor.
     * For command types 0x06, 0x07, 0x0B and 0x0D the reply bytes reach the caller as a String;
     * any other type succeeds with a null result.
     */
    private static void sendNearMsg(final String mac, String host, final int type, boolean needCallback, byte[] data, int action, final DTIOperateCallback callback) {
        // 透传数据按协议版本加上包头
        if (type == 0x0F) {
            // Action 1 runs the payload through PacketBuilder.prependHeader and action 2 through
            // PacketBuilder.prependUid, so the same message bytes leave differently depending on
            // action.
            if (action == 1) {
                data = PacketBuilder.prependHeader(data);
            } else if (action == 2) {
                data = PacketBuilder.prependUid(data);
            } else {
                // For type 0x0F, action 0 or any value other than 1 and 2 sends a null payload;
                // the other command types keep their data untouched whatever action is.
                data = null;
            }
        }
        PacketWriter packetWriter = new PacketWriter();
        // The int type is narrowed to a short command field; the values used in this class all fit
        // in it.
        packetWriter.command = (short) type;
        packetWriter.payload = data;

        byte[] bytes = packetWriter.encode();

        // Logs the encoded packet and then the payload, so the two hex dumps show what encode()
        // added.
        Logger.log("DeviceManager","final data:" + ByteUtils.bytesToHex(bytes));
        Logger.log("DeviceManager","data:" + ByteUtils.bytesToHex(data));

        // The only difference between the two branches is sendAlive versus send; the result
        // handling that follows is identical.
        if (needCallback) {
            TcpRequestManager.getInstance().sendAlive(mac, host, bytes, new TcpRequestManager.ResponseCallback() {
                @Override
                public void onError(final int errorCode) {
                    // Both outcomes are posted, so the caller's callback never runs on the TCP
                    // worker; failures carry the TcpRequestManager error code with a null message.
                    AsyncExecutor.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onFail("执行错误", errorCode, null);
                        }
                    });
                }

                @Override
                public void onResult(String serial, final byte[] data) {

                    AsyncExecutor.post(new Runnable() {
                        @Override
                        public void run() {
                            // 只有这些指令的应答内容以字符串形式返回
                            if (type == 0x06 || type == 0x07 || type == 0x0B || type == 0x0D) {
                                // new String(data) uses the platform default charset; getAccounts
                                // and deleteAccounts depend on getting this String for types 0x06
                                // and 0x07.
                                callback.onSuccess(new String(data), 0);
                            } else {
                                callback.onSuccess(null, 0);
                            }
                        }
                    });
                }
            });
        } else {
            TcpRequestManager.getInstance().send(mac, host, bytes, new TcpRequestManager.ResponseCallback() {
                @Override
                public void onError(final int errorCode) {
                    AsyncExecutor.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onFail("执行错误", errorCode, null);
                        }
                    });
                }

                @Override
                public void onResult(String serial, final byte[] data) {

                    AsyncExecutor.post(new Runnable() {
                        @Override
                        public void run() {
                            // Same decoding rule as in the alive branch: only the four listed
                            // types yield a String result.
                            if (type == 0x06 || type == 0x07 || type == 0x0B || type == 0x0D) {
                                callback.onSuccess(new String(data), 0);
                            } else {
                                callback.onSuccess(null, 0);
                            }
                        }
                    });
                }
            });
        }
    }

    /**
     * Applies the same 0x0F prefixing as sendNearMsg, then hands the bytes to DTService as request
     * type 104 and reports success once they are handed over. Unlike subscribeDevice, the mac is
     * passed without the "dt2014/app/" prefix.
     */
    private static void sendRemoteMsg(String mac, int type, byte[] bytes, int action, final DTIOperateCallback callback) {
        if (type == 0x0F) {
            if (action == 1) {
                bytes = PacketBuilder.prependHeader(bytes);
            } else if (action == 2) {
                bytes = PacketBuilder.prependUid(bytes);
            } else {
                bytes = null;
            }
        }
        // type only decides the prefixing above; it is not put into the intent, so DTService
        // receives just the mac and the bytes.
        Intent serviceIntent = new Intent(DtCloudManager.getApplicationContex(), DTService.class);
        serviceIntent.putExtra(DTService.EXTRA_TYPE, DTService.TYPE_PUBLISH);
        serviceIntent.putExtra(DTService.EXTRA_MAC, mac);
        serviceIntent.putExtra(DTService.EXTRA_DATA, bytes);
        DtCloudManager.getApplicationContex().startService(serviceIntent);
        // Success is posted right after the intent is handed to startService; it does not wait for
        // delivery or a device reply, unlike the near path.
        AsyncExecutor.post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(null, 0);
            }
        });
    }

    /**
     * Reads the device's account list over the near link only; a device not cached as near fails
     * with -2 and no remote attempt is made.
     */
    private static void getAccounts(String mac, String userId, final DTIOperateCallback<DTAccountListResult> callback) {
        DtCloudManager.checkInit();
        DtCloudManager.checkPackageValid();
        DtCloudManager.checkNullCallBack(callback);

        // A null userId falls back to AppConfig.defaultId, so the command is always built with
        // some id.
        if (userId == null) {
            userId = AppConfig.defaultId;
        }

        DeviceState deviceState = DeviceStateManager.getInstance().getDeviceState(mac);
        if (deviceState != null && deviceState.isNear()) {
            String command = CommandBuilder.buildAccountListCommand(userId);
            // Type 0x06 with action 0 sends the command string bytes without a header, and
            // sendNearMsg returns the reply as a String for this type.
            sendNearMsg(mac, deviceState.getHost(), 0x06, false, command.getBytes(), 0, new DTIOperateCallback() {
                @Override
                public void onFail(Object result, int errorCode, String msg) {
                    callback.onFail("执行错误", errorCode, null);
                }

                @Override
                public void onSuccess(Object result, int code) {
                    // result.toString() relies on that String reply; the failure path replaces the
                    // near-layer message with its own text but keeps the code.
                    DTAccountListResult accountListResult = DTAccountListResult.instance(result.toString());
                    callback.onSuccess(accountListResult, 0);
                }
            });
        } else {
            callback.onFail("设备近场不在线", -2, null);
        }
    }

    /**
     * Same near-only pattern as getAccounts, using the account delete command and type 0x07, whose
     * reply is also delivered as a String.
     */
    private static void deleteAccounts(String mac, String userId, String account, final DTIOperateCallback<DTAccountDeleteResult> callback) {
        DtCloudManager.checkInit();
        DtCloudManager.checkPackageValid();
        DtCloudManager.checkNullCallBack(callback);

        if (userId == null) {
            userId = AppConfig.defaultId;
        }

        DeviceState deviceState = DeviceStateManager.getInstance().getDeviceState(mac);
        if (deviceState != null && deviceState.isNear()) {
            String command = CommandBuilder.buildAccountDeleteCommand(userId, account);
            sendNearMsg(mac, deviceState.getHost(), 0x07, false, command.getBytes(), 0, new DTIOperateCallback() {
                @Override
                public void onFail(Object result, int errorCode, String msg) {
                    callback.onFail("执行错误", errorCode, null);
                }

                @Override
                public void onSuccess(Object result, int code) {
                    DTAccountDeleteResult accountDeleteResult = DTAccountDeleteResult.instance(result.toString());
                    callback.onSuccess(accountDeleteResult, 0);
                }
            });
        } else {
            callback.onFail("设备近场不在线", -2, null);
        }
    }

    /**
     * Uses defaultVersion as the action, so with its value 2 this sends an EE frame, hex-decoded.
     */
    public static void sendMessage(String mac, String msgType, String msgBody, final DTIOperateCallback callback) {
        sendMessage(mac, msgType, msgBody, defaultVersion, callback);
    }



    /**
     * Sends the message through a cloud HTTP request instead of TCP or DTService. The device must
     * still be cached as online, but near or remote does not matter here.
     */
    public static void sendGprsHttpMessage(final String mac, String msgType, String msgBody, final DTIOperateCallback callback) {
        DtCloudManager.checkInit();
        DtCloudManager.checkPackageValid();
        DtCloudManager.checkNullCallBack(callback);

        DeviceState deviceState = DeviceStateManager.getInstance().getDeviceState(mac);
        // isOnline is checked, not isNear or isRemoteOnline, so a device known only from the LAN
        // also passes.
        if (deviceState == null || !deviceState.isOnline()) {
            callback.onFail("设备不在线", -1, null);
            return;
        }

        Logger.log("DeviceManager","sendMessage msgType:" + msgType + " msgBody:" + msgBody);

        GprsHttpMessageRequest request = new GprsHttpMessageRequest(UserManager.getUid(), UserManager.getToken(),
                mac, msgType, msgBody);

        request.setErrorListener(new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Same mapping as handleErrorBase, done inline: connection error, timeout or
                // other, all with code 404.
                String message;
                if (error instanceof NoConnectionError) {
                    message = "网络连接错误";
                } else if (error instanceof TimeoutError) {
                    message = "网络超时";
                } else {
                    message = "网络错误";
                }
                callback.onFail(message, 404, error.toString());
            }
        });
        request.setSuccessListener(new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (response == null) {
                    // Response failures here use code 0, not the server errcode or 404, so callers
                    // cannot tell this path's failures apart by code.
                    callback.onFail("网络错误", 0, "response is null");
                } else {
                    try {
                        Gson gson = new Gson();
                        BaseResult result = gson.fromJson(response.toString(), BaseResult.class);
                        if (result.getErrcode() == 0) {
                            callback.onSuccess(result, 0);
                        } else {
                            callback.onFail(result.getErrmsg(), 0, response.toString());
                        }
                    } catch (Throwable throwable) {
                        throwable.printStackTrace();
                        callback.onFail("网络错误", 0, response.toString() + ",  Throwable : " + throwable.toString());
                    }
                }
            }
        });
        request.send();
    }



    /**
     * Builds a frame from msgType and msgBody, then sends it near without waiting for a reply, or
     * remotely through DTService. action selects the framing (1 = AA frame as raw string bytes, 2
     * = EE frame hex-decoded) and also the prefixing later applied inside sendNearMsg or
     * sendRemoteMsg.
     */
    public static void sendMessage(final String mac, String msgType, String msgBody, int action, final DTIOperateCallback callback) {
        DtCloudManager.checkInit();
        DtCloudManager.checkPackageValid();
        DtCloudManager.checkNullCallBack(callback);

        DeviceState deviceState = DeviceStateManager.getInstance().getDeviceState(mac);
        // A missing or offline cached state fails with -1, distinct from the -2 used when a
        // near-only call finds no near device.
        if (deviceState == null || !deviceState.isOnline()) {
            callback.onFail("设备不在线", -1, null);
            return;
        }

        String msg = null;

        if (action == 1) {
            msg = PacketBuilder.buildFrameAA(msgType, msgBody);
        } else if (action == 2) {
            msg = PacketBuilder.buildFrameEE(msgType, msgBody);
        }

        // An action other than 1 or 2 leaves msg null and returns here without calling the
        // callback at all.
        if (msg == null) {
            return;
        }

        Logger.log("DeviceManager","sendMessage msgType:" + msgType + " msgBody:" + msgBody + " msg:" + msg + " mac:" + mac);

        byte[] data = ByteUtils.hexToBytes(msg);

        // The value assigned just above is replaced here for both actions: action 1 sends the
        // frame text's own bytes and action 2 sends hexToBytes(msg).
        if (action == 1) {
            data = msg.getBytes();
        } else if (action == 2) {
            data = ByteUtils.hexToBytes(msg);
        }

        // Near presence wins when both are true, so a device reachable on the LAN is always sent
        // to over TCP.
        if (deviceState.isNear()) {
            sendNearMsg(mac, deviceState.getHost(), 0x0F, false, data, action, callback);
        } else {
            sendRemoteMsg(mac, 0x0F, data, action, callback);
        }
    }



    /**
     * Identical to the five-argument sendMessage except that the near path uses sendAlive and
     * returns the device's reply; the remote path still reports success on handoff.
     */
    public static void sendAliveMessage(final String mac, String msgType, String msgBody, int action, final DTIOperateCallback callback) {
        DtCloudManager.checkInit();
        DtCloudManager.checkPackageValid();
        DtCloudManager.checkNullCallBack(callback);

        DeviceState deviceState = DeviceStateManager.getInstance().getDeviceState(mac);
        if (deviceState == null || !deviceState.isOnline()) {
            callback.onFail("设备不在线", -1, null);
            return;
        }

        String msg = null;

        if (action == 1) {
            msg = PacketBuilder.buildFrameAA(msgType, msgBody);
        } else if (action == 2) {
            msg = PacketBuilder.buildFrameEE(msgType, msgBody);
        }

        if (msg == null) {
            return;
        }

        Logger.log("DeviceManager","sendMessage msgType:" + msgType + " msgBody:" + msgBody + " msg:" + msg + " mac:" + mac);

        byte[] data = ByteUtils.hexToBytes(msg);

        if (action == 1) {
            data = msg.getBytes();
        } else if (action == 2) {
            data = ByteUtils.hexToBytes(msg);
        }

        if (deviceState.isNear()) {
            sendNearMsg(mac, deviceState.getHost(), 0x0F, true, data, action, callback);
        } else {
            sendRemoteMsg(mac, 0x0F, data, action, callback);
        }
    }





    /**
     * Same checks and framing as sendMessage but always publishes through DTService, even for a
     * near device; isOnline still gates it, so a device cached only as near also passes the check.
     */
    public static void sendOnlyRemoteMessage(String mac, String msgType, String msgBody, int action, DTIOperateCallback callback) {
        DtCloudManager.checkInit();
        DtCloudManager.checkPackageValid();
        DtCloudManager.checkNullCallBack(callback);

        DeviceState deviceState = DeviceStateManager.getInstance().getDeviceState(mac);
        if (deviceState == null || !deviceState.isOnline()) {
            callback.onFail("设备不在线", -1, null);
            return;
        }

        String msg = null;

        if (action == 1) {
            msg = PacketBuilder.buildFrameAA(msgType, msgBody);
        } else if (action == 2) {
            msg = PacketBuilder.buildFrameEE(msgType, msgBody);
        }

        if (msg == null) {
            return;
        }

        Logger.log("DeviceManager","sendMessage msgType:" + msgType + " msgBody:" + msgBody + " msg:" + msg + " mac:" + mac);

        byte[] data = ByteUtils.hexToBytes(msg);

        if (action == 1) {
            data = msg.getBytes();
        } else if (action == 2) {
            data = ByteUtils.hexToBytes(msg);
        }

        sendRemoteMsg(mac, 0x0F, data, action, callback);
    }

    /**
     * 警告 # warning ， 不建议使用。
     */
    @Deprecated
    public static void sendMessage(String mac, byte[] msg, DTIOperateCallback callback) {
        DtCloudManager.checkInit();
        DtCloudManager.checkPackageValid();
        DtCloudManager.checkNullCallBack(callback);

        DeviceState deviceState = DeviceStateManager.getInstance().getDeviceState(mac);
        if (deviceState == null || !deviceState.isOnline()) {
            callback.onFail("设备不在线", -1, null);
            return;
        }
        if (deviceState.isNear()) {
            sendNearMsg(mac, deviceState.getHost(), 0x0F, false, msg, 1, callback);
        } else {
            sendRemoteMsg(mac, 0x0F, msg, 1, callback);
        }
    }

    /**
     * Creates the state when missing, sets the remote flag (true gives 1, false gives 0), stores
     * it again, and subscribes the mac on every call whatever the value.
     */
    public static void setDeviceState(String mac, boolean online) {
        DeviceState deviceState = DeviceStateManager.getInstance().getDeviceState(mac);
        if (deviceState == null) {
            deviceState = new DeviceState();
        }
        deviceState.setMac(mac);
        deviceState.setRemoteState(online ? 1 : 0);
        DeviceStateManager.getInstance().putDeviceState(mac, deviceState);

        subscribeDevice(mac);
    }

    /**
     * Unlike setDeviceState, this takes the raw state number, stores the state only when it is
     * new, and does not subscribe; an existing state is changed in place.
     */
    public static void changeDeviceRemoteState(String mac, int state) {
        DeviceState deviceState = DeviceStateManager.getInstance().getDeviceState(mac);
        if (deviceState == null) {
            deviceState = new DeviceState();
            deviceState.setMac(mac);
            DeviceStateManager.getInstance().putDeviceState(mac, deviceState);
        }

        deviceState.setRemoteState(state);
    }

    /**
     * Older delete by dataId alone; on errcode 0 or 400011 it runs the same socket and
     * subscription cleanup as newUnbindDevice.
     */
    public static void unbindDevice(final String mac, String dataId, final DTIOperateCallback<BaseResult> callback) {
        DtCloudManager.checkInit();
        DtCloudManager.checkPackageValid();
        DtCloudManager.checkNullCallBack(callback);
        UserManager.checkLogin();

        DeleteDeviceRequest request = new DeleteDeviceRequest(UserManager.getUid(), UserManager.getToken(), dataId);
        request.setErrorListener(new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                handleErrorBase(callback, error);
            }
        });
        request.setSuccessListener(new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (response == null) {
                    callback.onFail("网络错误", 404, "response is null");
                } else {
                    try {
                        Gson gson = new Gson();
                        BaseResult result = gson.fromJson(response.toString(), BaseResult.class);

                        if (result.getErrcode() == 0 || result.getErrcode() == 400011) {
                            TcpRequestManager.getInstance().clearAllSockets();
                            unsubscribeDevice(mac);
                            callback.onSuccess(result, 0);
                        } else {
                            callback.onFail(result.getErrmsg(), result.getErrcode(), response.toString());
                        }

                    } catch (Throwable throwable) {
                        callback.onFail("网络错误", 404, response.toString() + "; Throwable : " + throwable.toString());
                    }
                }
            }
        });
        request.send();
    }

    public static void shareDevice(String deviceId, String mobile, final DTIOperateCallback<BaseResult> callback) {
        DtCloudManager.checkInit();
        DtCloudManager.checkPackageValid();
        DtCloudManager.checkNullCallBack(callback);
        UserManager.checkLogin();

        // The reply is parsed as DeviceUsersResult and passed on as is.
        ShareDeviceRequest request = new ShareDeviceRequest(UserManager.getUid(), UserManager.getToken(), deviceId, mobile);
        request.setErrorListener(new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                handleErrorBase(callback, error);
            }
        });
        request.setSuccessListener(new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // handleBaseResult rejects every errcode other than 0, so nothing is treated as a
                // partial success here.
                handleBaseResult(callback, response, DeviceUsersResult.class);
            }
        });
        request.send();
    }

    public static void getDeviceUsers(String deviceId, final DTIOperateCallback<DeviceUsersResult> callback) {
        DtCloudManager.checkInit();
        DtCloudManager.checkPackageValid();
        DtCloudManager.checkNullCallBack(callback);
        UserManager.checkLogin();

        // Lists the users of one device by deviceId; the parsed DeviceUsersResult is handed to the
        // callback as the success value.
        GetDeviceUsersRequest request = new GetDeviceUsersRequest(UserManager.getUid(), UserManager.getToken(), deviceId);
        request.setErrorListener(new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                handleErrorBase(callback, error);
            }
        });
        request.setSuccessListener(new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                handleBaseResult(callback, response, DeviceUsersResult.class);
            }
        });
        request.send();
    }

    public static void deleteDeviceUsers(String deviceId, String mobile, final DTIOperateCallback<BaseResult> callback) {
        DtCloudManager.checkInit();
        DtCloudManager.checkPackageValid();
        DtCloudManager.checkNullCallBack(callback);
        UserManager.checkLogin();

        // Removes a user from a device by mobile; only errcode 0 counts as success.
        DeleteDeviceUsersRequest request = new DeleteDeviceUsersRequest(UserManager.getUid(), UserManager.getToken(), deviceId, mobile);
        request.setErrorListener(new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                handleErrorBase(callback, error);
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

    public static void renameDevice(String deviceId, String deviceName, final DTIOperateCallback<BaseResult> callback) {
        DtCloudManager.checkInit();
        DtCloudManager.checkPackageValid();
        DtCloudManager.checkNullCallBack(callback);
        UserManager.checkLogin();

        // Renames by deviceId on the server only; no local DeviceState is touched.
        RenameDeviceRequest request = new RenameDeviceRequest(UserManager.getUid(), UserManager.getToken(), deviceId, deviceName);
        request.setErrorListener(new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                handleErrorBase(callback, error);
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

    public static void getDeviceTimers(String deviceId, final DTIOperateCallback<DeviceTimersResult> callback) {
        DtCloudManager.checkInit();
        DtCloudManager.checkPackageValid();
        DtCloudManager.checkNullCallBack(callback);
        UserManager.checkLogin();

        // Timer calls work on deviceId and timerId only; nothing is sent to the device over TCP or
        // DTService.
        GetDeviceTimersRequest request = new GetDeviceTimersRequest(UserManager.getUid(), UserManager.getToken(), deviceId);
        request.setErrorListener(new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                handleErrorBase(callback, error);
            }
        });
        request.setSuccessListener(new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                handleBaseResult(callback, response, DeviceTimersResult.class);
            }
        });
        request.send();
    }

    public static void setTimerSwitch(String deviceId, String timersSwitch, final DTIOperateCallback<BaseResult> callback) {
        DtCloudManager.checkInit();
        DtCloudManager.checkPackageValid();
        DtCloudManager.checkNullCallBack(callback);
        UserManager.checkLogin();

        // timersSwitch is passed through as a string, with no check on its value.
        SetTimerSwitchRequest request = new SetTimerSwitchRequest(UserManager.getUid(), UserManager.getToken(), deviceId, timersSwitch);
        request.setErrorListener(new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                handleErrorBase(callback, error);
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

    public static void saveTimer(String deviceId, String timerId, String originalName,
                                 String startTime, String endTime, String actions, String cycle, String timerName,
                                 final DTIOperateCallback<SaveTimerResult> callback) {

        DtCloudManager.checkInit();
        DtCloudManager.checkPackageValid();
        DtCloudManager.checkNullCallBack(callback);
        UserManager.checkLogin();

        // All timer fields are passed through as strings without checks; SaveTimerResult is what
        // the callback receives on errcode 0.
        SaveTimerRequest request = new SaveTimerRequest(UserManager.getUid(), UserManager.getToken(),
                deviceId, timerId, originalName, startTime, endTime, actions, cycle, timerName);
        request.setErrorListener(new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                handleErrorBase(callback, error);
            }
        });
        request.setSuccessListener(new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                handleBaseResult(callback, response, SaveTimerResult.class);
            }
        });
        request.send();
    }

    public static void deleteTimer(String timerId, final DTIOperateCallback<BaseResult> callback) {
        DtCloudManager.checkInit();
        DtCloudManager.checkPackageValid();
        DtCloudManager.checkNullCallBack(callback);
        UserManager.checkLogin();

        // Deletes by timerId alone; no deviceId is needed.
        DeleteTimerRequest request = new DeleteTimerRequest(UserManager.getUid(), UserManager.getToken(), timerId);
        request.setErrorListener(new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                handleErrorBase(callback, error);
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
     * Maps Volley failures to a text: NoConnectionError, TimeoutError or anything else. The code
     * is always 404 and the raw error text goes in the message argument.
     */
    private static void handleErrorBase(final DTIOperateCallback callback, VolleyError error) {
        String message;
        if (error instanceof NoConnectionError) {
            message = "网络连接错误";
        } else if (error instanceof TimeoutError) {
            message = "网络超时";
        } else {
            message = "网络错误";
        }
        callback.onFail(message, 404, error.toString());
    }

    /**
     * Shared reply handler for the simpler requests: null body gives 404, errcode 0 gives
     * onSuccess with the parsed subclass, and any other errcode passes the server's errmsg and
     * errcode through. Unlike getBindDevices and the unbind calls, 400011 is a failure here.
     */
    private static void handleBaseResult(final DTIOperateCallback callback, JSONObject response, Class<? extends BaseResult> resultClass) {
        if (response == null) {
            callback.onFail("网络错误", 404, "response is null");
        } else {
            try {
                Gson gson = new Gson();
                // resultClass decides the type Gson builds, so a caller's callback receives that
                // subclass even though the local variable is BaseResult.
                BaseResult result = gson.fromJson(response.toString(), resultClass);

                if (result.getErrcode() == 0) {
                    callback.onSuccess(result, 0);
                } else {
                    callback.onFail(result.getErrmsg(), result.getErrcode(), response.toString());
                }
            } catch (Throwable throwable) {
                // Any parse failure, including a null result from Gson, becomes a 404 failure with
                // the raw response appended.
                throwable.printStackTrace();
                callback.onFail("网络错误", 404, response.toString() + ",  Throwable : " + throwable.toString());
            }
        }
    }



    /**
     * Binds a device found by linking through NewBindDeviceRequest with the same "1" argument that
     * bindDeviceByMatchingNetwork passes, and reports the same DTConnectedDevice shape on success.
     */
    private static void bindActivatedDeviceByMatchingNetwork(final String mac, final String type, final String moduleIp, String deviceName, final DTIDeviceConnectCallback callback) {
        DtCloudManager.checkInit();
        DtCloudManager.checkPackageValid();

        NewBindDeviceRequest request = new NewBindDeviceRequest(UserManager.getUid(), UserManager.getToken(), type + "", mac, deviceName, "1");

        request.setErrorListener(new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (callback != null) {
                    // Volley errors all become 30101 with the error text; the linker's timeouts
                    // use 30100.
                    callback.onFail(30101, error.toString());
                }
            }
        });
        request.setSuccessListener(new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (response == null) {
                    callback.onFail(404, "网络错误");
                } else {
                    try {
                        // org.json getInt and getString throw if a key is missing, so a reply
                        // without errcode or errmsg goes to the catch and is reported as 404.
                        int errcode = response.getInt("errcode");
                        String errmsg = response.getString("errmsg");
                        System.out.println("bindDevice " + response.toString());
                        // 400010 is accepted like 0, and both still require data.device_id and
                        // data.id to be present.
                        if (errcode == 0 || errcode == 400010) {
                            JSONObject data = response.getJSONObject("data");
                            String deviceId = data.getString("device_id");
                            String dataId = data.getString("id");

                            DTConnectedDevice dtConnectedDevice = new DTConnectedDevice();
                            dtConnectedDevice.setMac(mac);
                            dtConnectedDevice.setDataId(dataId);
                            dtConnectedDevice.setDeviceId(deviceId);
                            dtConnectedDevice.setModuleIp(moduleIp);
                            dtConnectedDevice.setType(type);

                            // Subscription is requested before the callback, matching the order
                            // used in the local-only matching paths.
                            subscribeDevice(mac);
                            if (callback != null) {
                                callback.onSuccess(dtConnectedDevice);
                            }
                        } else {
                            if (callback != null) {
                                callback.onFail(errcode, errmsg);
                            }
                        }
                    } catch (Throwable throwable) {
                        throwable.printStackTrace();
                        if (callback != null) {
                            callback.onFail(404, response.toString() + "; Throwable : " + throwable.toString());
                        }
                    }
                }
            }
        });
        request.send();
    }
    /**
     * Binds with a null adminWay.
     */
    public static void bindDeviceByMatchingNetwork(String mac, String type, String moduleIp, String deviceName, final DTIDeviceConnectCallback callback) {
        bindDeviceByMatchingNetwork(mac, type, moduleIp, deviceName, null, callback);
    }

    /**
     * This binds a device found by the link with mode "1". adminWay may be null, which is what the
     * five-argument overload passes. The success rule is 0 or 400010 with data.device_id and
     * data.id present, and the result also carries the module ip taken from the link.
     */
    public static void bindDeviceByMatchingNetwork(final String mac, final String type, final String moduleIp, String deviceName, String adminWay, final DTIDeviceConnectCallback callback) {
        DtCloudManager.checkInit();
        DtCloudManager.checkPackageValid();

        // "1" is passed where bindDeviceBySearch passes "2"; this is the only place adminWay goes
        // into BindDeviceRequest.
        BindDeviceRequest request = new BindDeviceRequest(UserManager.getUid(), UserManager.getToken(), type + "", mac, deviceName, "1",adminWay);

        request.setErrorListener(new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (callback != null) {
                    callback.onFail(30101, error.toString());
                }
            }
        });
        request.setSuccessListener(new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (response == null) {
                    callback.onFail(404, "网络错误");
                } else {
                    try {
                        int errcode = response.getInt("errcode");
                        String errmsg = response.getString("errmsg");
                        System.out.println("bindDevice " + response.toString());
                        if (errcode == 0 || errcode == 400010) {
                            JSONObject data = response.getJSONObject("data");
                            String deviceId = data.getString("device_id");
                            String dataId = data.getString("id");

                            DTConnectedDevice dtConnectedDevice = new DTConnectedDevice();
                            dtConnectedDevice.setMac(mac);
                            dtConnectedDevice.setDataId(dataId);
                            dtConnectedDevice.setDeviceId(deviceId);
                            dtConnectedDevice.setModuleIp(moduleIp);
                            dtConnectedDevice.setType(type);

                            subscribeDevice(mac);
                            if (callback != null) {
                                callback.onSuccess(dtConnectedDevice);
                            }
                        } else {
                            if (callback != null) {
                                callback.onFail(errcode, errmsg);
                            }
                        }
                    } catch (Throwable throwable) {
                        throwable.printStackTrace();
                        if (callback != null) {
                            callback.onFail(404, response.toString() + "; Throwable : " + throwable.toString());
                        }
                    }
                }
            }
        });
        request.send();
    }

    /**
     * Runs a LAN search and reports each device whose product type matches subDeviceType, with
     * subDeviceType 0 meaning any type. Each find calls onSuccess, so one search can report
     * several devices or the same one more than once.
     */
    public static void startSearchDevice(final int subDeviceType, final DTIDeviceConnectCallback callback) {
        // The previous searcher is stopped and dropped first, so only one search runs through this
        // class at a time.
        stopSearchDevice();

        mDeviceSearcher = new DeviceSearcher("100");
        mDeviceSearcher.setListener(new DeviceSearchCallback() {
            @Override
            public void onDeviceFound(DeviceInfo deviceInfo) {
                String type = deviceInfo.getProductType();
                System.out.println("onSearch type=" + type + ", mac=" + deviceInfo.getMac());

                // Example: subDeviceType 5 accepts type "5" and skips "15", "05" and a blank type;
                // with 0 even a blank type is reported.
                if (subDeviceType != 0 && (StringUtils.isBlank(type) || !type.equals(subDeviceType + ""))) {
                    return;
                }

                DTConnectedDevice dtConnectedDevice = new DTConnectedDevice();

                dtConnectedDevice.setMac(deviceInfo.getMac());
                dtConnectedDevice.setDataId("0");
                dtConnectedDevice.setModuleIp(deviceInfo.getIp());
                dtConnectedDevice.setType(deviceInfo.getProductType());

                // Unlike the link flows, the callback runs directly on the searcher's callback
                // thread, and no subscription is made for found devices.
                callback.onSuccess(dtConnectedDevice);
            }
        });

        mDeviceSearcher.start();
    }

    public static void stopSearchDevice() {
        if (mDeviceSearcher != null) {
            mDeviceSearcher.stop();
            mDeviceSearcher = null;
        }
    }

    /**
     * Runs an AP search with the linker chosen for WIFI_LX and reports every device it finds,
     * whatever its type; each find is subscribed before onSuccess is posted.
     */
    public static void startApSearch(final DTIDeviceConnectCallback callback) {

        // Replaces the shared mLinkManipulator, so a matching flow still running can no longer be
        // stopped through stopDeviceMatchingNetwork.
        mLinkManipulator = getWifiModular(DeviceManager.WIFI_LX);
        // stopSearch runs before the listener is replaced and the search restarted, halting any
        // search already running on this linker.
        mLinkManipulator.stopSearch();
        mLinkManipulator.setResultListener(new LinkListener() {
            @Override
            public void onTimeout() {
                // Timeouts here call the callback directly, not through AsyncExecutor as the
                // matching flows do.
                callback.onFail(30100, "连接超时");
            }

            @Override
            public boolean onConnect(final DeviceInfo deviceInfo) {
                String type = deviceInfo.getProductType();
                System.out.println("apSearch type=" + type + ", mac=" + deviceInfo.getMac());
                AsyncExecutor.post(new Runnable() {
                    @Override
                    public void run() {
                        DTConnectedDevice dtConnectedDevice = new DTConnectedDevice();
                        dtConnectedDevice.setMac(deviceInfo.getMac());
                        dtConnectedDevice.setDataId("0");
                        dtConnectedDevice.setModuleIp(deviceInfo.getIp());
                        dtConnectedDevice.setType(deviceInfo.getProductType());
                        subscribeDevice(deviceInfo.getMac());
                        callback.onSuccess(dtConnectedDevice);
                    }
                });

                // Always true, since no type filter is applied in this flow.
                return true;
            }
        });

        mLinkManipulator.startSearch();
    }

    /**
     * Calls stopSearch on whatever mLinkManipulator holds, which may be a matching linker if a
     * matching flow started after the search.
     */
    public static void stopApSearch() {
        if (mLinkManipulator != null) {
            mLinkManipulator.stopSearch();
        }
    }

    /**
     * Binds a device found by search with the "2" argument; the result carries no module ip, since
     * only the mac and type are known here.
     */
    public static void bindDeviceBySearch(final String mac, final int type, String deviceName, final DTIDeviceConnectCallback callback) {
        DtCloudManager.checkInit();
        DtCloudManager.checkPackageValid();

        BindDeviceRequest request = new BindDeviceRequest(UserManager.getUid(), UserManager.getToken(), type + "", mac, deviceName, "2");

        request.setErrorListener(new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (callback != null) {
                    callback.onFail(30101, error.toString());
                }
            }
        });
        request.setSuccessListener(new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (response == null) {
                    callback.onFail(404, "网络错误");
                } else {
                    try {
                        int errcode = response.getInt("errcode");
                        String errmsg = response.getString("errmsg");

                        if (errcode == 0 || errcode == 400010) {
                            JSONObject jsonObject = response.getJSONObject("data");
                            String deviceId = jsonObject.getString("device_id");
                            String dataId = jsonObject.getString("id");

                            DTConnectedDevice dtConnectedDevice = new DTConnectedDevice();
                            dtConnectedDevice.setMac(mac);
                            dtConnectedDevice.setDataId(dataId);
                            dtConnectedDevice.setDeviceId(deviceId);
                            dtConnectedDevice.setType(type + "");

                            subscribeDevice(mac);
                            if (callback != null) {
                                callback.onSuccess(dtConnectedDevice);
                            }
                        } else {
                            if (callback != null) {
                                callback.onFail(errcode, errmsg);
                            }
                        }
                    } catch (Throwable throwable) {
                        throwable.printStackTrace();
                        if (callback != null) {
                            callback.onFail(404, response.toString() + "; Throwable : " + throwable.toString());
                        }
                    }
                }
            }
        });
        request.send();
    }

    public static void bindDeviceByApply(final String mac, final int type, String deviceName, final DTIDeviceConnectCallback callback) {
        DtCloudManager.checkInit();
        DtCloudManager.checkPackageValid();

        // Uses BindDeviceByApplyRequest, which takes no link or search argument; success and
        // failure handling match bindDeviceBySearch.
        BindDeviceByApplyRequest request = new BindDeviceByApplyRequest(UserManager.getUid(), UserManager.getToken(), type + "", mac, deviceName);

        request.setErrorListener(new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (callback != null) {
                    callback.onFail(30101, error.toString());
                }
            }
        });
        request.setSuccessListener(new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (response == null) {
                    callback.onFail(404, "网络错误");
                } else {
                    try {
                        int errcode = response.getInt("errcode");
                        String errmsg = response.getString("errmsg");

                        if (errcode == 0 || errcode == 400010) {
                            JSONObject jsonObject = response.getJSONObject("data");
                            String deviceId = jsonObject.getString("device_id");
                            String dataId = jsonObject.getString("id");

                            DTConnectedDevice dtConnectedDevice = new DTConnectedDevice();
                            dtConnectedDevice.setMac(mac);
                            dtConnectedDevice.setDataId(dataId);
                            dtConnectedDevice.setDeviceId(deviceId);
                            dtConnectedDevice.setType(type + "");

                            subscribeDevice(mac);
                            if (callback != null) {
                                callback.onSuccess(dtConnectedDevice);
                            }
                        } else {
                            if (callback != null) {
                                callback.onFail(errcode, errmsg);
                            }
                        }
                    } catch (Throwable throwable) {
                        throwable.printStackTrace();
                        if (callback != null) {
                            callback.onFail(404, response.toString() + "; Throwable : " + throwable.toString());
                        }
                    }
                }
            }
        });
        request.send();
    }

    public static void bindGprsDevBySearch(final String mac, final int type, String deviceName, final DTIDeviceConnectCallback callback) {
        DtCloudManager.checkInit();
        DtCloudManager.checkPackageValid();

        // Binds a GPRS device through BindGprsRequest; reply handling, codes and the subscription
        // on success are the same as the other bind calls.
        BindGprsRequest request = new BindGprsRequest(UserManager.getUid(), UserManager.getToken(), type + "", mac, deviceName);

        request.setErrorListener(new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (callback != null) {
                    callback.onFail(30101, error.toString());
                }
            }
        });
        request.setSuccessListener(new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (response == null) {
                    callback.onFail(404, "网络错误");
                } else {
                    try {
                        int errcode = response.getInt("errcode");
                        String errmsg = response.getString("errmsg");

                        if (errcode == 0 || errcode == 400010) {
                            JSONObject jsonObject = response.getJSONObject("data");
                            String deviceId = jsonObject.getString("device_id");
                            String dataId = jsonObject.getString("id");

                            DTConnectedDevice dtConnectedDevice = new DTConnectedDevice();
                            dtConnectedDevice.setMac(mac);
                            dtConnectedDevice.setDataId(dataId);
                            dtConnectedDevice.setDeviceId(deviceId);
                            dtConnectedDevice.setType(type + "");

                            subscribeDevice(mac);
                            if (callback != null) {
                                callback.onSuccess(dtConnectedDevice);
                            }
                        } else {
                            if (callback != null) {
                                callback.onFail(errcode, errmsg);
                            }
                        }
                    } catch (Throwable throwable) {
                        throwable.printStackTrace();
                        if (callback != null) {
                            callback.onFail(404, response.toString() + "; Throwable : " + throwable.toString());
                        }
                    }
                }
            }
        });
        request.send();
    }
}
