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
import com.bradavan.dtcloud.util.Logger2;

import java.util.Arrays;

/**
 * Handles binary-format device messages (category or type 2), wraps each one in a DevicePacket and
 * passes it on to the listeners.
 */
public class MessageReceiver extends MessageHandler {

	/**
	 * Synchronized so that messages from TCP, UDP and MQTT are dispatched one at a time. Firmware
	 * upgrade results are reported before the general listeners see the message.
	 */
	private synchronized void dispatchMessage(LogBuffer logger, DevicePacket lgPacket, String source) {
		Logger2.log("DTDevice", "receive data: " + ByteUtils.bytesToHex(lgPacket.data));
      	Logger2.log("DTDevice", "msgType:" + lgPacket.msgType + " msgBody:" + ByteUtils.bytesToHex(lgPacket.body));
      	// 回传固件升级消息
		if ("7801".equals(lgPacket.msgType) || "7802".equals(lgPacket.msgType)) 
      	{
      		// Only message types "7801" and "7802" go to the upgrade manager. Every message, these
      		// included, still reaches the two dispatches below.
      		DTFirmwareUpgradeResult result = DTFirmwareUpgradeResult.instance(lgPacket.mac, lgPacket.msgType, lgPacket.body);
      		FirmwareUpgradeManager.getInstance().notifyResult(result);
		}
		
      	DeviceNoticeManager.dispatchMessage(lgPacket.mac, lgPacket.msgType, lgPacket.body, source);
      	CallbackRegistry.dispatch(lgPacket.mac, lgPacket.msgType, lgPacket.body, lgPacket.versionPatch);
	}
	
    @Override
    public void onTcpPacket(LogBuffer logger, TcpPacket packet) {


		// Only binary packets are handled here. String packets (category 1) go to
		// ProtocolReceiver.
		if (packet.category != 2) return;

		byte[] body = null;
		int firmwareVersion = 0;
		if (packet.subType == 101)
		{
			// Subtype 101 carries its payload as hex text, so it is decoded to bytes first.
			// Subtype 102 is already raw bytes. Any other subtype reaches DevicePacket with a null
			// body and version 0.
			body = ByteUtils.hexToBytes(new String(packet.data));
			firmwareVersion = 101;
		}
		else if (packet.subType == 102)
		{
			body = packet.data;
			firmwareVersion = 102;
		}
		
		DevicePacket lgPacket = new DevicePacket(body, firmwareVersion);
		lgPacket.parse();
		dispatchMessage(logger, lgPacket, "tcp");
    }

    @Override
    public void onUdpPacket(LogBuffer logger, UdpPacket packet) {
		if (packet.category != 2) return;

		byte[] body = null;
		int firmwareVersion = 0;
		if (packet.subType == 101)
		{
			body = ByteUtils.hexToBytes(new String(packet.body));
			firmwareVersion = 101;
		}
		else if (packet.subType == 102)
		{
			body = packet.body;
			firmwareVersion = 102;
		}
		
		DevicePacket lgPacket = new DevicePacket(body, firmwareVersion);
		lgPacket.parse();
		// A UDP packet comes from the local network, so its sender is marked as near, with no
		// device id.
		DeviceStateManager.getInstance().markDeviceNear(lgPacket.mac, null);
		dispatchMessage(logger, lgPacket, "广播");
    }

    @Override
    public void onMqttPacket(String hostDeviceMAC, LogBuffer logger, MqttPacket packet) {
		
		if (packet.type != 2) return;
		
		byte[] body = null;
		int firmwareVersion = 0;
		if (packet.subType == 101)
		{
			body = ByteUtils.hexToBytes(new String(packet.data));
			firmwareVersion = 101;
		}
		else if (packet.subType == 102)
		{
			body = packet.data;
			firmwareVersion = 102;
		}
		else if (packet.subType == 103)
		{
			body = packet.data;
			// Reads the third byte as an unsigned value from 0 to 255. A 2-byte body is
			// zero-padded, reads as 0 and is dropped. A shorter body throws.
			int type = Arrays.copyOfRange(body, 2, 3)[0] & 0xff;
			// 只处理第3字节为1或2的消息
			if (type != 1 && type != 2) return;
			firmwareVersion = 103;
		}
		else if (packet.subType == 104)
		{
			body = packet.data;
			firmwareVersion = 104;
		}
		
		// Unlike TCP and UDP, MQTT passes the host device MAC of the connection into the packet.
		DevicePacket lgPacket = new DevicePacket(hostDeviceMAC, body, firmwareVersion);
		lgPacket.parse();
		
		DeviceStateManager.getInstance().getDeviceState(lgPacket.mac);
		dispatchMessage(logger, lgPacket, "mqtt");
    }

}
