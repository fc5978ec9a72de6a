/*
 * Runs AP-mode provisioning. init stores the Wi-Fi credentials and the user token. startLink
 * builds a request frame and opens a TCP session to the access point's gateway on port 18111,
 * sending the frame six times while a receive thread waits for the acknowledgement. The
 * acknowledgement body is taken as the device id, which starts a UDP broadcast and a cloud
 * subscription, and either path may report the device to resultListener. A true answer from the
 * listener, or the 45-second TimeoutWatcher, calls stopLink, which tears down the session, the
 * broadcaster and the watcher, while the shared running flag gates every report.
 */
package com.bradavan.dtcloud.device.link;

import com.bradavan.dtcloud.device.LanConfig;
import android.content.Context;
import android.net.wifi.WifiManager;

import com.bradavan.dtcloud.DeviceManager;
import com.bradavan.dtcloud.DtCloudManager;
import com.bradavan.dtcloud.device.DeviceStateManager;
import com.bradavan.dtcloud.device.protocol.DeviceInfo;
import com.bradavan.dtcloud.device.protocol.DevicePacket;
import com.bradavan.dtcloud.device.protocol.SimpleParamMap;
import com.bradavan.dtcloud.push.DTIDeviceMessageCallback;
import com.bradavan.dtcloud.util.ByteUtils;
import com.bradavan.dtcloud.util.Logger;
import com.bradavan.dtcloud.util.PacketBuilder;

import java.io.DataOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Arrays;

public class ApModeLinkManipulator extends BaseLinkManipulator {
	private final String tag = "ApModeLinkManipulator";

	private static ApModeLinkManipulator instance;

	/**
	 * True from startLink until stopLink; onDeviceFound, reportDevice and the timeout watcher
	 * report nothing once it is false.
	 */
	private boolean running = false;

	private Context context = null;

	// 小循环socket 数据
	private byte[] controlBytes = null;
	/**
	 * Sent once after the device acknowledges, just before the session closes; built together with
	 * controlBytes in buildPackets.
	 */
	private byte[] connectedBytes = null;

	private String userToken; // 用户token
	private String ssid;
	private String password;

	private UdpBroadcaster broadcaster = null;

	private ApSocketSession apSession;

	private TimeoutWatcher timeoutWatcher = null;

	/**
	 * Limit for the whole link, measured from startLink; TimeoutWatcher checks it in 3-second
	 * steps, so the timeout fires once at least 45 seconds have passed.
	 */
	private final long timeoutMs = 45 * 1000;

	private String requestType = "7007";
	private String ackType = "7807";
	private String overType = "7008";

	private int version = 2;
	private String separator = "2F";

	/**
	 * Both hosts are hex-encoded into the request by buildPackets, so setCloudHosts only takes
	 * effect when called before startLink.
	 */
	private String hostname = "api.devicecloud.example";
	private String backupHostname = "api.devicecloud.example";

	public static ApModeLinkManipulator getInstance() {
		if (instance == null) {
			synchronized (ApModeLinkManipulator.class) {
				if (instance == null) {
					instance = new ApModeLinkManipulator();
				}
			}
		}
		return instance;
	}

	private ApModeLinkManipulator() {
	}

	private void writeLog(String log) {
		Logger.log(tag, log);
	}

	/**
	 * Only stores the values and ignores productType; it must run before startLink, because
	 * buildPackets calls getBytes on ssid, password and userToken and throws on null.
	 */
	@Override
	public void init(Context context, String ssid, String password, String userToken, String productType) {
		this.context = context;
		this.userToken = userToken;
		this.ssid = ssid;
		this.password = password;
	}

	/**
	 * 小循环搜索结果回调
	 */

	@Override
	public void onDeviceFound(DeviceInfo deviceInfo) {
		// Called by UdpBroadcaster for each parsed reply; a true answer from the listener ends the
		// whole link, not just the broadcast.
		String mac = deviceInfo.getMac();
		String type = deviceInfo.getProductType();
		writeLog("broadcast ret type =" + type + ", mac=" + mac);
		if (running) {
			if (resultListener != null) {
				boolean r = resultListener.onConnect(deviceInfo);
				if (r) {
					stopLink();
				}
			}
		}
	}

	private void reportDevice(String mac, String type) {
		if (running) {
			boolean r = false;
			if (resultListener != null) {
				DeviceInfo deviceInfo = new DeviceInfo();
				deviceInfo.setMac(mac);
				deviceInfo.setProductType(type);
				r = resultListener.onConnect(deviceInfo);
			}
			if (r) {
				stopLink();
			}
		}
	}

