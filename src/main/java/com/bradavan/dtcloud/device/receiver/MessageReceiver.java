/*
 * Turns binary TCP, UDP and MQTT packets into a parsed DevicePacket and fans it out. Each
 * on*Packet method drops packets of the wrong kind and picks the frame bytes by subType: 101 goes
 * through ByteUtils.hexToBytes, and the others are used as received. It then parses them and
 * passes the result to dispatchMessage, which delivers one packet at a time on this receiver
 * instance.
 */
package com.bradavan.dtcloud.device.receiver;

import com.bradavan.dtcloud.device.DeviceNoticeManager;
import com.bradavan.dtcloud.device.DeviceStateManager;
import com.bradavan.dtcloud.device.protocol.DevicePacket;
import com.bradavan.dtcloud.device.protocol.FirmwareUpgradeManager;
import com.bradavan.dtcloud.device.packet.MqttPacket;
import com.bradavan.dtcloud.device.packet.TcpPacket;
import com.bradavan.dtcloud.device.packet.UdpPacket;
import com.bradavan.dtcloud.push.DTFirmwareUpgradeResult;
import com.bradavan.dtcloud.util.ByteUtils;
import com.bradavan.dtcloud.util.CallbackRegistry;
import com.bradavan.dtcloud.util.LogBuffer;
import com.bradavan.dtcloud.util.Logger;

import java.util.Arrays;

public class MessageReceiver extends MessageHandler {

	/**
	 * Because this is synchronized, packets from the three transports reach the managers one after
	 * another. For 7801 and 7802 the firmware upgrade manager is told first, before the general
	 * dispatch every message gets.
	 */
	private synchronized void dispatchMessage(LogBuffer logger, DevicePacket devicePacket, String source) {
		Logger.log("DTDevice", "receive data: " + ByteUtils.bytesToHex(devicePacket.data));
      	Logger.log("DTDevice", "msgType:" + devicePacket.msgType + " msgBody:" + ByteUtils.bytesToHex(devicePacket.body));
      	// 回传固件升级消息
		if ("7801".equals(devicePacket.msgType) || "7802".equals(devicePacket.msgType)) 
      	{
      		DTFirmwareUpgradeResult result = DTFirmwareUpgradeResult.instance(devicePacket.mac, devicePacket.msgType, devicePacket.body);
      		FirmwareUpgradeManager.getInstance().notifyResult(result);
		}
		
      	DeviceNoticeManager.dispatchMessage(devicePacket.mac, devicePacket.msgType, devicePacket.body, source);
      	CallbackRegistry.dispatch(devicePacket.mac, devicePacket.msgType, devicePacket.body, devicePacket.versionPatch);
	}
	
    @Override
    public void onTcpPacket(LogBuffer logger, TcpPacket packet) {


		// Only binary packets pass here; ProtocolReceiver handles category 1. TcpPacket gives
		// binary data only subType 101 or 102, so one branch below always runs.
		if (packet.category != 2) return;

		byte[] body = null;
		int frameType = 0;
		if (packet.subType == 101)
		{
			// A 101 payload is turned into a String and passed through ByteUtils.hexToBytes before
			// parsing, while a 102 payload goes to DevicePacket unchanged.
			body = ByteUtils.hexToBytes(new String(packet.data));
			frameType = 101;
		}
		else if (packet.subType == 102)
		{
			body = packet.data;
			frameType = 102;
		}
		
		DevicePacket devicePacket = new DevicePacket(body, frameType);
		devicePacket.parse();
		dispatchMessage(logger, devicePacket, "tcp");
    }

    @Override
    public void onUdpPacket(LogBuffer logger, UdpPacket packet) {
		// UdpPacket also sets only 101 or 102 for category 2, so body is always assigned below.
		if (packet.category != 2) return;

		byte[] body = null;
		int frameType = 0;
		if (packet.subType == 101)
		{
			body = ByteUtils.hexToBytes(new String(packet.body));
			frameType = 101;
		}
		else if (packet.subType == 102)
		{
			body = packet.body;
			frameType = 102;
		}
		
		DevicePacket devicePacket = new DevicePacket(body, frameType);
		devicePacket.parse();
		// A UDP packet comes from the local network, so its sender is marked as near; its host
		// stays as stored.
		DeviceStateManager.getInstance().markDeviceNear(devicePacket.mac, null);
		dispatchMessage(logger, devicePacket, "广播");
    }

    @Override
    public void onMqttPacket(String topic, LogBuffer logger, MqttPacket packet) {
		
		if (packet.type != 2) return;
		
		byte[] body = null;
		int frameType = 0;
		if (packet.subType == 101)
		{
			body = ByteUtils.hexToBytes(new String(packet.data));
			frameType = 101;
		}
		else if (packet.subType == 102)
		{
			body = packet.data;
			frameType = 102;
		}
		else if (packet.subType == 103)
		{
			body = packet.data;
			// This equals body[2] read as 0 to 255. For a two-byte "TG" payload, copyOfRange pads
			// with zero, so type is 0 and the message is dropped.
			int type = Arrays.copyOfRange(body, 2, 3)[0] & 0xff;
			// 只处理第3字节为1或2的消息
			if (type != 1 && type != 2) return;
			frameType = 103;
		}
		else if (packet.subType == 104)
		{
			body = packet.data;
			frameType = 104;
		}
		
		// Unlike TCP and UDP, MQTT passes the topic into the packet, which takes the MAC from it.
		DevicePacket devicePacket = new DevicePacket(topic, body, frameType);
		devicePacket.parse();
		
		DeviceStateManager.getInstance().getDeviceState(devicePacket.mac);
		dispatchMessage(logger, devicePacket, "mqtt");
    }

}
