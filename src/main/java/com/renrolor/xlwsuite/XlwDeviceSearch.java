/*
 * run opens a UDP socket on a system-chosen port with this object as listener and schedules one
 * send loop; replies arrive through onReceive, which hands them to Post to become Bundle messages.
 * m_udp acts as the current search: the loop only sends while its own socket is still m_udp, so
 * cancel or a later run ends it.
 */
package com.renrolor.xlwsuite;

import android.os.Bundle;
import android.os.Message;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Device search: sends "xcmd_req:search\r\n" to UDP 25000 of the broadcast address
 * (LanConfig.broadcastAddress) every m_iSearchInterval ms, m_iSearchMaxCount times, and posts each
 * answer "xcmd_rsp:search:mac=..,ver=..,cap=..,ext=.." to XlwSuite as message 10001.
 */
public class XlwDeviceSearch implements XlwUdp.XlwUdpListener {
    static private XlwDeviceSearch m_instance = null;
    public int m_iSearchInterval = 500;
    public int m_iSearchMaxCount = 6;
    /**
     * Static and single-threaded, so a new search's loop waits until the previous loop has
     * returned.
     */
    private static ScheduledExecutorService service = Executors.newSingleThreadScheduledExecutor();
    private ScheduledFuture<?> future = null;
    private XlwUdp m_udp = null;

    public static XlwDeviceSearch getInstance() {
        if (m_instance == null) {
            m_instance = new XlwDeviceSearch();
        }
        return m_instance;
    }

    /** Starts an XlwUdp thread bound to localPort (0 for any) that reports to listener. */
    static XlwUdp OpenUdp(int localPort, XlwUdp.XlwUdpListener listener) {
        XlwUdp udp = new XlwUdp();
        udp.BindPort(localPort);
        udp.SetXlwUdpListener(listener);
        udp.start();
        return udp;
    }

    /** Parses "head:key=value,..." (after the given head) and posts it to XlwSuite. */
    static void Post(int what, String head, String ip, String data) {
        XlwString.StrRet sh = XlwString.StrGetHeadAndCut(data.trim(), ":");
        // For an xcmd_rsp head the reply must open with xcmd_rsp and then search; any other head
        // is matched whole against the first segment only.
        if (head.startsWith("xcmd_rsp")) {
            if (!sh.key.equals("xcmd_rsp")) {
                return;
            }
            sh = XlwString.StrGetHeadAndCut(sh.left, ":");
            if (!sh.key.equals("search")) {
                return;
            }
        } else if (!sh.key.equals(head)) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("ip", ip);
        XlwString.StrRet skv = sh;
        while (true) {
            skv = XlwString.StrGetKeyValueAndCut(skv.left, "=", ",");
            if (skv.key.length() <= 0) {
                break;
            }
            bundle.putString(skv.key, skv.value);
        }
        // The message is handled on the thread of XlwSuite's handler, not on the thread that
        // received the packet.
        Message msg = XlwSuite.getInstance().MsgHandle.obtainMessage(what);
        msg.setData(bundle);
        msg.sendToTarget();
    }

    public void run() {
        m_udp = OpenUdp(0, this);
        final XlwUdp udp = m_udp;
        // Read once per run, so a later change of broadcastAddress does not affect a search
        // already started.
        final String target = com.bradavan.dtcloud.device.LanConfig.broadcastAddress;
        future = service.schedule(new Runnable() {
            public void run() {
                // With the defaults, 6 packets go out about 500 ms apart and the loop ends roughly
                // 3 s after starting.
                for (int i = 0; i < m_iSearchMaxCount && udp == m_udp; i++) {
                    udp.SocketSend(target, 25000, "xcmd_req:search\r\n");
                    try {
                        Thread.sleep(m_iSearchInterval);
                    } catch (InterruptedException e) {
                        // cancel interrupts this sleep through future.cancel(true), ending the
                        // loop at once.
                        return;
                    }
                }
            }
        }, 1, TimeUnit.MILLISECONDS);
    }

    public void cancel() {
        if (future != null) {
            future.cancel(true);
        }
        future = null;
        // Setting m_udp to null also stops a loop that missed the interrupt, at its next udp ==
        // m_udp check.
        if (m_udp != null) {
            m_udp.SetRunning(false);
        }
        m_udp = null;
    }

    @Override
    public void onReceive(String remoteIp, int remotePort, byte[] buffData, int buffDataLen) {
        // Only the first buffDataLen bytes are decoded, using the platform's default charset.
        Post(10001, "xcmd_rsp", remoteIp, new String(buffData, 0, buffDataLen));
    }
}
