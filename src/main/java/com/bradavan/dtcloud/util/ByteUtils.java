/*
 * Converts between bytes, hex strings and little-endian integers, and computes an 8-bit additive
 * checksum and a 16-bit CRC; checksum decodes its hex text through hexToBytes before summing.
 */
package com.bradavan.dtcloud.util;

import java.io.UnsupportedEncodingException;

/**
 * 字节处理工具
 */
public class ByteUtils
{
    /**
     * 字节数组转16进制字符串
     */
    public static String bytesToHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder("");
        // Null or empty input returns null, not an empty string.
        if (null == bytes || bytes.length <= 0) {
            return null;
        }
        for (int i = 0; i < bytes.length; i++) {
            int v = bytes[i] & 0xFF;
            String hv = Integer.toHexString(v);
            // Pads to two lowercase digits, e.g. 0x0A gives "a" then "0a"; the & 0xFF above turns
            // a negative byte such as -1 into 255, "ff".
            if (hv.length() < 2) {
                sb.append(0);
            }
            sb.append(hv);
        }
        return sb.toString();
    }

    /**
     * 16进制表示的字符串转换为字节数组
     */
    public static byte[] hexToBytes(String hexString) {
        if (hexString == null || hexString.equals("")) {
            return null;
        }
        if (hexString.length() % 2 != 0)
        {
            // An odd-length string gets a leading zero, so "abc" is read as "0abc" and yields
            // {0x0A, 0xBC}.
            hexString = "0" + hexString;
        }
        // Needed because hexCharToByte only recognizes uppercase digits.
        hexString = hexString.toUpperCase();
        int length = hexString.length() / 2;
        char[] hexChars = hexString.toCharArray();
        byte[] d = new byte[length];
        for (int i = 0; i < length; i++) {
            int pos = i * 2;
            d[i] = (byte) (hexCharToByte(hexChars[pos]) << 4 | hexCharToByte(hexChars[pos + 1]));
        }
        return d;
    }

    public static byte hexCharToByte(char c) {
        // Returns 0 to 15 for a hex digit, or -1 cast to byte for any other character.
        return (byte) "0123456789ABCDEF".indexOf(c);
    }

    /**
     * 计算校验和
     */
    public static byte checksum(String cmdStr) {
        byte[] aa = ByteUtils.hexToBytes(cmdStr);
        int sum = 0;
        for (int i = 0; i < aa.length; i++) {
            byte b = aa[i];
            // Signed addition leaves the same low byte as unsigned addition, and only that byte is
            // kept.
            sum += b;
        }
        // Two's-complement negation, so all bytes plus this checksum sum to zero mod 256; e.g.
        // "0102" sums to 3 and gives 0xFD.
        byte c = (byte) (~sum + 1);
        return c;

    }

    /**
     * byte小端转换
     */
    public static int bytesToInt(byte[] buf) {
        byte[] data = new byte[4];
        for (int i = 0; i < 4; i++) {
            // Reverses the first four bytes so the loop below reads buf little-endian:
            // {0x01,0x02,0x00,0x00} gives 0x0201 = 513; buf needs at least four bytes and any
            // extra are ignored.
            data[i] = buf[3 - i];
        }
        int value = 0;
        for (int i = 0; i < data.length; i++) {
            int shift = (data.length - 1 - i) * 8;
            value += (data[i] & 0x000000FF) << shift;
        }
        return value;
    }

    /**
     * byte小端转换
     */
    public static short bytesToShort(byte[] b) {
        int i = b[0] & 0xff;
        // b[0] is the low byte and b[1] the high one: {0x34,0x12} gives 0x1234.
        return (short)((b[1] & 0xff) << 8 | i);
    }

    public static byte[] intToBytes(int value) {
        byte[] src = new byte[4];
        for (int i = 0; i < src.length; i++) {
            // Lowest byte first, the inverse of bytesToInt: 513 gives {0x01,0x02,0x00,0x00}.
            src[i] = (byte) (value & 0xff);
            value >>= 8;
        }
        return src;
    }

    public static byte[] shortToBytes(short value) {
        short src = value;
        byte[] dest = new byte[2];
        for (int i = 0; i < dest.length; i++) {
            dest[i] = (byte) (src & 0xff);
            src >>= 8;
        }
        return dest;
    }


    public static String crc16(String sequence,String encode) throws UnsupportedEncodingException {
        // 计算
        byte[] bytes = sequence.getBytes(encode);
        int crc = 0x0000ffff; // 初始值
        int polynomial = 0x00001021; // 0001 0000 0010 0001  (0, 5, 12)
        for (byte b : bytes) {
            // Each byte is fed most significant bit first with polynomial 0x1021, initial value
            // 0xFFFF and no final XOR; bits shifted above bit 15 never reach the bit-15 test and
            // are masked off after the loop.
            for (int i = 0; i < 8; i++) {
                boolean bit = ((b >> (7 - i) & 1) == 1);
                boolean c15 = ((crc >> 15 & 1) == 1);
                // 左移1位
                crc <<= 1;
                if (c15 ^ bit)
                    // 异或
                    crc ^= polynomial;

            }

        }
        // 只留2字节
        crc &= 0xffff;
        // Not zero-padded, so a CRC of 0x0ABC is returned as "abc".
        String str = Integer.toHexString(crc);
        return str;

    }

    public static String crc16(byte[] bytes) {
        // 计算
        int crc = 0x0000ffff; // 初始值
        int polynomial = 0x00001021; // 0001 0000 0010 0001  (0, 5, 12)
        for (byte b : bytes) {
            for (int i = 0; i < 8; i++) {
                boolean bit = ((b >> (7 - i) & 1) == 1);
                boolean c15 = ((crc >> 15 & 1) == 1);
                // 左移1位
                crc <<= 1;
                if (c15 ^ bit)
                    // 异或
                    crc ^= polynomial;

            }

        }
        // 只留2字节
        crc &= 0xffff;
        String str = Integer.toHexString(crc);
        return str;

    }

    /**
     * 字符串换成16进制
     * @param strPart 字符串
     * @return 16进制数
     */
    public static String stringToHex(String strPart) {
        String hexString = "";
        for (int i = 0; i < strPart.length(); i++) {
            int ch = strPart.charAt(i);
            // Each char gives its code in hex without padding, so "A1" becomes "4131", but a char
            // below 0x10 gives one digit and a char above 0xFF up to four.
            String strHex = Integer.toHexString(ch);
            hexString = hexString + strHex;
        }
        return hexString;
    }
}
