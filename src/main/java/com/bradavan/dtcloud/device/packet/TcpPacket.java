/*
 * Sorts a raw TCP payload like the MQTT one but with fewer cases: a leading 'k' sets category 1,
 * else category 2 with subType 102 for "TT" and 101 otherwise.
 */
package com.bradavan.dtcloud.device.packet;

/**
 * 设备消息报文封装
 * @desc 主要分析从TCP接收的消息。
 */
public class TcpPacket extends PacketBase {

	/**
	 * 取出TCP消息最初的报文，未做任何处理。
	 */
	public byte[] data;

	public TcpPacket(byte[] data) {
		this.data = data;
	}

	/**
	 * 解析数据包基本属性: 报文类型(category), 命令字(subType)
	 */
	public void parse() {
		// 以'k'开头的是字符串格式数据
		if (data[0] == 'k')
		{
			category = 1;
		}
		// 二进制格式数据，默认类型是101。
		else 
		{
			category = 2;
			if (data[0] == 'T' && data[1] == 'T') {
				subType = 102;
			}
			else {
				subType = 101;
			}
		}
	}
}
