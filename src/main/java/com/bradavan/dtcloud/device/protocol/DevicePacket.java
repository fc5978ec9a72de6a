/*
 * Decodes a raw device frame into public fields using the layout chosen by frameType at
 * construction, and decodes nothing until parse is called. Each layout first finds a MAC and
 * product ID; the path-addressed layout takes the MAC from the last path segment and has no
 * product ID. The rest becomes a payload split into a version field, a message type, a body and a
 * final checksum byte, with message type and body also kept as hex strings. The checksum byte is
 * stored as read. Input too short for a layout throws from array copying, and parse does not catch
 * it.
 */
package com.bradavan.dtcloud.device.protocol;

import com.bradavan.dtcloud.util.ByteUtils;

import java.util.Arrays;

public class DevicePacket {
    public byte[] data;
    // 101 standard, 102 short, 103 extended, 104 path-addressed frame
    public int frameType = 101;
    public byte checksum;
    public int productId;
    public int status;
    public String deviceName;
    public String mac;
    public int packetLength;
    public byte[] frame;
    public byte[] payload;
    public int command;
    public int versionMajor, versionMinor, versionPatch;
    public String bodyText;
    public byte[] body;
    public String path;

    public String msgType;

    public DevicePacket(byte[] data, int frameType) {
        super();
        this.data = data;
        this.frameType = frameType;
    }

    public DevicePacket(String path, byte[] data, int frameType) {
        super();
        this.path = path;
        this.data = data;
        this.frameType = frameType;
    }

    /**
     * Any other frameType leaves every field unset.
     */
    public void parse() {
        if (frameType == 101) {
            parseStandardFrame();
        } else if (frameType == 102) {
            parseShortFrame();
        } else if (frameType == 103) {
            parseExtendedFrame();
        } else if (frameType == 104) {
            parseUrlFrame();
        }
    }

    public void parseStandardFrame() {
        // The first byte is the header length, counting itself, and also marks where the payload
        // starts; as a signed byte it must be 0 to 127.
        packetLength = data[0];
        frame = Arrays.copyOf(data, packetLength);
        command = frame[1];
        byte[] macBytes = Arrays.copyOfRange(frame, 2, 8);
        mac = ByteUtils.bytesToHex(macBytes);
        mac = mac.toUpperCase();
        byte[] productIdBytes = new byte[]{0, 0, 0, 0};
        productIdBytes[1] = frame[8];
        productIdBytes[0] = frame[9];
        productId = ByteUtils.bytesToInt(productIdBytes);
        status = frame[10];
        // The device name runs from offset 11 to the end of the header and is decoded with the
        // platform default charset.
        byte[] deviceNameBytes = Arrays.copyOfRange(frame, 11, packetLength);
        deviceName = new String(deviceNameBytes);

        // A status 2 frame ends after the header, so payload, version, msgType and body stay
        // unset.
        if (status == 0x02) {
            return;
        }

        // payload
        payload = Arrays.copyOfRange(data, packetLength, data.length);

        // Payload layout: version at offsets 2 to 3, message type at 12 to 13, body from 16 up to
        // the last byte, checksum last. A payload shorter than 17 bytes makes the body copy throw.
        byte[] versionBytes = Arrays.copyOfRange(payload, 2, 4);

        byte[] msgTypeBytes = Arrays.copyOfRange(payload, 12, 14);

        body = Arrays.copyOfRange(payload, 16, payload.length - 1);

        // product 501 sends the version and message type fields with their bytes swapped
        if (productId == 501) {
            // The swap happens before hex conversion, so both the version parse and
            // msgType use the corrected order.
            byte temp = versionBytes[0];
            versionBytes[0] = versionBytes[1];
            versionBytes[1] = temp;

            byte temp2 = msgTypeBytes[0];
            msgTypeBytes[0] = msgTypeBytes[1];
            msgTypeBytes[1] = temp2;
        }

        checksum = payload[payload.length - 1];

        // If the hex string is "1205", major is 1, minor is 2 and patch is 0x05 = 5. A parse
        // failure is printed and parsing continues, leaving the version fields not yet reached at
        // their earlier values.
        String versionString = ByteUtils.bytesToHex(versionBytes);
        try {
            versionMajor = Integer.valueOf(versionString.substring(0, 1), 16);
            versionMinor = Integer.valueOf(versionString.substring(1, 2), 16);
            versionPatch = Integer.valueOf(versionString.substring(2, 4), 16);
        } catch (Throwable e) {
            e.printStackTrace();
        }

        msgType = ByteUtils.bytesToHex(msgTypeBytes);
        bodyText = ByteUtils.bytesToHex(body);
    }