	private void buildPackets() {
		// The version is formatted as two decimal digits, so 2 becomes 02. The message is that
		// prefix followed by the hex text of the SSID, password, token and both hosts, each one
		// preceded by the separator, using the platform default charset.
		String versionHex = String.format("%02d", version);
		String msg = versionHex + separator + ByteUtils.bytesToHex(ssid.getBytes()) + separator
				+ ByteUtils.bytesToHex(password.getBytes()) + separator
				+ ByteUtils.bytesToHex(userToken.getBytes()) + separator
				+ ByteUtils.bytesToHex(hostname.getBytes()) + separator
				+ ByteUtils.bytesToHex(backupHostname.getBytes());
		String buffer = PacketBuilder.buildFrameEE(requestType, msg);

		controlBytes = PacketBuilder.prependUid(ByteUtils.hexToBytes(buffer));
		String overFrame = PacketBuilder.buildFrameEE(overType, "");

		connectedBytes = PacketBuilder.prependUid(ByteUtils.hexToBytes(overFrame));
	}

	@Override
	public void startLink() {
		if (running) {
			return;
		}
		running = true;
		buildPackets();

		apSession = new ApSocketSession();
		apSession.connect();

		// Only one watcher exists at a time; stopLink clears the field so the next startLink gets
		// a fresh 45-second window.
		if (timeoutWatcher == null) {
			timeoutWatcher = new TimeoutWatcher();
			timeoutWatcher.start();
		}
	}

	@Override
	public void stopLink() {
		super.stopLink();
		running = false;
		if (apSession != null) {
			apSession.disconnect();
			apSession = null;
		}

		if (broadcaster != null) {
			broadcaster.shutdown();
			broadcaster = null;
		}

		if (timeoutWatcher != null) {
			// The watcher is not interrupted; it sees the flag at its next check, up to 3 seconds
			// later, and returns without reporting a timeout.
			timeoutWatcher.cancelled = true;
			timeoutWatcher = null;
		}
	}

	public void setCloudHosts(String hostname1, String hostname2) {
		hostname = hostname1;
		backupHostname = hostname2;

	}

	class TimeoutWatcher extends Thread {
		public boolean cancelled = false;

		@Override
		public void run() {
			long start = System.currentTimeMillis();
			long spent = 0;
			while (spent < timeoutMs) {
				try {
					if (cancelled) {
						break;
					}
					Thread.sleep(3 * 1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
					break;
				}
				long end = System.currentTimeMillis();
				spent = end - start;
			}

			if (cancelled) {
				return;
			}

			// 添加超时处理
			writeLog("connect time out");
			if (running) {
				if (resultListener != null) {
					resultListener.onTimeout();
				}
				stopLink();
			}

		}
	}

