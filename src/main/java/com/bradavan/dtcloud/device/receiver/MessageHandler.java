/*
 * Abstract receiver of packets, split by transport. Each method gets the packet plus a LogBuffer
 * for the caller's log, and the MQTT form also gets the topic.
 */
package com.bradavan.dtcloud.device.receiver;

import com.bradavan.dtcloud.device.packet.MqttPacket;
import com.bradavan.dtcloud.device.packet.TcpPacket;
import com.bradavan.dtcloud.device.packet.UdpPacket;
import com.bradavan.dtcloud.util.LogBuffer;

/**
 * One handler of the packets that FirmwareUpgradeManager receives, by transport.
 */
public abstract class MessageHandler {
    public abstract void onTcpPacket(LogBuffer logger, TcpPacket packet);

    public abstract void onUdpPacket(LogBuffer logger, UdpPacket packet);

    public abstract void onMqttPacket(String topic, LogBuffer logger, MqttPacket packet);
}