    /**
     * Fixed layout: two leading bytes skipped, MAC in data[2..7], product ID in data[8..9] and
     * payload from data[10]. packetLength 8 is the size of that MAC-and-ID block.
     */
    public void parseShortFrame() {
        packetLength = 8;
        frame = Arrays.copyOfRange(data, 2, 10);
        byte[] macBytes = Arrays.copyOfRange(frame, 0, 6);
        mac = ByteUtils.bytesToHex(macBytes);
        mac = mac.toUpperCase();
        byte[] productIdBytes = new byte[]{0, 0, 0, 0};
        productIdBytes[1] = frame[6];
        productIdBytes[0] = frame[7];
        productId = ByteUtils.bytesToInt(productIdBytes);

        // payload
        payload = Arrays.copyOfRange(data, 10, data.length);

        // Payload: one byte at offset 4 read as the patch version, message type at 5 to 6, body
        // from 7 up to the last byte. A payload under 8 bytes throws.
        byte[] versionTypeBytes = Arrays.copyOfRange(payload, 4, 5);
        byte[] msgTypeBytes = Arrays.copyOfRange(payload, 5, 7);

        body = Arrays.copyOfRange(payload, 7, payload.length - 1);
        checksum = payload[payload.length - 1];

        String versionTypeString = ByteUtils.bytesToHex(versionTypeBytes);

        try {
            // The byte's hex text is parsed base 16, so "1A" gives 26.
            versionPatch = Integer.valueOf(versionTypeString.substring(0, 2), 16);
        } catch (Throwable e) {
            e.printStackTrace();
        }

        msgType = ByteUtils.bytesToHex(msgTypeBytes);
        bodyText = ByteUtils.bytesToHex(body);
    }

    /**
     * Here the product ID comes first, in data[3..4], followed by eight MAC bytes in data[5..12].
     * The payload starts at data[13] and uses the same offsets as the short frame.
     */
    public void parseExtendedFrame() {
        packetLength = 8;

        frame = Arrays.copyOfRange(data, 3, 13);
        byte[] productIdBytes = new byte[]{0, 0, 0, 0};
        productIdBytes[1] = frame[0];
        productIdBytes[0] = frame[1];
        productId = ByteUtils.bytesToInt(productIdBytes);
        byte[] macBytes = Arrays.copyOfRange(frame, 2, 10);
        mac = ByteUtils.bytesToHex(macBytes);
        mac = mac.toUpperCase();
        // Drops the last character of the hex string.
        mac = mac.substring(0, mac.length() - 1);

        // payload
        payload = Arrays.copyOfRange(data, 13, data.length);

        byte[] typeBytes = Arrays.copyOfRange(payload, 4, 5);
        byte[] msgTypeBytes = Arrays.copyOfRange(payload, 5, 7);

        body = Arrays.copyOfRange(payload, 7, payload.length - 1);
        checksum = payload[payload.length - 1];

        String typeString = ByteUtils.bytesToHex(typeBytes);

        try {
            versionPatch = Integer.valueOf(typeString.substring(0, 2), 16);
        } catch (Throwable e) {
            e.printStackTrace();
        }

        msgType = ByteUtils.bytesToHex(msgTypeBytes);
        bodyText = ByteUtils.bytesToHex(body);
    }

    /**
     * The MAC is the text after the last '/', so "dev/a/ABC" gives "ABC". Because path must be
     * set, only the three-argument constructor suits this type. All of data is the payload, read
     * with the short-frame offsets.
     */
    public void parseUrlFrame() {
        String[] paths = path.split("/");
        mac = paths[paths.length - 1];

        payload = data;

        byte[] versionTypeBytes = Arrays.copyOfRange(payload, 4, 5);
        byte[] msgTypeBytes = Arrays.copyOfRange(payload, 5, 7);


        body = Arrays.copyOfRange(payload, 7, payload.length - 1);
        checksum = payload[payload.length - 1];

        String versionTypeString = ByteUtils.bytesToHex(versionTypeBytes);

        try {
            versionPatch = Integer.valueOf(versionTypeString.substring(0, 2), 16);
        } catch (Throwable e) {
            e.printStackTrace();
        }

        msgType = ByteUtils.bytesToHex(msgTypeBytes);
        bodyText = ByteUtils.bytesToHex(body);
    }
}
