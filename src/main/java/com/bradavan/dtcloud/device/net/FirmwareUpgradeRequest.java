/*
 * Runs a firmware version check or firmware download for one device over a direct TCP request, and
 * reports the outcome to one DTIOperateCallback. A start method stores the caller's callback,
 * registers this object with DeviceManager for pushed firmware results, sends a version 1 text
 * command or a version 2 frame through dispatch, then arms the timeout. A version 1 session can
 * end on the TCP reply itself, while version 2 ignores that reply and waits for onFirmwareData.
 * The reporting paths check the shared cancelled flag, and cancelUpgrade sets it and unregisters,
 * so answers that arrive after a session ends are dropped.
 */
package com.bradavan.dtcloud.device.net;

import com.bradavan.dtcloud.DeviceManager;
import com.bradavan.dtcloud.push.DTFirmwareUpgradeResult;
import com.bradavan.dtcloud.push.DTIFirmwareUpgradeCallback;
import com.bradavan.dtcloud.push.DTIOperateCallback;
import com.bradavan.dtcloud.util.AsyncExecutor;
import com.bradavan.dtcloud.util.PacketBuilder;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Firmware upgrade flow.
 */
public class FirmwareUpgradeRequest implements DTIFirmwareUpgradeCallback {

    String mac;
    String host;
    String userId;
    int type = 1, version = DeviceManager.defaultVersion;
    long timeout = 3 * 60 * 1000L; // 3 min
    DTIOperateCallback<DTFirmwareUpgradeResult> callback;
    /**
     * Set by cancelUpgrade and cleared by each start. The timeout task, the version 1 reply
     * handlers and onFirmwareData all return without reporting while it is true.
     */
    boolean cancelled = false;

    /**
     * Each instance has its own Timer thread, which runs only the timeout tasks. A failure it
     * detects is handed on to AsyncExecutor rather than reported on this thread.
     */
    java.util.Timer timer = new Timer();
    // The running session's timeout; a new start replaces it.
    TimerTask timeoutTask;

    /**
     * Version 1 remaps type to a PacketWriter command: 2 becomes 13 and anything else becomes 11.
     * The timeout is chosen from the type argument before that remapping: 2 gives 60 s, and
     * anything else gives one second more than TcpRequest.timeout, the socket's connect and read
     * limit.
     */
    public FirmwareUpgradeRequest(String mac, String host, String userId, int type, int version) {
        this.mac = mac;
        this.host = host;
        this.userId = userId;
        this.type = type;
        if (version == 1) {
            this.type = type == 2 ? 13 : 11;
        }
        this.version = version;
        if (type == 2) {
            this.timeout = 60 * 1000L;
        } else {
            this.timeout = TcpRequest.timeout + 1000;
        }
    }
    
    /**
     * With a version other than 1 or 2, nothing is sent, and the callback can only hear from
     * onFirmwareData or the timeout.
     */
    private void dispatch(byte body[], DTIOperateCallback callback) {
        if (version == 1) {
            sendV1(body, callback);
        } else if (version == 2) {
            sendV2(body, callback);
        }
    }

    /**
     * Called after each send, so the timeout counts from the start call. Once cancelled is set the
     * task reports nothing, so a session that already ended lets it lapse silently.
     */
    private void scheduleTimeout() {
        // Starts on one instance share this field, so cancelling the previous task leaves only the
        // latest start's timeout alive.
        if (timeoutTask != null) timeoutTask.cancel();
        timer.schedule(timeoutTask = new TimerTask() {
            @Override
            public void run() {
                if (!cancelled && callback != null) {
                    // Ends the session, so a late answer is not reported after the failure.
                    cancelUpgrade();
                    AsyncExecutor.execute(new Runnable() {
                        @Override
                        public void run() {
                            if (type == 2 || type == 13) { // a download, as version 1 remaps it
                                callback.onFail("固件下载失败", -1, "下载超时");
                            } else {
                                callback.onFail("设备请求超时", -1, "");
                            }
                        }
                    });
                }
            }
        }, timeout);
    }
    
