/*
 * Builds device protocol frames as hex strings: EE frames with a two-byte id and AA frames with
 * source, destination and command fields, each ending in a ByteUtils.checksum byte, plus two ways
 * to put a uid header before raw content. Both frame builders advance the same shared sequence
 * number.
 */
package com.bradavan.dtcloud.util;

import com.bradavan.dtcloud.UserManager;
import com.bradavan.dtcloud.config.AppConfig;

/**
 * 通信包内容构造工具
 */
public class PacketBuilder
{
    /**
     * sn号，用于区分数据包，每次构造时递增
     */
    public static int sequence = 0;


    /**
     * 构造包头EEEE包头
     */
    public static String buildFrameEE(String id, String body) {
        if (body == null) {
            body = "";
        }
        // Shared with buildFrameAA and wraps after 255, so successive calls use 1 to 255 and then
        // 0.
        sequence++;
        if (sequence > 255) {
            sequence = 0;
        }

        // 序号生成为2位
        String sn = Integer.toHexString(sequence);
        if (sn.length() % 2 != 0) {
            sn = "0" + sn;
        }

        // Counts bytes of the whole frame: body bytes plus 8 for EEEE, length, sequence, id and
        // checksum; the value is padded or cut to four hex digits.
        String length = Integer.toHexString(body.length() / 2 + 8);
        if (length.length() != 4) {
            length = "0000" + length;
            int index = length.length();
            length = length.substring(index - 4);
        }

        // 保证只有4位
        if (id.length() != 4) {
            // Ids shorter than four characters are zero-padded; longer ones keep their last four.
            id = "0000" + id;
            id = id.substring(id.length() - 4, id.length());
        }

        StringBuilder builder = new StringBuilder();

        builder.append("EEEE");
        builder.append(length);
        builder.append(sn);
        builder.append(id);
        builder.append(body);

        // checksum returns a signed byte, so a negative value prints as "ffffffXX" and only its
        // last two characters are kept, while 0x05 prints as "5" and gets a leading "0".
        String hex = Integer.toHexString(ByteUtils.checksum(builder.toString()));
        if (hex.length() < 2) {
            builder.append("0");
        } else {
            hex = hex.substring(hex.length() - 2);
        }

        builder.append(hex);

        return builder.toString();
    }

    /**
     * 构造EEEE固件版本查询包
     *
     * @return byte[]
     */
    public static byte[] buildVersionCheckFrame()
    {
        // With no body and sequence 1 this builds "EEEE0008017001" plus checksum "aa"; hexToBytes
        // uppercases before decoding, so the mixed case is accepted.
        return ByteUtils.hexToBytes(buildFrameEE("7001", ""));
    }

    /**
     * 构造EEEE固件下载包
     * @return byte[]
     */
    public static byte[] buildDownloadFrame()
    {
        return ByteUtils.hexToBytes(buildFrameEE("7002", ""));
    }

    /**
     * 构造AA包命令
     *
     * @param cmdType cmdType 命令类型
     * @param body    数据
     */
    public static String buildFrameAA(String cmdType, String body)
    {
        int bodyLength = body.length() / 2;
        // 17 covers AA, length, sequence, source, destination, command, the "0000" field and
        // checksum; a body "0102" gives 19, "13", and above 0xFF the field grows to four hex
        // digits.
        String length = Integer.toHexString(17 + bodyLength);
        if (length.length() % 2 != 0) {
            length = "0" + length;
        }
        if (cmdType.length() != 4) {
            cmdType = "0000" + cmdType;
            int index = cmdType.length();
            cmdType = cmdType.substring(index - 4);
        }
        sequence++;
        if (sequence > 255) {
            sequence = 0;
        }
        // 序号生成为4位
        String sn = Integer.toHexString(sequence);
        // Padded or cut to four hex digits, where buildFrameEE uses two.
        if (sn.length() != 4) {
            sn = "0000" + sn;
            int index = sn.length();
            sn = sn.substring(index - 4);
        }
        StringBuilder builder = new StringBuilder();
        builder.append("AA");
        builder.append(length);
        builder.append(sn);
        builder.append(srcId);
        builder.append(dstId);
        builder.append(cmdType);
        builder.append("0000");
        builder.append(body);

        String hex = Integer.toHexString(ByteUtils.checksum(builder.toString()));

        if (hex.length() < 2) {
            builder.append("0");
        } else {
            hex = hex.substring(hex.length() - 2);
        }

        builder.append(hex);

        return builder.toString();
    }

    /**
     * 源ID，默认00000000即可
     */
    private static String srcId = "00000000";

    /**
     * 目标ID，默认00000000即可
     */
    private static String dstId = "00000000";

    /**
     * 设备类型ID
     */
    private static String deviceType = "1000";

    /**
     * 为body加上包头
     */
    public static byte[] prependHeader(byte[] content)
    {
        byte[] idBytes = AppConfig.defaultId.getBytes();
        // Counts the id bytes plus the length and flag bytes; the 11-byte default id gives 13,
        // written "0d".
        String uidLength = Integer.toHexString(idBytes.length + 1 + 1);

        uidLength = "00" + uidLength;
        uidLength = uidLength.substring(uidLength.length() - 2);

        String flag = "01";
        String uidHex = ByteUtils.bytesToHex(idBytes);

        String head = uidLength + flag + uidHex;
        // The header bytes are the ASCII codes of the hex text, e.g. the characters '0' and 'd',
        // not the decoded values.
        byte[] headBytes = head.getBytes();
        int headLen = headBytes.length;

        byte[] tmp = new byte[headLen + content.length];
        System.arraycopy(headBytes, 0, tmp, 0, headBytes.length);
        System.arraycopy(content, 0, tmp, headLen, content.length);

        return tmp;
    }


    /**
     * 为body加上包头
     */
    public static byte[] prependUid(byte[] content)
    {
        byte[] idBytes = UserManager.getUid().getBytes();
        String uidLength = Integer.toHexString(idBytes.length + 1 + 1);

        uidLength = "00" + uidLength;
        uidLength = uidLength.substring(uidLength.length() - 2);

        // Binary header: 0x54 0x54, the length byte, the uid bytes, then flag 0x01; uid "abc"
        // gives {0x54,0x54,0x05,'a','b','c',0x01}.
        byte[] head = new byte[2 + 1 + idBytes.length + 1];
        head[0] = (byte)0x54;
        head[1] = (byte) 0x54;
        head[2] = (byte) Integer.parseInt(uidLength, 16);
        System.arraycopy(idBytes, 0, head, 3, idBytes.length);
        head[head.length - 1] = (byte) 0x01;

        byte[] tmp = new byte[head.length + content.length];
        System.arraycopy(head, 0, tmp, 0, head.length);
        System.arraycopy(content, 0, tmp, head.length, content.length);

        return tmp;
    }
}
