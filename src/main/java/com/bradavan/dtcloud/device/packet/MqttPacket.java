/*
 * Sorts a raw MQTT payload by its leading bytes: 'k' means text, type 1, or type 3 when it starts
 * with "k0$6"; anything else is binary, type 2, with subType picked from the first two bytes.
 */
package com.bradavan.dtcloud.device.packet;

/**
 * 设备消息报文封装
 * @desc 主要分析从MQTT接收的消息。
 */
public class MqttPacket extends PacketBase {

	public int type;
	/**
	 * 取出MQTT消息最初的报文，未做任何处理。
	 */
	public byte[] data;

	public MqttPacket(byte[] data) {
		this.data = data;
	}

	/**
	 * 解析数据包基本属性: 报文类型(type), 命令字(subType)
	 */
	public void parse() {
		// 以'k'开头的是字符串格式数据
		if (data[0] == 'k')
		{
			type = 1;
			String str = new String(data);
			if (str.startsWith("k0$6")) type = 3;
		}
		// 二进制格式数据，有4种类型，默认类型是101。
		else 
		{
			type = 2;
			if (data[0] == 'T' && data[1] == 'T') {
				subType = 102;
			}
			else if (data[0] == 'T' && data[1] == 'G') {
				subType = 103;
			}
			else if (data[0] == (byte) 0xEE && data[1] == (byte) 0xEE) {
				subType = 104;
			}
			else {
				subType = 101;
			}
		}
	}
}
