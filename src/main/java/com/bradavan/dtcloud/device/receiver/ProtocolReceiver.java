/*
 * Handles device messages in text form. TCP and MQTT text payloads are parsed into a ParamMap and
 * forwarded with their raw bytes under the fixed type "k_type". UDP replies with protocolType 9
 * update the device's near state from their key-value body.
 */
package com.bradavan.dtcloud.device.receiver;

import com.bradavan.dtcloud.device.DeviceNoticeManager;
import com.bradavan.dtcloud.device.DeviceStateManager;
import com.bradavan.dtcloud.device.protocol.DeviceInfo;
import com.bradavan.dtcloud.device.protocol.ParamMap;
import com.bradavan.dtcloud.device.packet.MqttPacket;
import com.bradavan.dtcloud.device.packet.TcpPacket;
import com.bradavan.dtcloud.device.packet.UdpPacket;
import com.bradavan.dtcloud.util.LogBuffer;
import com.bradavan.dtcloud.util.StringUtils;

/**
 * 处理字符串格式的设备消息。
 */
public class ProtocolReceiver extends MessageHandler {
	private String tag = ProtocolReceiver.class.getSimpleName();

    @Override
    public void onTcpPacket(LogBuffer logger, TcpPacket packet)
	{
		if (packet.category != 1) return;
		
		ParamMap map = null;
   		try 
   		{
   			map = ParamMap.parse(new String(packet.data));
		} 
   		catch (Throwable e) {
			e.printStackTrace();
		}
        
   		// 判断是否能分析出设备Mac
   		if (map == null || StringUtils.isBlank(map.getPrimaryValue()))
		{
			return;
		}
   		
   		DeviceNoticeManager.dispatchMessage(map.getPrimaryValue(), "k_type", packet.data, "tcp");
    }

    @Override
    public void onUdpPacket(LogBuffer logger, UdpPacket packet)
	{
		// This compares protocolType directly rather than category; 9 is the value UdpPacket maps
		// to category 1.
		if (packet.protocolType != 9) return;
		
		DeviceInfo deviceInfo = null;
		try 
		{
			deviceInfo = packet.toDeviceInfo(packet.body);
		} catch (Throwable e)
		{
			e.printStackTrace();
		}

		// toDeviceInfo never returns null, so this check only covers the exception path above.
		if (deviceInfo == null) return;
		DeviceStateManager.getInstance().markDeviceNear(deviceInfo.getMac(), deviceInfo.getIp());
		DeviceStateManager.getInstance().markDeviceNear(deviceInfo.getMac(), null);
    }

    @Override
    public void onMqttPacket(String topic, LogBuffer logger, MqttPacket packet)
	{
		if (packet.type != 1) return;
   		ParamMap map = null;
   		try 
   		{
   			map = ParamMap.parse(new String(packet.data));
		} 
   		catch (Throwable e) {
			e.printStackTrace();
		}
   		// 判断是否能分析出设备Mac
   		if (map == null || StringUtils.isBlank(map.getPrimaryValue()))
		{
			return;
		}
   		DeviceNoticeManager.dispatchMessage(map.getPrimaryValue(), "k_type", packet.data, "mqtt");
    }
}
