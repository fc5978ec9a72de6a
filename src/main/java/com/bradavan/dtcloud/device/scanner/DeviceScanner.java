/*
 * Broadcasts a fixed discovery datagram on the local network every five seconds and hands each
 * reply to FirmwareUpgradeManager. The constructor prepares the stream, broadcast address, socket
 * and both threads. The send thread builds the packet bytes once when it starts and then resends
 * them in a loop, while the receive thread blocks on the same socket. start launches both threads;
 * stop flags them, closes the socket and drops all three references, so an instance can run only
 * once.
 */
package com.bradavan.dtcloud.device.scanner;

import com.bradavan.dtcloud.device.LanConfig;
import com.bradavan.dtcloud.device.protocol.FirmwareUpgradeManager;
import com.bradavan.dtcloud.util.ByteUtils;
import com.bradavan.dtcloud.util.LogBuffer;
import com.bradavan.dtcloud.util.Logger;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Arrays;

/**
 * 通过局域网广播扫描设备
 */
public class DeviceScanner {

    private final String tag = DeviceScanner.class.getSimpleName();

    private final String broadcastAddress = LanConfig.broadcastAddress;

	// 发送使用的端口
    private final int port = 8090;

	// 发送扫描报文的间隔（单位：毫秒）
    private final int interval = 5000;

    // 自定义报文头长度，固定值13
    private final int headerLength = 13;

    // 自定义报文主版本
    private short version = 5;

    // 自定义扫描报文正文
    private String body = "cmd$1";

    // 自定义扫描报文类型，固定值1
    private int type = 1;

    // 自定义扫描报文标识符，固定值0
    private int flag = 0;

    // 设备扫描时使用的接收线程
    private ScanReceiveThread receiveThread;

    // 设备扫描时使用的发送线程
    private ScanSendThread sendThread;

    // 扫描相关数据缓存
    private ByteArrayOutputStream byteBuffer;

    // 当前扫描使用的数据的写入流
    private DataOutputStream dataStream;

    // 广播地址
    private InetAddress address;

    // UDP的socket对象
    private DatagramSocket socket;

    /**
     * If any step throws, the fields after it stay null; since both threads are created last,
     * start then does nothing.
     */
    public DeviceScanner()
    {
        // 初始化执行体
        try {
            // 初始化流
            this.byteBuffer = new ByteArrayOutputStream();
            this.dataStream = new DataOutputStream(byteBuffer);
            // 初始化扫描使用的广播地址
            this.address = InetAddress.getByName(this.broadcastAddress);
            // 初始化DatagramSocket对象
            this.socket = new DatagramSocket();
            this.socket.setBroadcast(true);
            // 初始化接收和发送使用的线程对象
            this.receiveThread = new ScanReceiveThread();
            this.sendThread = new ScanSendThread();
        } catch (Exception e) {
            Logger.log(this.tag, "Init Error");
        }
    }

    /**
     * Appends to byteBuffer, which nothing resets, so a second call would append a second copy; it
     * runs once, from the send thread.
     */
    private void initPacket() {
        try {
            writeHeader();
            writeBody();
        } catch (Exception e) {
            Logger.log(this.tag, "Init PacketData Error");
        }
    }

    /**
     * The header order is version (2 bytes), type (1), length (4), checksum (2) and flag (4), 13
     * bytes in all, matching headerLength and the layout UdpPacket.parse reads.
     */
    private void writeHeader() throws IOException {
        writeVersion();
        writeType();
        writeLength();
        writeChecksum();
        writeFlag();
    }

    private void writeBody() throws IOException {
        byte[] bodyBuffer = this.body.getBytes("utf-8");
        dataStream.write(bodyBuffer);
    }

    // 写入版本
    private void writeVersion() throws IOException {
        byte[] versionBuffer = ByteUtils.shortToBytes(this.version);
        dataStream.write(versionBuffer);
    }

    private void writeLength() throws IOException {
        // This counts UTF-8 bytes, not chars: "cmd$1" is 5 bytes, so 18 is written.
        int intLength = this.headerLength + this.body.getBytes("utf-8").length;
        byte[] intBuffer = ByteUtils.intToBytes(intLength);
        dataStream.write(intBuffer);
    }

    // 写入类型
    private void writeType() throws IOException {
        dataStream.writeByte(this.type);
    }

    // 写入flag
    private void writeFlag() throws IOException {
        byte[] intBuffer = ByteUtils.intToBytes(this.flag);
        dataStream.write(intBuffer);
    }

