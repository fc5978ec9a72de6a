/*
 * Builds one fixed UDP discovery packet carrying the user token at construction. Once start is
 * called, a send thread broadcasts it every 2 seconds to port 8090 on the LAN broadcast address,
 * while a second thread reads replies on the same socket. Each reply is parsed into a DeviceInfo,
 * passed to FirmwareUpgradeManager and, when not null, to the LinkCallback listener. shutdown
 * flags both threads to stop and closes the socket; because it also clears the thread fields, a
 * later start does nothing.
 */
package com.bradavan.dtcloud.device.link;

import com.bradavan.dtcloud.device.LanConfig;
import com.bradavan.dtcloud.device.protocol.DeviceInfo;
import com.bradavan.dtcloud.device.protocol.FirmwareUpgradeManager;
import com.bradavan.dtcloud.device.packet.UdpPacket;
import com.bradavan.dtcloud.util.ByteUtils;
import com.bradavan.dtcloud.util.LogBuffer;
import com.bradavan.dtcloud.util.Logger;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Arrays;

public class UdpBroadcaster {
	private final String tag;

	private final String broadcastAddress = LanConfig.broadcastAddress;
	private final int sendPort = 8090;
	private final int retryInterval = 2 * 1000;

	/**
	 * Added to the payload byte count for the length field: token abc gives the 14-byte payload
	 * cmd$2&user$abc and a length of 27.
	 */
	private final int headerLength = 13;
	private int packetType;
	private short version;
	private int sequence;
	private String payload;

	private ByteArrayOutputStream buffer;
	private DataOutputStream out;

	private InetAddress broadcastAddr;

	private SendThread sendThread;
	private ReceiveThread receiveThread;

	private DatagramSocket socket;
	private LinkCallback listener;

	/**
	 * If any step throws, the error is only logged and the later fields stay null, so start then
	 * skips the missing threads.
	 */
	public UdpBroadcaster(String userToken) {
		tag = UdpBroadcaster.class.getSimpleName();
		version = 1;
		payload = "cmd$2&user$";
		packetType = 1;
		sequence = 0;
		try {
			payload = payload + userToken;
			buffer = new ByteArrayOutputStream();
			out = new DataOutputStream(buffer);

			broadcastAddr = InetAddress.getByName(broadcastAddress);
			buildPacket();
			socket = new DatagramSocket();

			receiveThread = new ReceiveThread();
			sendThread = new SendThread();
		} catch (Exception ex) {
			writeLog("Init Error");
		}
	}

	private void buildPacket() {
		try {
			writeHeader();
			writePayload();
		} catch (Exception ex) {
			writeLog("Init PacketData Error");
		}
	}

	/**
	 * Fields are written in the order version, type, length, checksum, sequence; sequence is
	 * always 0 because nothing changes it after construction.
	 */
	private void writeHeader() throws IOException {
		writeVersion();
		writeType();
		writeLength();
		writeChecksum();
		writeSequence();
	}

	private void writePayload() throws IOException {
		byte bytes[] = payload.getBytes("utf-8");
		out.write(bytes);
	}

	private void writeVersion() throws IOException {
		byte ver[] = ByteUtils.shortToBytes(version);
		out.write(ver);
	}

	private void writeLength() throws IOException {
		byte len[] = ByteUtils.intToBytes(payload.getBytes("utf-8").length + headerLength);
		out.write(len);
	}

	private void writeType() throws IOException {
		out.writeByte(packetType);
	}

	private void writeSequence() throws IOException {
		byte seq[] = ByteUtils.intToBytes(sequence);
		out.write(seq);
	}

	private void writeChecksum() throws IOException {
		String s = ByteUtils.crc16(payload, "utf-8");
		byte crc[] = ByteUtils.hexToBytes(s);

		byte checksum[] = new byte[2];
		// Copies at most the first two CRC bytes, and a shorter result leaves the rest zero; the
		// CRC covers only the payload, not the header.
		for (int i = 0; i < crc.length && i < 2; i++) {
			checksum[i] = crc[i];
		}
		out.write(checksum);

	}

	private void writeLog(String log) {
		Logger.log(tag, log);
	}

	public void start() {
		if (sendThread != null) {
			try {
				// A second Thread.start throws IllegalThreadStateException, which is caught here,
				// so calling start twice only prints a stack trace.
				sendThread.start();
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
		if (receiveThread != null) {
			try {
				receiveThread.start();
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
	}

	public void setListener(LinkCallback listener) {
		this.listener = listener;
	}

	public void shutdown() {
		if (receiveThread != null) {
			receiveThread.requestStop();
		}
		if (sendThread != null) {
			sendThread.requestStop();
		}
		if (socket != null) {
			// Closing the socket makes a blocked receive throw, so the receive thread reaches its
			// loop check, sees stopped and exits.
			socket.close();
		}
		socket = null;
		sendThread = null;
		receiveThread = null;
	}

	class ReceiveThread extends Thread {

		private volatile boolean stopped = false;

		public ReceiveThread() {
			setName("DeviceConnect-ReceiveThread");
		}

		public void requestStop() {
			stopped = true;
		}

		@Override
		public void run() {
			DatagramPacket dp = null;
			while (!stopped) {
				try {
					dp = new DatagramPacket(new byte[1024], 1024);
					socket.receive(dp);
					// A packet that arrives after requestStop is dropped without being parsed.
					if (stopped) {
						break;
					}
					LogBuffer buffer = new LogBuffer(tag);
					// Trimmed to the received length so stale bytes in the buffer are not parsed;
					// datagrams longer than 1024 bytes arrive cut off.
					UdpPacket packet = new UdpPacket(Arrays.copyOf(dp.getData(), dp.getLength()), buffer);
					packet.parse();
					DeviceInfo deviceInfo = packet.toDeviceInfo(packet.body);
					FirmwareUpgradeManager.getInstance().uploadDeviceInfo(deviceInfo);
					if (deviceInfo != null && listener != null) {
						listener.onDeviceFound(deviceInfo);
					}
					buffer.flush();
				} catch (Throwable e) {
					if (dp == null || dp.getData() == null) {
						writeLog("DeviceConnect Packet Reciver data is null, Error : " + e.toString());
					} else {
						String data = ByteUtils.bytesToHex(dp.getData());
						writeLog("DeviceConnect Packet Reciver data is " + data + ", Error : " + e.toString());
					}
				}
			}
		}
	}

	/**
	 * 发送Udp数据包线程
	 */
	class SendThread extends Thread {

		private volatile boolean stopped = false;

		public SendThread() {
			setName("DeviceConnect-SendThread");
		}

		public void requestStop() {
			stopped = true;
		}

		@Override
		public void run() {

			// Read once, because the packet never changes after construction, so every broadcast
			// sends the same bytes.
			byte data[] = buffer.toByteArray();

			while (!stopped) {
				try {
					DatagramPacket dp = new DatagramPacket(data, data.length, broadcastAddr, sendPort);
					// A failed send is only logged, and the same bytes are tried again after the
					// next 2-second pause.
					socket.send(dp);
					writeLog("Send Packet OK, " + "data length is " + data.length);
				} catch (Exception e) {
					writeLog("Send Packet Error ");
				}
				try {
					Thread.sleep(retryInterval);
				} catch (InterruptedException e) {
					// the loop looks at stopped again
				}
			}
		}
	}

}
