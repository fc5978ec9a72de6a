/*
 * Checks the LAN rules against hand-written decoders. A frame written by PacketWriter is parsed
 * back by UdpPacket, and its checksum is checked with a local CRC-16. Discovery replies become
 * DeviceInfo, and a truncated or wrongly sized frame must throw IOException. The ESP-Touch data
 * lengths are decoded back into name, password and address. The multicast linker runs against a
 * Robolectric shadow that records each datagram's group address in a static array instead of
 * sending it. That array is shared between the sender thread and the test, so both lock on it.
 */
package com.bradavan.dtcloud.lan;

import android.app.Application;
import android.os.AsyncTask;

import com.bradavan.dtcloud.device.LanConfig;
import com.bradavan.dtcloud.device.link.easylink2.MulticastLinker;
import com.bradavan.dtcloud.device.link.esptouch.task.EsptouchExecutor;
import com.bradavan.dtcloud.device.net.CommandBuilder;
import com.bradavan.dtcloud.device.net.PacketWriter;
import com.bradavan.dtcloud.device.packet.UdpPacket;
import com.bradavan.dtcloud.device.protocol.DeviceInfo;
import com.bradavan.dtcloud.util.LogBuffer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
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
            // Folds the next byte into the high half of the register, so bits are processed most
            // significant first.
            crc ^= (b & 0xFF) << 8;
            for (int i = 0; i < 8; i++) {
                // The shift lets bits pile up above bit 15. Only bit 15 is tested and shifts go
                // left, so those bits never reach the low 16, and the final mask removes them.
                crc = (crc & 0x8000) != 0 ? (crc << 1) ^ 0x1021 : crc << 1;
            }
        }
        return crc & 0xFFFF;
    }

    private static UdpPacket parse(byte[] frame) throws IOException {
        // parse throws IOException on a malformed frame, as the discovery test relies on.
        UdpPacket packet = new UdpPacket(frame, new LogBuffer("test"));
        packet.parse();
        return packet;
    }

    /** A frame as the SDK writes a TCP command; discovery replies have the same layout. */
    private static byte[] frame(int command, String payload) {
        PacketWriter writer = new PacketWriter();
        // The command is narrowed to a short; the values used here are 0x0B and 9.
        writer.command = (short) command;
        writer.payload = payload.getBytes();
        return writer.encode();
    }

    @Test
    public void aWrittenFrameParsesBackWithItsLengthAndCrc() throws Exception {
        assertEquals(0x29B1, crc16("123456789".getBytes())); // the standard check value
        String query = CommandBuilder.buildQueryCommand("A0B1C2D3E4F5");
        UdpPacket packet = parse(frame(0x0B, query));
        int crc = crc16(query.getBytes());
        // The expected fields are protocol type 11, version 1, a total length of 13 header bytes
        // plus the payload, and the CRC as two hex bytes, low byte first. For example, a CRC of
        // 0x29B1 would read "b129".
        assertEquals("11 1 " + (13 + query.length()) + String.format(" %02x%02x ", crc & 0xFF, crc >> 8) + query,
                packet.protocolType + " " + packet.version + " " + packet.totalLength + " " + packet.checksum + " "
                        + new String(packet.body));
    }

    @Test
    public void aDiscoveryReplyYieldsTheDeviceAndABrokenOneIsRejected() throws Exception {
        // The payload is key$value pairs joined by &.
        byte[] good = frame(9, "ip$127.0.0.1&mac$A0B1C2D3E4F5&type$12&k2$2");
        UdpPacket packet = parse(good);
        // This reply is expected to parse with category 1.
        assertEquals(1, packet.category);
        DeviceInfo info = packet.toDeviceInfo(packet.body);
        assertEquals("127.0.0.1 A0B1C2D3E4F5 12", info.getIp() + " " + info.getMac() + " " + info.getProductType());
        // a key with an empty value leaves the others readable
        UdpPacket empty = parse(frame(9, "ip$127.0.0.1&mac$A0B1C2D3E4F5&k6$&type$12"));
        info = empty.toDeviceInfo(empty.body);
        assertEquals("127.0.0.1 A0B1C2D3E4F5 12", info.getIp() + " " + info.getMac() + " " + info.getProductType());

        byte[] lengthBelowHeader = good.clone();
        // Puts 5 into byte 3 of a copy of the good frame, a value the test treats as too small for
        // the header.
        lengthBelowHeader[3] = 5;
        // Both the frame cut by four bytes and the altered one must throw. Reaching fail means the
        // frame was accepted, and the empty catch is the passing path.
        for (byte[] bad : new byte[][]{Arrays.copyOf(good, good.length - 4), lengthBelowHeader}) {
            try {
                parse(bad);
                fail("accepted " + bad.length + " bytes");
            } catch (IOException rejected) {
            }
        }
    }

    @Test
    public void espTouchLengthsCarryNameAndPassword() throws Exception {
        // encodeData is private and static, so it is reached by reflection and invoked with a null
        // receiver.
        Method encode = EsptouchExecutor.class.getDeclaredMethod("encodeData", String.class, String.class, int.class);
        encode.setAccessible(true);
        // The int packs an address low byte first: 0x1400000A becomes the bytes 10, 0, 0, 20 that
        // the final assertion expects.
        int[] lengths = EsptouchExecutor.dataCodeLengths((byte[]) encode.invoke(null, "Café-Net", "secret88", 0x1400000A));
        // decoded as the device does: each byte in three lengths (crc|high, 0x100 + index, crc|low)
        byte[] d = new byte[lengths.length / 3];
        for (int n = 0; n < lengths.length; n += 3) {
            // Each length carries an offset of 40. The middle one also carries 0x100, and what
            // remains after both is the byte's position.
            int first = lengths[n] - 40, index = lengths[n + 1] - 40 - 0x100, last = lengths[n + 2] - 40;
            // A middle length below 512 bounds the index to under 216.
            assertTrue(lengths[n + 1] < 512);
            // The data byte is rebuilt from the low nibbles of the first and last lengths.
            int b = (first & 0x0F) << 4 | (last & 0x0F);
            int crc = 0; // CRC-8, polynomial 0x07, of the byte and its index
            for (int v : new int[]{b, index}) {
                crc ^= v;
                for (int k = 0; k < 8; k++) {
                    crc = (crc << 1 ^ ((crc & 0x80) != 0 ? 0x07 : 0)) & 0xFF;
                }
            }
            // The CRC's high nibble must sit in the first length and its low nibble in the last
            // length's high nibble.
            assertEquals(crc, (first & 0xF0) | (last >> 4));
            // Each byte is stored at its own index, so the order of the triples does not matter.
            d[index] = (byte) b;
        }
        // The layout is d[0] the total count, d[1] the password length, d[2] the name length,
        // d[3..6] the address, then the password from byte 7 and the name after it. "Café-Net" has
        // a two-byte é, so d[2] must be 9.
        assertEquals(d.length + " secret88 Café-Net [10, 0, 0, 20]", d[0] + " " + new String(d, 7, d[1], StandardCharsets.UTF_8)
                + " " + new String(d, 7 + d[1], d[2], StandardCharsets.UTF_8) + " " + Arrays.toString(Arrays.copyOfRange(d, 3, 7)));
    }

    /** Keeps the group address P.y.x.z of each multicast datagram instead of sending it: [name/password][chunk]. */
    @Implements(className = "com.bradavan.dtcloud.device.link.easylink2.MulticastLinker$MulticastSender")
    public static class ShadowMulticastSender extends ShadowPausedAsyncTask<String, Void, String> {
        /**
         * The first index is bit 6 of y and the second is y's low six bits. Each entry is {x, z}.
         */
        static final int[][][] chunks = new int[2][64][];

        @Implementation
        protected void sendMulticastPacket(int y, int x, int z) {
            synchronized (chunks) {
                if ((y & 0x7F) < 0x78) { // not a pattern chunk
                    // For example, y = 0x45 stores {x, z} at chunks[1][5].
                    chunks[y >> 6 & 1][y & 0x3F] = new int[]{x, z};
                }
            }
        }
    }

    /** As multicast_device.py: chunk 0 the length, 1 and 2 the CRC-32, then two bytes a chunk. */
    private static String decode(int[][] c) {
        // Takes the same lock the shadow writes under, because the linker's thread fills the array
        // while this reads it.
        synchronized (ShadowMulticastSender.chunks) {
            // For example, n = 7 gives last = 2 + 4 = 6 and a 12-byte buffer.
            int n = c[0] == null ? 0 : c[0][0], last = 2 + (n + 1) / 2;
            byte[] data = new byte[last * 2];
            for (int i = 1; i <= last; i++) {
                if (c[i] == null) {
                    // Any missing chunk yields null, so the caller keeps polling.
                    return null;
                } else if (i >= 3) {
                    // Chunk i from 3 on holds data bytes 2(i-3) and 2(i-3)+1, with z first.
                    data[2 * i - 6] = (byte) c[i][1];
                    data[2 * i - 5] = (byte) c[i][0];
                }
            }
            CRC32 crc = new CRC32();
            crc.update(data, 0, n);
            // The CRC is assembled from four bytes: z then x of chunk 1, then z then x of chunk 2.
            // The top byte is widened to long so it cannot turn the value negative.
            long want = c[1][1] | c[1][0] << 8 | c[2][1] << 16 | (long) c[2][0] << 24;
            // An empty length or a CRC mismatch counts as not yet received.
            return n > 0 && crc.getValue() == want ? new String(data, 0, n, StandardCharsets.UTF_8) : null;
        }
    }

    @Test
    public void multicastGroupsCarryNameAndPassword() throws Exception {
        // These static settings must be in place before startLink, because the linker reads them
        // when it sends.
        LanConfig.broadcastAddress = "127.0.0.1";
        LanConfig.multicastPrefix = "127";
        // The same singleton serves both networks, so each pass must stop its sender before the
        // next one starts.
        MulticastLinker linker = MulticastLinker.getInstance();
        // a name and password beyond ASCII go as all their UTF-8 bytes
        for (String[] network : new String[][]{{"HomeNet", "secret88"}, {"Café-Net", "clé-sûre"}}) {
            synchronized (ShadowMulticastSender.chunks) {
                for (int[][] c : ShadowMulticastSender.chunks) {
                    // Clearing the chunks stops the previous network's data from decoding in the
                    // next pass.
                    Arrays.fill(c, null);
                }
            }
            linker.init(RuntimeEnvironment.getApplication(), network[0], network[1], "token", null);
            linker.startLink();
            String name = null, secret = null;
            // Polls every 50 ms, up to 200 times or about 10 s, until both halves decode.
            for (int i = 0; i < 200 && (name == null || secret == null); i++) {
                Thread.sleep(50);
                name = decode(ShadowMulticastSender.chunks[1]);
                secret = decode(ShadowMulticastSender.chunks[0]);
            }
            // stopLink's cancel, without the notice manager that the SDK's init sets up
            Field sender = MulticastLinker.class.getDeclaredField("sender");
            sender.setAccessible(true);
            ((AsyncTask<?, ?, ?>) sender.get(linker)).cancel(true);
            // Both strings are compared at once, so a failure shows which half did not arrive.
            assertEquals(network[0] + " " + network[1], name + " " + secret);
        }
    }
}
