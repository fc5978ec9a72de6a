package com.bradavan.dtcloud.device.packet;

/**
 * Common part of the packets read from TCP, UDP and MQTT: category 1 is a key/value protocol
 * packet, 2 a device frame; subType tells the frame kind (101 hex text, 102 "TT" binary, 103, 104).
 */
public class PacketBase {
    public int category;
    public int subType;
}
