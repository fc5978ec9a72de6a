/*
 * Tells a device which server address to use and waits for the device to confirm it. The
 * constructor registers a device message listener, and start runs a 15 s CountDownTimer that sends
 * the address on every tick. A 7805 message from this device whose first byte is 0x01 stops the
 * timer, unregisters the listener and calls onBound. If the timer finishes first, onTimeout
 * unregisters the listener and calls listener.onTimeout.
 */
package com.bradavan.dtcloud.device.net;

import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Log;

import com.bradavan.dtcloud.DeviceManager;
import com.bradavan.dtcloud.DtCloudManager;
import com.bradavan.dtcloud.push.DTIDeviceMessageCallback;
import com.bradavan.dtcloud.push.DTIOperateCallback;
import com.bradavan.dtcloud.util.ByteUtils;

/**
 * 通知设备服务器地址
 */

public class ServeDomainRequest {
    private String tag = ServeDomainRequest.class.getSimpleName();
    private String deviceMac = "";
    private ServeDomainCallback listener;

    /**
     * 15秒计时器，每3秒发一次
     */
    private CountDownTimer timer = new CountDownTimer(15000, 3000) {
        @Override
        public void onTick(long millisUntilFinished) {
            sendServerAddress();
        }

        @Override
        public void onFinish() {
            //超时回调
            onTimeout();
        }
    };

    /**
     * 设备返回通知，结束计时器，返回绑定成功
     */
    private DTIDeviceMessageCallback messageCallback = new DTIDeviceMessageCallback() {
        @Override
        public void onMessageReceive(String mac, String msgType, byte[] data) {
            // Only messages from this device count. The binding is confirmed by code "7805" with
            // 0x01 as the first data byte.
            if (!mac.equals(deviceMac)) return;
            Log.e(tag, "mac===" + mac + ",msgType==" + msgType + ",data==" + ByteUtils.bytesToHex(data));
            if (msgType.equals("7805") && data[0] == 0x01) {
                Log.e(tag, "绑定设备");
                finishBinding();
            }
        }
    };

    /**
     * 停止发送计时器
     */
    private void stopTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }


    public ServeDomainRequest(String deviceMac, ServeDomainCallback listener) {
        this.deviceMac = deviceMac;
        this.listener = listener;
        // The listener is registered here rather than in start, so it is active from construction.
        // It stays registered until binding succeeds or the timer runs out.
        DeviceManager.registerDeviceMessageCallback(messageCallback);
    }

    /**
     * 发送设备需要连接的服务器地址
     */
    private void sendServerAddress() {
        if (TextUtils.isEmpty(deviceMac)) return;
        String address = ByteUtils.stringToHex(DtCloudManager.getServiceIp());
        Log.e(tag, "开始发送address===" + address + ",ip==" + DtCloudManager.getServiceIp());
        // Byte count of the hex address (two hex digits per byte), as the frame's two hex digits.
        String length = String.format("%02x", address.length() / 2);
        Log.e(tag, "length==" + length);
        // If stringToHex gives 14 hex digits, length is "07" and data is "07" + address + "07" +
        // address. A byte count above 255 would give three digits.
        String data = length + address + length + address;
        // The outcome of each send is only logged; a lost send is covered by the next tick.
        DeviceManager.sendMessage(deviceMac, "7005", data, 2, new DTIOperateCallback() {
            @Override
            public void onFail(Object errMsg, int code, String detail) {
                Log.d(tag, "onFail() called with: errMsg = [" + errMsg + "], code = [" + code + "], detail = [" + detail + "]");
            }

            @Override
            public void onSuccess(Object result, int code) {
                Log.d(tag, "onSuccess() called with: result = [" + result + "], code = [" + code + "]");
            }
        });
    }

    /**
     * 绑定成功，结束发送定时器，等待设备连接服务器
     */
    private void finishBinding() {
        // The timer is stopped first, so onFinish cannot also report a timeout after onBound.
        stopTimer();
        DeviceManager.unregisterDeviceMessageCallback(messageCallback);
        if (listener != null)
            listener.onBound();
    }

    /**
     * 绑定超时
     */
    private void onTimeout() {
        // The timer has already finished here, so only the listener needs removing.
        DeviceManager.unregisterDeviceMessageCallback(messageCallback);
        if (listener != null)
            listener.onTimeout();
    }

    public void start() {
        timer.start();
    }

    public interface ServeDomainCallback {
        void onBound();

        void onTimeout();
    }
}
