package com.bradavan.dtcloud.lan;

import android.app.Application;

import com.bradavan.dtcloud.device.LanConfig;
import com.bradavan.dtcloud.device.link.easylink2.MulticastLinker;
import com.bradavan.dtcloud.device.link.esptouch.task.EsptouchExecutor;
import com.bradavan.dtcloud.device.net.CommandBuilder;
import com.bradavan.dtcloud.device.net.PacketWriter;
import com.bradavan.dtcloud.device.packet.UdpPacket;
import com.bradavan.dtcloud.device.protocol.DeviceInfo;
import com.bradavan.dtcloud.util.ByteUtils;
import com.bradavan.dtcloud.util.LogBuffer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.IOException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.CRC32;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/** Rules under the LAN jobs: frame layout and CRC, discovery replies, the ESP-Touch and multicast codes. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, shadows = LanRulesTest.ShadowMulticastSender.class)
public class LanRulesTest {

    /** Textbook CRC-16/CCITT: start 0xFFFF, polynomial 0x1021, MSB first. */
    private static int crc16(byte[] data) {
        int crc = 0xFFFF;
        for (byte b : data) {
            crc ^= (b & 0xFF) << 8;
            for (int i = 0; i < 8; i++) {
                crc = (crc & 0x8000) != 0 ? (crc << 1) ^ 0x1021 : crc << 1;
            }
        }
        return crc & 0xFFFF;
    }

    private static UdpPacket parse(byte[] frame) throws IOException {
        UdpPacket packet = new UdpPacket(frame, new LogBuffer("test"));
        packet.parse();
        return packet;
    }

    private static byte[] frame(int command, String payload) {
        PacketWriter writer = new PacketWriter();
        writer.command = (short) command;
        writer.payload = payload.getBytes(StandardCharsets.UTF_8);
        return writer.encode();
    }

    @Test
    public void aWrittenFrameParsesBackWithItsLengthAndCrc() throws Exception {
        assertEquals(0x29B1, crc16("123456789".getBytes()));
        assertEquals("29b1", ByteUtils.crc16("123456789".getBytes()));

        String query = CommandBuilder.buildQueryCommand("A0B1C2D3E4F5");
        UdpPacket packet = parse(frame(0x0B, query));
        int crc = crc16(query.getBytes());
        assertEquals(0x0B, packet.protocolType);
        assertEquals(1, packet.version);
        assertEquals(13 + query.length(), packet.totalLength);
        assertEquals(String.format("%02x%02x", crc & 0xFF, crc >> 8), packet.checksum);
        assertEquals(query, new String(packet.body, StandardCharsets.UTF_8));
    }

    @Test
    public void aDiscoveryReplyYieldsTheDeviceAndABrokenOneIsRejected() throws Exception {
        byte[] good = frame(9, "ip$127.0.0.1&mac$A0B1C2D3E4F5&type$12&k2$2");
        UdpPacket packet = parse(good);
        assertEquals(1, packet.category);
        DeviceInfo info = packet.toDeviceInfo(packet.body);
        assertEquals("127.0.0.1", info.getDeviceId());
        assertEquals("A0B1C2D3E4F5", info.getMac());
        assertEquals("12", info.getProductType());

        byte[] lengthBelowHeader = good.clone();
        lengthBelowHeader[3] = 5;
        for (byte[] bad : new byte[][]{Arrays.copyOf(good, good.length - 4), lengthBelowHeader}) {
            try {
                parse(bad);
                fail("accepted " + ByteUtils.bytesToHex(bad));
            } catch (IOException expected) {
                // rejected
            }
        }
    }

    @Test
    public void espTouchLengthsCarryNameAndPassword() throws Exception {
        Method encode = EsptouchExecutor.class.getDeclaredMethod("encodeData", String.class, String.class, int.class);
        encode.setAccessible(true);
        int[] lengths = EsptouchExecutor.dataCodeLengths((byte[]) encode.invoke(null, "Café-Net", "secret88", 0x1400000A));
        // decoded as the device does: each byte in three lengths (crc|high, 0x100 + index, crc|low)
        byte[] d = new byte[lengths.length / 3];
        for (int n = 0; n < lengths.length; n += 3) {
            int first = lengths[n] - 40, index = lengths[n + 1] - 40 - 0x100, last = lengths[n + 2] - 40;
            assertTrue(lengths[n + 1] < 512);
            int b = (first & 0x0F) << 4 | (last & 0x0F);
            assertEquals((first & 0xF0) | (last >> 4), EsptouchExecutor.crc8(new byte[]{(byte) b, (byte) index}));
            d[index] = (byte) b;
        }
        assertEquals(d.length, d[0]);
        assertEquals("secret88", new String(d, 7, d[1], StandardCharsets.UTF_8));
        assertEquals("Café-Net", new String(d, 7 + d[1], d[2], StandardCharsets.UTF_8));
        assertEquals("[10, 0, 0, 20]", Arrays.toString(Arrays.copyOfRange(d, 3, 7)));
    }

    /** Records the group address (y, x, z) of each multicast datagram instead of sending it. */
    @Implements(className = "com.bradavan.dtcloud.device.link.easylink2.MulticastLinker$MulticastSender")
    public static class ShadowMulticastSender {
        static final List<int[]> sent = new ArrayList<>();

        @Implementation
        protected void sendMulticastPacket(int y, int x, int z) {
            synchronized (sent) {
                sent.add(new int[]{y & 0x7F, x, z});
            }
        }
    }

    /** As multicast_device.py: chunk 0 the length, 1 and 2 the CRC-32, then two bytes a chunk. */
    private static String decode(Map<Integer, int[]> chunks) {
        if (!chunks.containsKey(0)) {
            return null;
        }
        int n = chunks.get(0)[0], last = 2 + (n + 1) / 2;
        byte[] data = new byte[last * 2];
        for (int c = 1; c <= last; c++) {
            if (!chunks.containsKey(c)) {
                return null;
            }
            if (c >= 3) {
                data[2 * (c - 3)] = (byte) chunks.get(c)[1];
                data[2 * (c - 3) + 1] = (byte) chunks.get(c)[0];
            }
        }
        CRC32 crc = new CRC32();
        crc.update(data, 0, n);
        long want = chunks.get(1)[1] | chunks.get(1)[0] << 8 | chunks.get(2)[1] << 16 | (long) chunks.get(2)[0] << 24;
        return crc.getValue() == want ? new String(data, 0, n, StandardCharsets.UTF_8) : null;
    }

    @Test
    public void multicastGroupsCarryNameAndPassword() throws Exception {
        LanConfig.broadcastAddress = "127.0.0.1";
        LanConfig.multicastPrefix = "127";
        MulticastLinker linker = MulticastLinker.getInstance();
        linker.init(RuntimeEnvironment.getApplication(), "HomeNet", "secret88", "token", null);
        linker.startLink();
        Map<Integer, int[]> ssid = new HashMap<>(), password = new HashMap<>();
        String name = null, secret = null;
        try {
            for (int i = 0; i < 200 && (name == null || secret == null); i++) {
                Thread.sleep(50);
                synchronized (ShadowMulticastSender.sent) {
                    for (int[] g : ShadowMulticastSender.sent) {
                        if (g[0] < 0x78) {
                            ((g[0] & 0x40) != 0 ? ssid : password).put(g[0] & 0x3F, new int[]{g[1], g[2]});
                        }
                    }
                }
                name = decode(ssid);
                secret = decode(password);
            }
        } finally {
            linker.stopLink();
        }
        assertEquals("HomeNet", name);
        assertEquals("secret88", secret);
    }
}