    /**
     * Sends the payload unchanged under PacketWriter command type (11 or 13 after the version 1
     * remap) to port 8080 through the shared TcpRequestManager queue. The reply bytes reach
     * callback as a String in the platform default charset, with code 0.
     */
    private void sendV1(byte[] payload, final DTIOperateCallback callback) {
        PacketWriter writer = new PacketWriter();
        writer.command = (short) this.type;
        writer.payload = payload;
        // If writing fails, encode returns null, and TcpRequestManager drops a null request
        // without calling back, so the timeout reports the failure instead.
        byte data[] = writer.encode();
        TcpRequestManager.getInstance().send(mac, host, data, new TcpRequestManager.ResponseCallback() {
            @Override
            public void onError(int errorCode) {
                callback.onFail("执行错误", errorCode, null);
            }

            @Override
            public void onResult(String serial, byte[] reply) {
                String str = new String(reply);
                callback.onSuccess(str, 0);
            }
        });
    }
    
    /**
     * Same 0x54 0x54 + header framing as FirmwareUpgrader.sendPacket, but keyed by the userId given
     * to the constructor instead of UserManager's uid, then wrapped as PacketWriter command 15.
     */
    private void sendV2(byte[] payload, final DTIOperateCallback callback) {
        // For userId "AB" the header is 04 41 42 01, so the packet starts 54 54 04 41 42 01 and
        // the payload follows. The first byte counts itself, the uid bytes and the closing 0x01,
        // and it is a single byte, so it only holds lengths up to 255.
        byte[] uid = userId.getBytes();
        byte[] header = new byte[uid.length + 1 + 1];
        header[0] = (byte) header.length;
        System.arraycopy(uid,0,header,1,uid.length);
        header[header.length-1] = 0x01;
        byte[] packet = new byte[payload.length + 2 + header.length];
        packet[0] = (byte) 0x54;
        packet[1] = (byte) 0x54;
        System.arraycopy(header,0,packet,2,header.length);
        System.arraycopy(payload,0,packet,2+header.length, payload.length);

        PacketWriter writer = new PacketWriter();
        // On this path the command is always 15, whatever value type holds.
        writer.command = 15;
        writer.payload = packet;

        byte data[] = writer.encode();
        TcpRequestManager.getInstance().send(mac, host, data, new TcpRequestManager.ResponseCallback() {
            @Override
            public void onError(int errorCode) {
                callback.onFail("执行错误", errorCode, null);
            }

            @Override
            public void onResult(String serial, byte[] reply) {
                String str = new String(reply);
                callback.onSuccess(str, 0);
            }
        });
    }

    /**
     * Ends the session but leaves the Timer and its pending task running; when the task fires it
     * sees cancelled and reports nothing. A caller can also use this to abandon a session.
     */
    public void cancelUpgrade() {
        cancelled = true;
        DeviceManager.unregisterFirmwareUpgradeCallback(this);
    }

    /**
     * 固件版本查询(控制命令)
     */
    public void startVersionCheck(DTIOperateCallback<DTFirmwareUpgradeResult> callback) {
        // The object registers for pushed results before sending, so an answer that arrives
        // quickly is not missed.
        this.callback = callback;
        this.cancelled = false;
        DeviceManager.registerFirmwareUpgradeCallback(this);

        byte[] payload = PacketBuilder.buildVersionCheckFrame();
        if (version == 1) {
            payload = CommandBuilder.buildQueryCommand(userId).getBytes();
        } else if (version == 2) {
            payload = PacketBuilder.buildVersionCheckFrame();
        }
        // For version 2 both handlers return at once: the TCP reply is ignored, and the result is
        // expected through onFirmwareData.
        dispatch(payload, new DTIOperateCallback() {
            @Override
            public void onFail(Object errMsg, int code, String detail) {
                if (version != 1) return;
                if (cancelled || FirmwareUpgradeRequest.this.callback == null) return;
                AsyncExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        // The session ends before the callback is called, so the pending timeout
                        // and any later pushed result for this session are dropped.
                        cancelUpgrade();
                        FirmwareUpgradeRequest.this.callback.onFail(errMsg, code, detail);
                    }
                });
            }