    private void writeChecksum() throws IOException {
        // The crc16 string result is parsed base 16 and narrowed to short; a non-hex result makes
        // parseInt throw, and initPacket catches and logs that.
        byte[] crcBuffer = ByteUtils.shortToBytes((short) Integer.parseInt(ByteUtils.crc16(this.body, "utf-8"), 16));
        byte[] temp = new byte[2];
        // Copies at most two bytes, so exactly two are written whatever length shortToBytes
        // returns, with zeros filling any that are missing.
        for (int i = 0; i < crcBuffer.length; i++) {
            if (i >= 2) {
                break;
            }
            temp[i] = crcBuffer[i];
        }
        this.dataStream.write(temp);
    }

    /**
     * 激活局域网扫描功能。
     */
    public void start() {
        // A Thread can be started only once, so a second start throws IllegalThreadStateException,
        // which is caught and printed here; after stop the threads are null and start does
        // nothing.
        synchronized (this) {
            // 激活扫描设备广播
            if (this.sendThread != null) {
                try {
                    this.sendThread.start();
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
            // 激活扫描设备应答接收
            if (this.receiveThread != null) {
                try {
                    this.receiveThread.start();
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 停止局域网扫描功能。
     */
    public void stop() {

        synchronized (this) {
            if (this.receiveThread != null) {
                this.receiveThread.requestStop();
            }

            if (this.sendThread != null) {
                this.sendThread.requestStop();
            }

            // Closing the socket makes a blocked receive throw. Because stopped was set first, the
            // receive thread logs that error and leaves its loop; the send thread sees the flag
            // when its current sleep ends.
            if (this.socket != null) {
                this.socket.close();
            }

            this.receiveThread = null;
            this.sendThread = null;
            this.socket = null;
        }
    }

    class ScanReceiveThread extends Thread{

        // 接收线程的停止标识
        private boolean stopped = false;

        public ScanReceiveThread()
        {
            this.setName("DeviceScan-ReceiveThread");
        }

        /**
         * 请求接收线程停止
         */
        public void requestStop()
        {
            this.stopped = true;
        }

        @Override
        public void run() {
            Logger.log(tag, this.hashCode() + " DeviceScan Receive Start");
            while (!this.stopped)
            {
                try 
                {
                    // 准备接收数据报的容器
                    DatagramPacket packet = new DatagramPacket(new byte[1024], 1024);
                    // 接收到了一个数据报
                    socket.receive(packet);
                    // 判断是否是线程的退出信号
                    if (stopped)
                    {
                        break;
                    }

                    LogBuffer buffer = new LogBuffer(tag);
                    //处理收到的数据，此时是byte[]数组的形式，取出有数据的位置
                    byte[] data = Arrays.copyOf(packet.getData(), packet.getLength());
                    // 交给协议处理收到的数据
               		FirmwareUpgradeManager.getInstance().dispatchUdpPacket(data, buffer);
               		buffer.flush();
                } catch (Throwable e) {
                    // An error while handling one datagram is logged, and the loop goes on to the
                    // next one.
                    Logger.log(tag, this.hashCode() + " DeviceScan Receive Packet Error : " + e.toString());
                }
            }
            Logger.log(tag, this.hashCode() + " DeviceScan Receive Stop");
        }
    }

    class ScanSendThread extends Thread{

        // 发送线程的停止标识
        private boolean stopped = false;

        public ScanSendThread()
        {
            this.setName("DeviceScan-SendThread");
        }

        /**
         * 请求发送线程停止
         */
        public void requestStop()
        {
            this.stopped = true;
        }

        @Override
        public void run() {
            Logger.log(tag, this.hashCode()+" DeviceScan Send Start; broadAddress is "+ (address == null ?"":address.toString()));
            // 初始化发送包内容
            initPacket();
            // The packet bytes are built once when the thread starts and reused for every send.
            byte[] packetData = byteBuffer.toByteArray();
            while (!this.stopped)
            {
                try {
                    // 生成要发送的数据报
                    DatagramPacket packet = new DatagramPacket(packetData, packetData.length, address, port);
                    // 将数据报从已创建的socket对象发送出去
                    socket.send(packet);
                    Logger.log(tag, this.hashCode() + " DeviceScan Send Packet OK, body is " + body + ", length is " + packetData.length);
                    // 休眠指定毫秒数
                    Thread.sleep(interval);
                }
                catch (Throwable e)
                {
                    Logger.log(tag, this.hashCode() + " DeviceScan Send Packet Error: " + e.toString());
                    try {
                        // Sleeping after a failure too keeps a failing send from retrying in a
                        // tight loop.
                        Thread.sleep(interval);
                    } catch (Throwable e1) {
                        e1.printStackTrace();
                    }
                }
            }
            Logger.log(tag, this.hashCode()+" DeviceScan Send Stop");
        }
    }
}
