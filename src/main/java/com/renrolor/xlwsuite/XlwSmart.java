package com.renrolor.xlwsuite;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Smart configuration sender. The network name and password travel in datagram lengths, which a
 * device that is not yet on the network can read: a preamble of three 76-byte datagrams, then for
 * each byte i of {@code [len(ssid), ssid, len(pass), pass, crc8]} the lengths {@code 600 + i} and
 * {@code 100 + byte}. Sent to the broadcast address (LanConfig.broadcastAddress)
 * on port 25000 until timeOut ms after timeStart.
 */
public class XlwSmart {
    static private XlwSmart m_instance = null;
    public static String ssid;
    public static String pass;
    public static int timeOut;
    public static long timeStart;
    public static long timeProgress;
    public static int status = 0;

    private static ScheduledExecutorService service = Executors.newSingleThreadScheduledExecutor();
    private volatile boolean m_runFlag = false;
    /** Counts the runs, so that a cancelled sender that is still ending stops only itself. */
    private volatile int m_runId = 0;
    private ScheduledFuture<?> future = null;

    public static XlwSmart getInstance() {
        if (m_instance == null) {
            m_instance = new XlwSmart();
        }
        return m_instance;
    }

    /** The bytes that one round carries. */
    static byte[] BuildPayload(String ssid, String pass) {
        byte[] s = ssid.getBytes();
        byte[] p = pass.getBytes();
        byte[] data = new byte[s.length + p.length + 3];
        data[0] = (byte) s.length;
        System.arraycopy(s, 0, data, 1, s.length);
        data[1 + s.length] = (byte) p.length;
        System.arraycopy(p, 0, data, 2 + s.length, p.length);
        data[data.length - 1] = XlwString.GetCrc8(data, data.length - 1);
        return data;
    }

    private void ThreadSmart(int runId) {
        byte[] blank = new byte[1024];
        byte[] data = BuildPayload(ssid, pass);
        DatagramSocket sock = null;
        try {
            sock = new DatagramSocket();
            sock.setBroadcast(true);
            InetAddress target = InetAddress.getByName(com.bradavan.dtcloud.device.LanConfig.broadcastAddress);
            while (m_runFlag && runId == m_runId) {
                timeProgress = System.currentTimeMillis();
                if (timeProgress - timeStart >= timeOut) {
                    break;
                }
                for (int i = 0; i < 3; i++) {
                    sock.send(new DatagramPacket(blank, 76, target, 25000));
                }
                for (int i = 0; i < data.length && m_runFlag && runId == m_runId; i++) {
                    sock.send(new DatagramPacket(blank, 600 + i, target, 25000));
                    sock.send(new DatagramPacket(blank, 100 + (data[i] & 0xFF), target, 25000));
                    Thread.sleep(5);
                }
                Thread.sleep(20);
            }
        } catch (InterruptedException e) {
            // cancelled
        } catch (Exception e) {
            if (runId == m_runId) {
                status = -1;
            }
        } finally {
            if (sock != null) {
                sock.close();
            }
        }
    }

    public void cancel() {
        m_runFlag = false;
        m_runId++;
        if (future != null) {
            future.cancel(true);
        }
        future = null;
    }

    public void run() {
        status = 0;
        m_runFlag = true;
        final int runId = m_runId;
        future = service.schedule(new Runnable() {
            public void run() {
                ThreadSmart(runId);
            }
        }, 1, TimeUnit.MILLISECONDS);
    }
}
