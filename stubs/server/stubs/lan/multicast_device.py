# Stand-in for a device that reads the EasyLink multicast code: listens on UDP 5500 of the loopback interface only, reads each datagram's destination address P.y.x.z (the sender's dtcloud.lan.multicast setting makes P 127) and hands the decoded name and password to the LAN device stand-in (UDP 127.0.0.1:7002).
import os
import socket
import struct
import sys
import threading
import zlib

IP_PKTINFO = 8  # struct in_pktinfo { int ifindex; in_addr spec_dst; in_addr addr; }
SO_BINDTODEVICE = 25

sock = socket.socket(socket.AF_INET, socket.SOCK_DGRAM)
sock.setsockopt(socket.SOL_SOCKET, SO_BINDTODEVICE, b"lo")
sock.setsockopt(socket.IPPROTO_IP, IP_PKTINFO, 1)
sock.bind(("0.0.0.0", 5500))
# ends with the JVM that started it
threading.Thread(target=lambda: (sys.stdin.read(), os._exit(0)), daemon=True).start()


def decode(chunks):
    """Chunk 0 = (length, length), 1 and 2 = CRC-32 bytes, 3.. = two bytes each (second, first)."""
    if 0 not in chunks:
        return None
    n = chunks[0][0]
    last = 2 + (n + 1) // 2
    if any(c not in chunks for c in range(1, last + 1)):
        return None
    crc = chunks[1][1] | chunks[1][0] << 8 | chunks[2][1] << 16 | chunks[2][0] << 24
    data = bytearray()
    for c in range(3, last + 1):
        data.append(chunks[c][1])
        data.append(chunks[c][0])
    data = bytes(data[:n])
    return data if zlib.crc32(data) & 0xFFFFFFFF == crc else None


ssid, password = {}, {}
while True:
    _, ancillary, _, _ = sock.recvmsg(64, 256)
    dst = None
    for level, kind, value in ancillary:
        if level == socket.IPPROTO_IP and kind == IP_PKTINFO:
            dst = value[8:12]
    if dst is None or dst[1] >= 0x78:  # no address, or the pattern chunks
        continue
    y, x, z = dst[1], dst[2], dst[3]
    (ssid if y & 0x40 else password)[y & 0x3F] = (x, z)
    name, secret = decode(ssid), decode(password)
    if name is not None and secret is not None:
        sock.sendto(b"multicast\n" + name + b"\n" + secret, ("127.0.0.1", 7002))
        ssid, password = {}, {}
