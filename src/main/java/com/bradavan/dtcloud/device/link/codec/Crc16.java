/*
 * Table-driven checksum behind java.util.zip.Checksum: a static 256-entry table is built once,
 * update folds each byte through it, and getValue exposes only the low 8 bits of the running
 * value.
 */
package com.bradavan.dtcloud.device.link.codec;

import java.util.zip.Checksum;

public class Crc16 implements Checksum {

    private static final short[] crcTable = new short[0x100];
    private final short initialCrc;
    private short crc;

    static {
        for (int i = 0; i < 0x100; i++) {
            int b = i;
            // Eight right shifts, XORing 0x8C whenever a set low bit is shifted out; every entry
            // stays within 0..0xFF.
            for (int j = 0; j < 8; j++) {
                if ((b & 0x1) != 0) {
                    b = (b >>> 1) ^ 0x8C;
                } else {
                    b = b >>> 1;
                }
            }
            crcTable[i] = (short) b;
        }
    }

    public Crc16() {
        this.initialCrc = 0x0;
        this.crc = 0x0;
    }

    public void updateBytes(byte[] bytes) {
        update(bytes, 0, bytes.length);
    }

    @Override
    public long getValue() {
        return crc & 0xFF;
    }

    @Override
    public void reset() {
        // Returns to 0, the same starting value a new instance has.
        crc = initialCrc;
    }

    @Override
    public void update(int b) {
        update(new byte[] {(byte) b}, 0, 1);
    }

    @Override
    public void update(byte[] buf, int off, int len) {
        for (int i = 0; i < len; i++) {
            int tmp = buf[off + i] ^ crc;
            // crc << 8 leaves the low byte zero, so afterwards the low byte equals crcTable[(byte
            // ^ crc) & 0xFF]; higher bits are dropped by getValue.
            crc = (short) (crc << 8 ^ crcTable[tmp & 0xFF]);
        }
    }
}
