package com.bradavan.beautyinstrument.util

import com.bradavan.dtcloud.util.ByteUtils

/**
 * Byte and hex helpers for the device frames; the hex work is dtcloud's ByteUtils.
 */
object BinaryUtils {

    /**
     * Two lowercase hex digits a byte; null or empty gives "".
     */
    fun bytesToHexString(bytes: ByteArray?): String {
        return ByteUtils.bytesToHex(bytes) ?: ""
    }

    /**
     * Null for an empty string.
     */
    fun hexStringToBytes(hex: String?): ByteArray? {
        return ByteUtils.hexToBytes(hex)
    }

    /**
     * The byte as unsigned, 0..255.
     */
    fun byteToInt(b: Byte): Int {
        return b.toInt() and 0xFF
    }
}
