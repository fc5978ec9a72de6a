package com.renrolor.xlwsuite;

import java.net.DatagramSocket;
import java.net.InetSocketAddress;

/**
 * Listens on UDP 25010 for the notice "smart_rsp:mac=..,ver=..,cap=..,ext=.." that a device sends
 * once it joined the network, and posts it to XlwSuite as message 10000.
 */
public class XlwSmartResponse implements XlwUdp.XlwUdpListener {
    public static final int PORT = 25010;
    static private XlwSmartResponse m_instance = null;
    private XlwUdp m_udp = null;

    public static XlwSmartResponse getInstance() {
        if (m_instance == null) {
            m_instance = new XlwSmartResponse();
        }
        return m_instance;
    }

    public boolean run() {
        if (m_udp != null) {
            return true;
        }
        try {
            DatagramSocket probe = new DatagramSocket(null);
            probe.setReuseAddress(true);
            probe.bind(new InetSocketAddress(PORT));
            probe.close();
        } catch (Exception e) {
            return false;
        }
        m_udp = XlwDeviceSearch.OpenUdp(PORT, this);
        return true;
    }

    /** Stops the listener and waits until its thread has released the port. */
    public void cancel() {
        if (m_udp != null) {
            m_udp.SetRunning(false);
            try {
                m_udp.join(1000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        m_udp = null;
    }

    @Override
    public void onReceive(String remoteIp, int remotePort, byte[] buffData, int buffDataLen) {
        XlwDeviceSearch.Post(10000, "smart_rsp", remoteIp, new String(buffData, 0, buffDataLen));
    }
}