            @Override
            public void onSuccess(Object reply, int code) {
                if (version != 1) return;
                if (cancelled || FirmwareUpgradeRequest.this.callback == null) return;

                // A reply to the query command is parsed as a version check.
                final DTFirmwareUpgradeResult result = DTFirmwareUpgradeResult.instance(reply.toString(), DTFirmwareUpgradeResult.TYPE_CHECK_VERSION);

                AsyncExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        cancelUpgrade();
                        FirmwareUpgradeRequest.this.callback.onSuccess(result, 0);
                    }
                });
            }
        });
        scheduleTimeout();
    }

    /**
     * 固件下载(控制命令)
     */
    public void startDownload(DTIOperateCallback<DTFirmwareUpgradeResult> callback) {
        this.callback = callback;
        this.cancelled = false;
        DeviceManager.registerFirmwareUpgradeCallback(this);

        byte[] payload = PacketBuilder.buildDownloadFrame();
        if (version == 1) {
            // Version 1 sends the start command as text, for example "k0$9&k6$AB" for userId "AB".
            payload = CommandBuilder.buildStartCommand(userId).getBytes();
        } else if (version == 2) {
            payload = PacketBuilder.buildDownloadFrame();
        }

        dispatch(payload, new DTIOperateCallback() {
            @Override
            public void onFail(Object errMsg, int code, String detail) {
                if (version != 1) return;
                if (cancelled || FirmwareUpgradeRequest.this.callback == null) return;
                AsyncExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        cancelUpgrade();
                        FirmwareUpgradeRequest.this.callback.onFail(errMsg, code, detail);
                    }
                });
            }

            @Override
            public void onSuccess(Object reply, int code) {
                if (version != 1) return;
                if (cancelled || FirmwareUpgradeRequest.this.callback == null) return;
                final DTFirmwareUpgradeResult result = DTFirmwareUpgradeResult.instance(reply.toString(), DTFirmwareUpgradeResult.TYPE_UPGRADE);

                // Only a started or running download keeps the session open. Any other result value
                // is passed to onFail as the error code.
                boolean downloading = result.getResult() == DTFirmwareUpgradeResult.RESULT_DOWNLOAD_START || result.getResult() == DTFirmwareUpgradeResult.RESULT_DOWNLOADING;
                if (!downloading) {
                    // onFail 内部会结束本次请求
                    onFail("固件下载失败", result.getResult(), null);
                } else {
                    // A started or running download is forwarded without ending the session. The
                    // timeout armed by startDownload then reports a download timeout unless
                    // onFirmwareData ends the session first.
                    AsyncExecutor.execute(new Runnable() {
                        @Override
                        public void run() {
                            FirmwareUpgradeRequest.this.callback.onSuccess(result, 0);
                        }
                    });
                }
            }
        });
        scheduleTimeout();
    }

    @Override
    public void onFirmwareData(final DTFirmwareUpgradeResult result) {
        if (cancelled || callback == null) {
            return;
        }
        // Results for any device other than this mac are ignored.
        if (!result.getMac().equals(mac)) {
            return;
        }
        // Here only an upgrade's RESULT_DOWNLOAD_START keeps the session open. startDownload's own
        // reply also keeps RESULT_DOWNLOADING open.
        if (result.getType() == DTFirmwareUpgradeResult.TYPE_CHECK_VERSION ||
                (result.getType() == DTFirmwareUpgradeResult.TYPE_UPGRADE && result.getResult() != DTFirmwareUpgradeResult.RESULT_DOWNLOAD_START)) {
            cancelUpgrade();
        }
        // Every matching result is forwarded with code 0, whether or not it ended the session;
        // results of any other type are forwarded too and leave the session open.
        AsyncExecutor.execute(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(result, 0);
            }
        });
    }
}
