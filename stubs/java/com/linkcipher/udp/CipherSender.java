// Stand-in for the link-cipher provisioning library: hands the network name and password to the local device stand-in (UDP 127.0.0.1:7002) until it acknowledges.
package com.linkcipher.udp;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;

/**
 * setPayload must come before setRunning(true), whose thread resends every 200 ms receive timeout
 * until any reply sets acked; awaitAck only reads that flag and never blocks.
 */
public class CipherSender {
    private byte[] data;
    private DatagramSocket socket;
    private volatile boolean running;
    private volatile boolean acked;

    public void setPayload(byte[] password, byte[] ssid) {
        data = ("cipher\n" + new String(ssid) + "\n" + new String(password)).getBytes();
    }

    public boolean setRunning(boolean run) {
        running = run;
        if (!run || data == null) {
            return false;
        }
        try {
            socket = new DatagramSocket();
            socket.setSoTimeout(200);
        } catch (Exception e) {
            return false;
        }
        final DatagramSocket s = socket;
        new Thread(new Runnable() {
            @Override
            public void run() {
                byte[] answer = new byte[16];
                while (running && !acked && !s.isClosed()) {
                    try {
                        s.send(new DatagramPacket(data, data.length, InetAddress.getLoopbackAddress(), 7002));
                        s.receive(new DatagramPacket(answer, answer.length));
                        acked = true;
                    } catch (SocketTimeoutException e) {
                        // send again
                    } catch (Exception e) {
                        return;
                    }
                }
            }
        }).start();
        return true;
    }

    public boolean awaitAck() {
        return acked;
    }

    public void close() {
        running = false;
        if (socket != null) {
            socket.close();
        }
    }
}
