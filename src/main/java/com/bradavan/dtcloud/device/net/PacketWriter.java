/*
 * Encodes one request as a fixed header followed by the payload. The header fields are command,
 * sequence, total length, a CRC-16 of the payload and checksum, written in that order, and the
 * receiver depends on that order. Callers set the public fields and then call encode, which starts
 * a fresh buffer each time, so one writer can encode again after a field changes.
 */
package com.bradavan.dtcloud.device.net;

import android.util.Log;

import com.bradavan.dtcloud.util.ByteUtils;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Packet writer
 */
public class PacketWriter {
    private final String tag = getClass().getSimpleName();
    /**
     * The length field is written as the payload length plus this value.
     */
    private final int headerLength = 13;
    private DataOutputStream output;
    private ByteArrayOutputStream buffer;

    /**
     * Message field set start from here
     */
    public short command = 1;
    public byte[] payload = null;
    /**
     * writeByte keeps only the low 8 bits, so a sequence of 257 is sent as 1.
     */
    public int sequence = 1;
    public int checksum = 0;

    /**
     * Write all packet field to data output stream
     * @throws IOException
     */
    private void writeFields() throws IOException {
        writeCommand();
        writeSequence();
        writeLength();
        writeCrc();
        writeChecksum();
    }

    private void writePayload() throws IOException {
        output.write(this.payload);
    }

    /**
     * Packet field write methods henceforth
     */
    private void writeCommand() throws IOException {
        output.write(ByteUtils.shortToBytes(this.command));
    }

    private void writeSequence() throws IOException {
        output.writeByte(this.sequence);
    }

    private void writeLength() throws IOException {

        byte[] lengthByte = ByteUtils.intToBytes(this.payload.length + this.headerLength);

        output.write(lengthByte);

    }

    private void writeChecksum() throws IOException {
        byte[] checksumByte = ByteUtils.intToBytes(this.checksum);
        output.write(checksumByte);
    }

    private void writeCrc() throws IOException {
        // crc16 returns hex text, which is parsed in base 16 to an int. Only the first two bytes
        // of intToBytes's result are written.
        byte[] crcInt = ByteUtils.intToBytes(Integer.parseInt(ByteUtils.crc16(this.payload), 16));
        byte[] temp = new byte[2];
        for (int i = 0; i < crcInt.length && i < 2; i++) {
           temp[i] = crcInt[i];
        }
        output.write(temp);
    }

    /**
     * Any failure, including a null payload, is logged and returns null instead of a packet.
     */
    public byte[] encode() {
        byte[] data = null;

        try {
            buffer = new ByteArrayOutputStream();
            output = new DataOutputStream(buffer);
            // Start write message
            this.writeFields();
            this.writePayload();
            data = buffer.toByteArray();
        } catch (Exception e) {
            Log.d(tag, "WrapPacketData Error : "+e.toString());

        }

        return data;
    }
}
