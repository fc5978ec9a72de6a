/*
 * Turns the network name, password and the phone's IPv4 address into a list of datagram lengths,
 * then in fetchResults broadcasts zero-filled UDP packets of those lengths while polling the same
 * socket for device answers between sends. The elapsed time within each guide-plus-data cycle
 * picks which list the next length comes from. Answers are checked against the total-length byte
 * and reduced to one result per MAC. Each new result is passed to the listeners. Sending stops on
 * cancel, on reaching the requested count, or at the deadline.
 */
package com.bradavan.dtcloud.device.link.esptouch.task;

import android.content.Context;
import android.net.wifi.WifiManager;

import com.bradavan.dtcloud.device.LanConfig;
import com.bradavan.dtcloud.device.link.esptouch.EsptouchResult;
import com.bradavan.dtcloud.device.link.esptouch.EsptouchResultItem;
import com.bradavan.dtcloud.device.link.esptouch.EsptouchResultListener;
import com.bradavan.dtcloud.util.ByteUtils;
import com.bradavan.dtcloud.util.Logger;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Sends the network name and password by ESP-Touch: only the lengths of the UDP datagrams carry
 * information, so a device that is not yet on the network can read them from the air.
 * <p>
 * Guide code: lengths 515, 514, 513, 512, repeated. Data code: the bytes
 * {@code [total, pwdLen, ssidLen, ip0..ip3, password..., ssid...]}; byte {@code b} at index
 * {@code i} goes as three lengths {@code 40 + (crcHigh << 4 | bHigh)}, {@code 40 + 0x100 + i},
 * {@code 40 + (crcLow << 4 | bLow)}, where crc is the CRC-8 (poly 0x07) of {@code b, i}.
 * A device that joined answers on the listen port with {@code [total, mac(6), ip(4)]}.
 */
public class EsptouchExecutor {
    private static final String TAG = "EsptouchExecutor";
    private final EsptouchParameter parameter;
    /**
     * Built once in the constructor; data[0] is also the byte that receive expects at the start of
     * each device answer.
     */
    private final byte[] data;
    private final List<EsptouchResultItem> results = new ArrayList<>();
    private final List<EsptouchResultListener> listeners = new ArrayList<>();
    /**
     * Written by cancel from any thread and read by the send loop before each datagram.
     */
    private volatile boolean cancelled = false;
    private DatagramSocket socket;

    public EsptouchExecutor(String apSsid, String apBssid, String apPassword, Context context,
                            EsptouchParameter parameter, boolean ssidHidden) {
        this.parameter = parameter;
        // Stays 0 when the Wi-Fi lookup throws, so the four address bytes sent are then all zero.
        int ip = 0;
        try {
            WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            ip = wm.getConnectionInfo().getIpAddress();
        } catch (Throwable e) {
            Logger.log(TAG, "no wifi address: " + e);
        }
        this.data = encodeData(apSsid, apPassword, ip);
    }

    /** The data bytes that the data code carries. */
    static byte[] encodeData(String ssid, String password, int ip) {
        byte[] s = ssid.getBytes(StandardCharsets.UTF_8);
        byte[] p = password.getBytes(StandardCharsets.UTF_8);
        // Seven header bytes come before the text, and lengths count UTF-8 bytes: ssid "ab" with
        // password "1234" gives 7 + 4 + 2 = 13 bytes, the password at 7..10 and the ssid at
        // 11..12.
        byte[] d = new byte[7 + p.length + s.length];
        // The cast keeps the low 8 bits, so a total of 300 is stored as 44; receive compares
        // answers with this stored value.
        d[0] = (byte) d.length;
        d[1] = (byte) p.length;
        d[2] = (byte) s.length;
        for (int i = 0; i < 4; i++) {
            d[3 + i] = (byte) (ip >> (8 * i));
        }
        System.arraycopy(p, 0, d, 7, p.length);
        System.arraycopy(s, 0, d, 7 + p.length, s.length);
        return d;
    }

    /** The datagram lengths of the data code for the given bytes. */
    public static int[] dataCodeLengths(byte[] data) {
        int[] lengths = new int[data.length * 3];
        for (int i = 0; i < data.length; i++) {
            int b = data[i] & 0xFF;
            int crc = crc8(new byte[]{(byte) b, (byte) i});
            // Example: b = 0x4A at index 0 has crc8 0xD9, which gives 40 + 0xD4 = 252 here, 296
            // next and 40 + 0x9A = 194 third; nibble lengths stay within 40..295 and index lengths
            // start at 296.
            lengths[3 * i] = 40 + ((crc & 0xF0) | (b >> 4));
            lengths[3 * i + 1] = 40 + 0x100 + i;
            lengths[3 * i + 2] = 40 + (((crc & 0x0F) << 4) | (b & 0x0F));
        }
        return lengths;
    }

