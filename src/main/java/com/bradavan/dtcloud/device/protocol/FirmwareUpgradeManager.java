/*
 * Process-wide singleton that takes raw bytes from MQTT, UDP and TCP, parses them into the
 * matching packet type and routes the result. MQTT type 3 messages update device state from a
 * key-value body. UDP protocol type 12 messages become DeviceInfo results pushed to the registered
 * firmware callbacks. Everything else goes to the two message handlers, in list order. Each
 * dispatch method catches and prints every failure, so a bad packet never throws back into the
 * network thread that delivered it.
 */
package com.bradavan.dtcloud.device.protocol;

import com.bradavan.dtcloud.device.DeviceStateManager;
import com.bradavan.dtcloud.device.packet.MqttPacket;
import com.bradavan.dtcloud.device.packet.TcpPacket;
import com.bradavan.dtcloud.device.packet.UdpPacket;
import com.bradavan.dtcloud.device.receiver.MessageHandler;
import com.bradavan.dtcloud.device.receiver.MessageReceiver;
import com.bradavan.dtcloud.device.receiver.ProtocolReceiver;
import com.bradavan.dtcloud.push.DTFirmwareUpgradeResult;
import com.bradavan.dtcloud.push.DTIFirmwareUpgradeCallback;
import com.bradavan.dtcloud.util.LogBuffer;
import com.bradavan.dtcloud.util.Logger;

import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;

public class FirmwareUpgradeManager {
    /**
     * volatile is needed for the double-checked locking in getInstance to publish a fully built
     * instance.
     */
    private static volatile FirmwareUpgradeManager instance;
    /**
     * Filled only in the constructor; ProtocolReceiver is offered each packet before
     * MessageReceiver.
     */
    private ArrayList<MessageHandler> handlers = new ArrayList<MessageHandler>();
    /**
     * CopyOnWriteArrayList lets notifyResult iterate while another thread adds or removes
     * callbacks.
     */
    private CopyOnWriteArrayList<DTIFirmwareUpgradeCallback> callbacks = new CopyOnWriteArrayList<DTIFirmwareUpgradeCallback>();

    private FirmwareUpgradeManager() {
        // 初始化消息处理器
        handlers.add(new ProtocolReceiver());
        handlers.add(new MessageReceiver());
    }

    public static FirmwareUpgradeManager getInstance() {
        if (instance == null) {
            synchronized (FirmwareUpgradeManager.class) {
                if (instance == null) {
                    instance = new FirmwareUpgradeManager();
                }
            }
        }
        return instance;
    }

    /**
     * Marks the device as near by its MAC and IP; null input is ignored.
     */
    public void uploadDeviceInfo(DeviceInfo deviceInfo) {
        if (deviceInfo != null) {
            try {
                DeviceStateManager.getInstance().markDeviceNear(deviceInfo.getMac(), deviceInfo.getIp());
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * A callback that throws is logged and does not stop the remaining callbacks.
     */
    public void notifyResult(DTFirmwareUpgradeResult result) {
        for (DTIFirmwareUpgradeCallback callback : callbacks) {
            try {
                callback.onFirmwareData(result);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * A callback already registered, by equals, is not added again.
     */
    public void addCallback(DTIFirmwareUpgradeCallback callback) {
        if (callbacks.contains(callback)) {
            return;
        }
        callbacks.add(callback);
    }

    public void dispatchMessage(String topic, byte[] data, LogBuffer logs) {
        try {
            MqttPacket packet = new MqttPacket(data);

            packet.parse();


            // Type 3 bypasses the handlers: the raw bytes, not the parsed packet, are read as
            // key$value pairs joined by '&', using the default charset.
            if (packet.type == 3) {

                SimpleParamMap params = SimpleParamMap.parse(new String(data));

                DeviceStateManager.getInstance().updateFromMessage(params);
            } else {

                for (MessageHandler handler : handlers) {
                    handler.onMqttPacket(topic, logs, packet);
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public void dispatchUdpPacket(byte[] data, LogBuffer logs) {
        try {
            UdpPacket packet = new UdpPacket(data, logs);
            packet.parse();

            // 12: firmware upgrade packet
            if (packet.protocolType == 12) {
                try {
                    // A body that toDeviceInfo cannot turn into a DeviceInfo is dropped, and type
                    // 12 packets never reach the handlers.
                    DeviceInfo deviceInfo = packet.toDeviceInfo(packet.body);
                    if (deviceInfo != null) {
                        // UTF-8 decoding is used only for this log line.
                        Logger.log("onFirmwareData", "Firmware Data: " + new String(packet.body, "utf-8"));
                        notifyResult(DTFirmwareUpgradeResult.instance(deviceInfo));
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            } else {

                for (MessageHandler handler : handlers) {
                    handler.onUdpPacket(logs, packet);
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }


    /**
     * Does the same as uploadDeviceInfo.
     */
    public void syncDeviceInfo(DeviceInfo deviceInfo) {
        if (deviceInfo != null) {
            try {
                DeviceStateManager.getInstance().markDeviceNear(deviceInfo.getMac(), deviceInfo.getIp());
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    public void removeCallback(DTIFirmwareUpgradeCallback callback) {
        callbacks.remove(callback);
    }

    /**
     * TcpClient's receive thread calls this for each chunk it reads; every TCP packet goes to the
     * handlers, with no branch on type.
     */
    public void dispatchTcpPacket(byte[] data, LogBuffer logs) {
        try {
            TcpPacket packet = new TcpPacket(data);
            packet.parse();
            for (MessageHandler handler : handlers) {
                handler.onTcpPacket(logs, packet);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Only records device proximity; it notifies neither callbacks nor handlers.
     */
    public void handleDevicePacket(byte[] data, LogBuffer logs) {
        try {
            UdpPacket packet = new UdpPacket(data, logs);
            packet.parse();

            // Unlike dispatchUdpPacket, this uses the body of any protocol type.
            DeviceInfo deviceInfo = packet.toDeviceInfo(packet.body);
            if (deviceInfo != null) {
                DeviceStateManager.getInstance().markDeviceNear(deviceInfo.getMac(), deviceInfo.getIp());
            }

        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

}