	private void startBroadcast() {
		// On its own thread the loop body runs at most once, because pending is cleared after
		// start, and not at all if the link has already stopped.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					boolean pending = true;
					while (pending && running) {
						if (broadcaster == null) {
							broadcaster = new UdpBroadcaster(userToken);
							broadcaster.setListener(ApModeLinkManipulator.this);
						}
						broadcaster.start();
						writeLog("broadcast start ");
						pending = false;
					}
				} catch (Throwable e) {
					writeLog("broadcast exception: " + e.toString());
				}
			}
		}).start();
	}

	public class ApSocketSession {
		private int port = 18111;
		private InetSocketAddress address = null;
		private int connectTimeout = 5000;
		private Socket socket = null;
		private InputStream input = null;
		private DataOutputStream output = null;
		private String gatewayIP;

		private Thread receiveThread;
		private Thread connectThread;

		private String intToIp(int i) {
			// Takes the lowest byte as the first octet: 0x0101A8C0 gives 0xC0=192, 0xA8=168, 1, 1,
			// i.e. 192.168.1.1.
			return (i & 0xFF) + "." + ((i >> 8) & 0xFF) + "." + ((i >> 16) & 0xFF) + "." + ((i >> 24) & 0xFF);
		}

		private void waitForDevice(final String deviceId) {
			writeLog("device connect wait: " + deviceId);

			// 小循环配网成功，开始发送udp搜索，如果搜多到设备则断开udp连接
			startBroadcast();

			// Subscribes to cloud messages for this id; the callback compares did, so messages for
			// other devices are ignored.
			DeviceManager.subscribeDevice(deviceId);
			DeviceManager.registerDeviceMessageCallback(new DTIDeviceMessageCallback() {

				@Override
				public void onMessageReceive(String did, String msgType, byte[] body) {
					if (did.equals(deviceId)) {
						writeLog("device connect ret, msgType = " + msgType);

						SimpleParamMap dataset = new SimpleParamMap();
						dataset.put("k1", did);
						dataset.put("k5", "1");
						DeviceStateManager.getInstance().updateFromMessage(dataset);

						// Only type 6812 reports the device: the body is split on slashes and the
						// fourth field becomes the product type, so it needs at least four fields
						// or split[3] throws.
						if ("6812".equals(msgType)) {
							String sBody = new String(body);
							String[] split = sBody.split("/");
							writeLog("device connect ret, body = " + sBody);
							reportDevice(did, split[3]);

						}
					}
				}
			});

		}

		private void sendPackets() {
			try {
				// i counts from 1; sends 1 to 6 are each followed by a 3-second sleep, and at i
				// equal to 7 the loop ends, about 18 seconds in.
				int i = 1;

				// 发送六个包给设备
				while (true) {
					if (i < 7) {
						output.write(controlBytes);
						output.flush();
						writeLog("Send number is " + i + ", Data = " + ByteUtils.bytesToHex(controlBytes));
						Thread.sleep(3 * 1000);
						i++;
						continue;
					}
					writeLog("Send number is " + i + ", finish");
					break;
				}
				closeStreams();
			} catch (Throwable e) {
				writeLog("Exception send: " + e.toString());
				closeStreams();
			}
		}

		private void startReceiving() {
			receiveThread = new Thread(new Runnable() {

				@Override
				public void run() {
					boolean waiting = true;
					while (waiting) {
						try {
							byte data[] = new byte[2048];
							int len = input.read(data, 0, data.length);
							// At end of stream read returns -1, so copyOfRange throws, and the
							// catch closes the streams and ends the loop.
							byte[] received = Arrays.copyOfRange(data, 0, len);
							writeLog("Receive Data : " + ByteUtils.bytesToHex(received));

							DevicePacket devicePacket = new DevicePacket("", received, 102);
							devicePacket.parse();

							writeLog("Receive Data msgType = " + devicePacket.msgType + ", msgBody = " + devicePacket.bodyText);
							
							if (ackType.equals(devicePacket.msgType)) {
								String did = new String(devicePacket.body);
								waitForDevice(did);

								output.write(connectedBytes);
								output.flush();
								Thread.sleep(5 * 1000);
								disconnect();
								waiting = false;
							}
							
						} catch (Throwable e) {
							writeLog("Exception receive: " + e.toString());
							closeStreams();
							break;
						}
					}
				}
			});
			receiveThread.start();
		}

		private void closeStreams() {
			try {
				if (socket != null) {
					socket.close();
					socket = null;
				}
				if (input != null) {
					input.close();
					input = null;
				}
				if (output != null) {
					output.close();
					output = null;
				}
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}

		public void connect() {
			connectThread = new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						WifiManager wm = (WifiManager) DtCloudManager.getApplicationContex().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
						// LanConfig.apGateway, when set, overrides the DHCP gateway; with neither
						// available no socket is opened and only a log line is written.
						if (LanConfig.apGateway != null || (wm != null && wm.getDhcpInfo() != null)) {
							gatewayIP = LanConfig.apGateway != null ? LanConfig.apGateway : intToIp(wm.getDhcpInfo().gateway);
							writeLog("wifi gateway == " + gatewayIP);
							address = new InetSocketAddress(gatewayIP, port);
							socket = new Socket();
							socket.connect(address, connectTimeout);
							input = socket.getInputStream();
							output = new DataOutputStream(socket.getOutputStream());
							// Receiving starts before the sends so the acknowledgement can be read
							// while the six frames are still going out on this thread.
							startReceiving();
							sendPackets();
						} else {
							writeLog("wifi dhcp == null");
						}
					} catch (Throwable e) {
						writeLog("Exception connect : " + e.toString());
						closeStreams();
					}
				}
			});
			connectThread.start();
		}

		public void disconnect() {
			if (connectThread != null) {
				connectThread.interrupt();
				connectThread = null;
			}
			if (receiveThread != null) {
				receiveThread.interrupt();
				receiveThread = null;
			}
			closeStreams();
		}

	}
}
