/*
 * Listens for UDP datagrams on local port 8091 and passes each payload to
 * FirmwareUpgradeManager.dispatchUdpPacket on its own receiver thread. The constructor binds the
 * socket and creates the thread, start launches it, and stop sets the thread's flag and closes the
 * socket so that a blocked receive returns. If binding fails, no receiver is created and start
 * does nothing.
 */
package com.bradavan.dtcloud.device;

import com.bradavan.dtcloud.device.protocol.FirmwareUpgradeManager;
import com.bradavan.dtcloud.util.LogBuffer;
import com.bradavan.dtcloud.util.Logger;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.util.Arrays;

public class BroadcastServer {

	private final String logTag;
	private final int port;
	private ReceiverThread receiver;
	private DatagramSocket socket;

	public BroadcastServer() {
		logTag = BroadcastServer.class.getSimpleName();
		port = 8091;

		try {
			// The socket is created unbound so that address reuse can be turned on before bind,
			// since the option only matters if it is set first.
			socket = new DatagramSocket(null);
			socket.setReuseAddress(true);
			socket.bind(new InetSocketAddress(port));
			receiver = new ReceiverThread();

			Logger.log(logTag, "Init Success, reuseaddr is : "
					+ socket.getReuseAddress());
		} catch (Exception e) {
			Logger.log(logTag, "Init Error, " + e.toString() );
		}
	}

	class ReceiverThread extends Thread {

		private volatile boolean stopped = false;

		public ReceiverThread() {
			this.setName(logTag);
		}

		public void requestStop() {
			this.stopped = true;
		}

		@Override
		public void run() {
			while (!stopped) {
				try {
					// Each packet gets a fresh 1024-byte buffer, and a longer datagram is cut to
					// 1024 bytes.
					DatagramPacket pkt = new DatagramPacket(new byte[1024], 1024);
					socket.receive(pkt);
					// Closing the socket in stop makes receive throw. This check and the loop test
					// make sure a packet that arrives after requestStop is dropped rather than
					// dispatched.
					if (stopped) break;

					LogBuffer tracker = new LogBuffer(logTag);
					// Only the received length is copied, so a 40-byte datagram yields a 40-byte
					// array rather than 1024 bytes.
					final byte[] buffer = Arrays.copyOf(pkt.getData(), pkt.getLength());

					FirmwareUpgradeManager.getInstance().dispatchUdpPacket(buffer, tracker);
					tracker.flush();
				} catch (Throwable e) {
					Logger.log(logTag, "Packet Reciver Error : " + e.toString() );
				}
			}
		}
	}

	public void start() {
		if (null == this.receiver) return;

		try {
			receiver.start();
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	public void stop() {
		if (null != this.receiver) {
			this.receiver.requestStop();
		}

		if (null != socket) {
			socket.close();
		}

		// A Thread can start only once, so a stopped instance cannot run again and callers must
		// build a new BroadcastServer.
		this.receiver = null;
		this.socket = null;
	}

}
