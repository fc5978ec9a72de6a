/*
 * Static helpers convert between bytes, chars in 0..0xFF, 4-bit nibbles, hexadecimal text and
 * ISO-8859-1 strings. Chars carry unsigned byte values: charToByte and byteToChar are inverses
 * over 0..0xFF, and the nibble and 16-bit helpers rely on that same masking.
 */
package com.bradavan.dtcloud.device.link.codec;

import java.io.UnsupportedEncodingException;

public class ByteUtils {

    /**
     * Pack two 4-bit values into one byte
     *
     * @param high packed into the upper 4 bits, 0x0~0xF
     * @param low packed into the lower 4 bits, 0x0~0xF
     */
    public static byte packNibbles(byte high, byte low) {
        // Bytes are signed, so negative arguments are rejected along with values above 0xF; for
        // example high 0xA and low 0x3 pack into 0xA3.
        if (high < 0x0 || high > 0xF || low < 0x0 || low > 0xF) {
            throw new RuntimeException("Out of Boundary");
        }
        return (byte) (high << 4 | low);
    }

    public static byte charToByte(char c) {
        // Chars above 0xFF would lose bits in the cast; 0xE9 passes and becomes the byte -23.
        if (c > 0xFF) {
            throw new RuntimeException("Out of Boundary");
        }

        return (byte) c;
    }

    public static char byteToChar(byte b) {
        // Masking undoes sign extension, so byte -23 maps back to char 0xE9 rather than 0xFFE9.
        return (char)(b & 0xFF);
    }

    public static String bytesToHex(byte[] buffer) {
        StringBuilder sb = new StringBuilder();

        for (int i = 0; i < buffer.length; i++) {
            int n = buffer[i] & 0xFF;
            String hex = Integer.toHexString(n);

            // Pads single digits so every byte yields exactly two lowercase hex characters, e.g.
            // 0x05 becomes "05".
            if (n < 0x10) {
                hex = "0" + hex;
            }
            System.out.println(hex);
            sb.append(hex);
        }

        return sb.toString();
    }

    public static String bytesToHexRange(byte[] buffer,int start,int len){
        // Copies buffer[start..start+len) first; a range running past the buffer's end throws
        // ArrayIndexOutOfBoundsException.
        byte[] bs=new byte[len];
        for(int i=0;i<len;i++){
            bs[i]=buffer[i+start];
        }
        return bytesToHex(bs);
    }


    public static byte[] stringToBytes(String s) {
        try {
            // ISO-8859-1 maps each char 0..0xFF to one byte of the same value, which pairs with
            // byteToChar.
            return s.getBytes("ISO-8859-1");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalArgumentException("the charset is invalid");
        }
    }

    public static char combineChars(byte high, byte low) {
        // Big-endian: high 0x12 and low 0x34 give 0x1234; byteToChar stops a low byte of 0xFF from
        // sign-extending into the high half.
        return (char)(byteToChar(high) << 8 | byteToChar(low));
    }

    public static String byteToHex(byte b) {
        // Unlike bytesToHex there is no zero padding, so 0x05 gives "5".
        return Integer.toHexString(ByteUtils.byteToChar(b));
    }
    
    public static String charToHex(char c) {
        return Integer.toHexString(c);
    }

    /**
     * Map a char to two bytes represents the char in a 4 bits mode
     *
     * @param c 0x0~0xFF
     * @return {high nibble, low nibble}, each 0x0~0xF
     */
    public static byte[] charToNibbleBytes(char c) {
        if (c < 0 || c > 0xFF) {
            throw new RuntimeException("Out of Boundary");
        }

        byte high;
        byte low;
        String cHex = Integer.toHexString(c);
        // For c up to 0xFF the hex text has one or two digits: 0xA3 gives "a3" and {0xA, 0x3},
        // while 0x7 gives "7" and {0x0, 0x7}.
        if (cHex.length() > 1) {
            high = (byte) Integer.parseInt(cHex.substring(0, 1), 16);
            low = (byte) Integer.parseInt(cHex.substring(1, 2), 16);
        } else {
            high = 0x0;
            low = (byte) Integer.parseInt(cHex.substring(0, 1), 16);
        }

        return new byte[] {high, low};
    }

    /**
     * Every element is 0x31, the ASCII digit '1'; the length is a char, so at most 65535 bytes.
     */
    public static byte[] createFilledArray(char length) {
        byte[] paddingBuf = new byte[length];
        for (int i = 0; i < length; i++) {
            paddingBuf[i] = (byte) 0x31;
        }

        return paddingBuf;
    }
}
