/*
 * Runs a firmware version check or firmware download for one device through the push service
 * instead of a TCP socket, and reports to one DTIOperateCallback. A start method stores the
 * callback, registers with DeviceManager, publishes a command framed with 0x54 0x54 through
 * DTService, and arms the timeout. Publishing returns no reply, so every result arrives through
 * onFirmwareData. A final result, a timeout or cancelUpgrade sets cancelled and unregisters, so
 * later answers are dropped.
 */
package com.bradavan.dtcloud.device.net;

import android.content.Intent;

import com.bradavan.dtcloud.DeviceManager;
import com.bradavan.dtcloud.DtCloudManager;
import com.bradavan.dtcloud.UserManager;
import com.bradavan.dtcloud.push.DTFirmwareUpgradeResult;
import com.bradavan.dtcloud.push.DTIFirmwareUpgradeCallback;
import com.bradavan.dtcloud.push.DTIOperateCallback;
import com.bradavan.dtcloud.push.DTService;
import com.bradavan.dtcloud.util.AsyncExecutor;
import com.bradavan.dtcloud.util.ByteUtils;
import com.bradavan.dtcloud.util.PacketBuilder;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 通过推送服务下发固件升级指令
 */
public class FirmwareUpgrader implements DTIFirmwareUpgradeCallback {

    String mac;
    String uid;
    long timeout = 60 * 1000L;
    int type = 1;
    DTIOperateCallback<DTFirmwareUpgradeResult> callback;
    boolean cancelled = false;

    Timer timer = new Timer();
    TimerTask timeoutTask;

    /**
     * Type 2 gets a 60 s timeout and any other type gets one second more than TcpRequest.timeout.
     * After this, only the timeout messages look at type.
     */
    public FirmwareUpgrader(String mac, String uid, int type) {
        this.mac = mac;
        this.uid = uid;
        this.type = type;
        if (type == 2) {
            this.timeout = 60 * 1000L;
        } else {
            this.timeout = TcpRequest.timeout + 1000;
        }
    }

    /**
     * One-shot timer task that fires after timeout ms. Every start call puts its task on the same
     * Timer in place of an earlier start's task, which is cancelled. A timeout ends the session as a
     * result would: the instance is cancelled and unregistered, so a late answer is not reported.
     */
    private void scheduleTimeout() {
        if (timeoutTask != null) timeoutTask.cancel();
        timer.schedule(timeoutTask = new TimerTask() {
            @Override
            public void run() {
                if (!cancelled && callback != null) {
                    cancelUpgrade();
                    AsyncExecutor.execute(new Runnable() {
                        @Override
                        public void run() {
                            if (type == 2) {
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

    public void cancelUpgrade() {
        cancelled = true;
        DeviceManager.unregisterFirmwareUpgradeCallback(this);
    }

    public void startVersionCheck(DTIOperateCallback<DTFirmwareUpgradeResult> callback) {
        this.callback = callback;
        this.cancelled = false;
        // The object registers before publishing, so a pushed answer that arrives quickly is not
        // missed.
        DeviceManager.registerFirmwareUpgradeCallback(this);
        // The version check sends code 7001 with an empty data field, and the download sends 7002;
        // the hex frame is turned into bytes before sending.
        String builds = PacketBuilder.buildFrameEE("7001", "");
        byte[] frame = ByteUtils.hexToBytes(builds);

        sendPacket(mac, frame);
        scheduleTimeout();
    }

    public void startDownload(DTIOperateCallback<DTFirmwareUpgradeResult> callback) {
        this.callback = callback;
        this.cancelled = false;
        DeviceManager.registerFirmwareUpgradeCallback(this);
        String builds = PacketBuilder.buildFrameEE("7002", "");
        byte[] frame = ByteUtils.hexToBytes(builds);
        sendPacket(mac, frame);
        scheduleTimeout();
    }

    // 包格式: 0x54 0x54 + [头长度][uid][0x01] + 数据
    private static void sendPacket(String mac,byte[] body){
        // The uid is read from UserManager at send time. With uid "AB" the packet is 54 54 04 41
        // 42 01 followed by body: the length byte counts itself, the uid and the closing 0x01.
        byte[] uid = UserManager.getUid().getBytes();
        byte[] header = new byte[uid.length + 1 + 1];
        header[0] = (byte) header.length;
        System.arraycopy(uid,0,header,1,uid.length);
        header[header.length-1] = 0x01;
        byte[] packets = new byte[body.length + 2 + header.length];
        packets[0] = (byte) 0x54;
        packets[1] = (byte) 0x54;
        System.arraycopy(header,0,packets,2,header.length);
        System.arraycopy(body,0,packets,2+header.length, body.length);
        // DTService publishes the packet for this mac. Nothing comes back on this path, so the
        // start methods rely on onFirmwareData and the timeout.
        Intent intent = new Intent(DtCloudManager.getApplicationContex(), DTService.class);
        intent.putExtra(DTService.EXTRA_TYPE, DTService.TYPE_PUBLISH);
        intent.putExtra(DTService.EXTRA_MAC, mac);
        intent.putExtra(DTService.EXTRA_DATA, packets);
        DtCloudManager.getApplicationContex().startService(intent);
    }

    @Override
    public void onFirmwareData(final DTFirmwareUpgradeResult result) {
        // The cancelled flag is checked first, so results that arrive after the session ends are
        // neither filtered nor forwarded.
        if (!cancelled && callback != null) {
            if (!result.getMac().equals(mac)) {
                return;
            }
            // A version check, or an upgrade that reports its download done or failed, ends the
            // session. Other upgrade results are forwarded while this instance stays registered.
            if (result.getType() == DTFirmwareUpgradeResult.TYPE_CHECK_VERSION || (result.getType() == DTFirmwareUpgradeResult.TYPE_UPGRADE && (result.getResult() == DTFirmwareUpgradeResult.RESULT_DOWNLOAD_OK || result.getResult() == DTFirmwareUpgradeResult.RESULT_DOWNLOAD_FAILED))) {
                cancelUpgrade();
            }
            AsyncExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    callback.onSuccess(result, 0);
                }
            });
        }
    }
}