    public static int crc8(byte[] bytes) {
        int crc = 0;
        for (byte value : bytes) {
            crc ^= value & 0xFF;
            for (int k = 0; k < 8; k++) {
                // MSB-first with initial value 0 and no final XOR; the & 0xFF keeps crc within
                // 0..255 after each shift.
                crc = (crc & 0x80) != 0 ? ((crc << 1) ^ 0x07) & 0xFF : (crc << 1) & 0xFF;
            }
        }
        return crc;
    }

    public void addListener(EsptouchResultListener listener) {
        synchronized (listeners) {
            listeners.add(listener);
        }
    }

    public void cancel() {
        cancelled = true;
        // Read once into a local so the check and the close use the same socket; closing it makes
        // a blocked send or receive in fetchResults throw, which ends the loop.
        DatagramSocket s = socket;
        if (s != null) {
            s.close();
        }
    }

    public List<EsptouchResultItem> fetchResults(int size) {
        long deadline = System.currentTimeMillis() + parameter.getTimeoutMillis();
        try {
            // Created unbound so that address reuse can be switched on before binding to the
            // listen port.
            socket = new DatagramSocket(null);
            socket.setReuseAddress(true);
            socket.bind(new InetSocketAddress(parameter.getListenPort()));
            // Each receive waits up to one interval, and this wait is what spaces the datagrams;
            // an early answer shortens the pause.
            socket.setSoTimeout((int) parameter.getIntervalMillis());
            InetAddress target = InetAddress.getByName(LanConfig.broadcastAddress);
            int[] guide = {515, 514, 513, 512};
            int[] code = dataCodeLengths(data);
            byte[] blank = new byte[1024];
            // Both counters carry over between cycles, so each phase resumes where its last turn
            // stopped.
            int g = 0, c = 0;
            long cycle = parameter.getGuideCodeMillis() + parameter.getDataCodeMillis();
            long start = System.currentTimeMillis();
            while (!cancelled && resultCount() < size && System.currentTimeMillis() < deadline) {
                // With 2000 ms guide and 4000 ms data, 7500 ms elapsed gives 7500 % 6000 = 1500,
                // which is under 2000, so a guide length goes out; a cycle of 0 makes % throw and
                // ends the run through the catch.
                boolean guidePhase = (System.currentTimeMillis() - start) % cycle < parameter.getGuideCodeMillis();
                int length = guidePhase ? guide[g++ % guide.length] : code[c++ % code.length];
                socket.send(new DatagramPacket(blank, length, target, parameter.getTargetPort()));
                receive();
            }
        } catch (Throwable e) {
            // Any failure, including the close done by cancel, ends sending, but results gathered
            // so far are still returned.
            Logger.log(TAG, "esptouch stopped: " + e);
        } finally {
            if (socket != null) {
                socket.close();
            }
        }
        synchronized (results) {
            // An empty run yields one failed item whose consumed flag tells a cancel from a
            // timeout or error, so the list is never empty.
            if (results.isEmpty()) {
                EsptouchResult failed = new EsptouchResult(false, null, null);
                failed.setConsumed(cancelled);
                return Arrays.<EsptouchResultItem>asList(failed);
            }
            return new ArrayList<>(results);
        }
    }

    private int resultCount() {
        synchronized (results) {
            return results.size();
        }
    }

    private void receive() throws Exception {
        DatagramPacket packet = new DatagramPacket(new byte[64], 64);
        try {
            socket.receive(packet);
        } catch (java.net.SocketTimeoutException e) {
            return;
        }
        byte[] answer = Arrays.copyOf(packet.getData(), packet.getLength());
        // An answer needs 1 + 6 + 4 bytes and must repeat this run's total byte, or it is ignored.
        if (answer.length < 11 || (answer[0] & 0xFF) != (data[0] & 0xFF)) {
            return;
        }
        String mac = ByteUtils.bytesToHex(Arrays.copyOfRange(answer, 1, 7)).toUpperCase();
        InetAddress address = InetAddress.getByAddress(Arrays.copyOfRange(answer, 7, 11));
        EsptouchResult result = new EsptouchResult(true, mac, address);
        synchronized (results) {
            // Repeated answers from one MAC are dropped, so each device counts once toward size.
            for (EsptouchResultItem known : results) {
                if (known.getMac().equals(mac)) {
                    return;
                }
            }
            results.add(result);
        }
        // Listeners are called on a copy outside both locks, so a callback can add listeners.
        List<EsptouchResultListener> copy;
        synchronized (listeners) {
            copy = new ArrayList<>(listeners);
        }
        for (EsptouchResultListener listener : copy) {
            listener.onEsptouchResultAdded(result);
        }
    }
}
