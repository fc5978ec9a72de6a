/*
 * Broadcasts a search request carrying the given user every two seconds and reports each parsed
 * reply as a DeviceInfo to the listener and to FirmwareUpgradeManager. Unlike DeviceScanner, it
 * builds the request bytes in the constructor, before the socket exists, and decodes each reply
 * here with UdpPacket instead of handing it on raw. The receive thread reads the listener field on
 * every reply, so setListener takes effect for later replies. stop closes the socket and drops the
 * threads, so an instance cannot be started again.
 */
package com.bradavan.dtcloud.device.scanner;

import com.bradavan.dtcloud.device.LanConfig;
import com.bradavan.dtcloud.device.protocol.DeviceInfo;
import com.bradavan.dtcloud.device.protocol.FirmwareUpgradeManager;
import com.bradavan.dtcloud.device.packet.UdpPacket;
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
 * UDP 广播搜索局域网中的设备
 */
public class DeviceSearcher {
    // 发现设备时回调的事件监听
    private DeviceSearchCallback listener;

    private final String tag = DeviceSearcher.class.getSimpleName();

    private final String broadcastAddress = LanConfig.broadcastAddress;

	// 发送使用的端口
    private final int port = 8090;

	// 发送搜索报文的间隔（单位：毫秒）
    private final int interval = 2000;

    // 自定义报文头长度，固定值13
    private final int headerLength = 13;

    // 自定义报文主版本
    private short version = 8;

    // 自定义扫描报文正文
    private String body = "cmd$3&user$";

    // 自定义扫描报文类型，固定值1
    private int type = 1;

    // 自定义扫描报文标识符，固定值0
    private int flag = 0;

    // 设备搜索时使用的接收线程
    private SearchReceiveThread receiveThread;

    // 设备搜索时使用的发送线程
    private SearchSendThread sendThread;

    // 扫描相关数据缓存
    private ByteArrayOutputStream byteBuffer;

    // 当前扫描使用的数据的写入流
    private DataOutputStream dataStream;

    // 广播地址
    private InetAddress address;

    // UDP的socket对象
    private DatagramSocket socket;

    public DeviceSearcher(String sysUser)
    {
        // 初始化执行体
        try 
        {
        	// A null sysUser becomes the text "null" by string concatenation, so the body ends in
        	// "user$null".
        	this.body += sysUser;
            // 初始化流
            this.byteBuffer = new ByteArrayOutputStream();
            this.dataStream = new DataOutputStream(byteBuffer);
            // 初始化搜索使用的广播地址
            this.address = InetAddress.getByName(this.broadcastAddress);
            // This runs before the socket is created, so a socket failure still leaves the packet
            // bytes built but both threads null.
            this.initPacket();
            // 初始化DatagramSocket对象
            this.socket = new DatagramSocket();
            // 初始化接收和发送使用的线程对象
            this.receiveThread = new SearchReceiveThread();
            this.sendThread = new SearchSendThread();

        } catch (Exception e) {
            Logger.log(this.tag, "Init Error");
        }
    }

    private void initPacket() {
        try {
            writeHeader();
            writeBody();
        } catch (Exception e) {
            Logger.log(this.tag, "Init PacketData Error");
        }
    }

    /**
     * The header has the same 13-byte layout as in DeviceScanner; only version, body, interval and
     * the handling of replies differ.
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
        // For sysUser "ab", the body "cmd$3&user$ab" is 13 UTF-8 bytes, giving 26; non-ASCII user
        // names count their multi-byte encodings.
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
        // The crc16 string is parsed base 16 and cast to short, and at most two of its bytes are
        // written, as in DeviceScanner.
        byte[] crcBuffer = ByteUtils.shortToBytes((short) Integer.parseInt(ByteUtils.crc16(this.body, "utf-8"), 16));
        byte[] temp = new byte[2];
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
        // 激活扫描设备广播
        if (this.sendThread != null) {
            // Each thread can start once; a repeated start throws IllegalThreadStateException,
            // which is printed and otherwise ignored.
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

    /**
     * 设置发现设备时的回调。
     */
    public void setListener(DeviceSearchCallback callback) {
        this.listener = callback;
    }

    /**
     * 停止局域网扫描功能。
     */
    public void stop() {

        if (this.receiveThread != null) {
            this.receiveThread.requestStop();
        }

        if (this.sendThread != null) {
            this.sendThread.requestStop();
        }

        if (this.socket != null) {
            // Closing the socket ends a pending receive with an exception; because stopped was set
            // just before, the receive thread exits after logging it.
            this.socket.close();
        }

        this.receiveThread = null;
        this.sendThread = null;
        this.socket = null;
    }

    class SearchReceiveThread extends Thread{

        // 接收线程的停止标识
        private boolean stopped = false;

        public SearchReceiveThread()
        {
            this.setName("DeviceSearch-ReceiveThread");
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
            // Declared outside the loop so the error handler can still log the last datagram's
            // bytes.
            DatagramPacket packet = null;
            while ( !this.stopped )
            {
                try
                {
                    // 准备接收数据报的容器
                    packet = new DatagramPacket(new byte[1024], 1024);
                    // 接收到了一个数据报
                    socket.receive(packet);

                    // 判断是否是线程的退出信号
                    if (this.stopped)
                    {
                        // A reply arriving during stop is ignored, and the thread ends at once.
                        return;
                    }
                    
                    LogBuffer buffer = new LogBuffer(tag);
                    // 处理收到的数据，此时是byte[]数组的形式，取出有数据的位置
                    byte[] data = Arrays.copyOf(packet.getData(), packet.getLength());
                    // 得到了一个新设备的应答信息
					UdpPacket pkt = new UdpPacket(data, buffer);
					// Throws IOException when the declared length does not fit the datagram; the
					// catch below logs it and waits for the next reply.
					pkt.parse();
               		// toDeviceInfo never returns null, so the check below only matters for the
               		// listener.
               		DeviceInfo deviceInfo = pkt.toDeviceInfo(pkt.body);
               		if(deviceInfo != null && listener!=null)
               		{
               			listener.onDeviceFound(deviceInfo);
               		}
               		
               		buffer.flush();
               		// Receives the same DeviceInfo after the listener has run and the log buffer
               		// has been flushed.
               		FirmwareUpgradeManager.getInstance().syncDeviceInfo(deviceInfo);
                } catch (Throwable e) {
                	if(packet != null && packet.getData()!= null)
                	{
                		// getData is the whole 1024-byte buffer, so the hex also covers the unused
                		// zero bytes past the received length.
                		String dataHex = ByteUtils.bytesToHex(packet.getData());
                		Logger.log(tag, "DeviceSearch Packet Reciver data is "+dataHex + ", Error : " + e.toString());
                	}
                	else
                	{
                		Logger.log(tag, "DeviceSearch Packet Reciver data is null, Error : " + e.toString());
                	}
                }
            }
        }
    }

    class SearchSendThread extends Thread{

        // 发送线程的停止标识
        private boolean stopped = false;

        public SearchSendThread()
        {
            this.setName("DeviceSearch-SendThread");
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
            // Takes what the constructor wrote into byteBuffer; the same array is sent every
            // round.
            byte[] packetData = byteBuffer.toByteArray();
            while ( !this.stopped )
            {
                try {
                    // 生成要发送的数据报
                    DatagramPacket packet = new DatagramPacket(packetData, packetData.length, address, port);
                    // 将数据报从已创建的socket对象发送出去

                    socket.send(packet);
                    Logger.log(tag, "Send Packet OK, body is " + body + ", data length is " + packetData.length);
                    // 休眠指定毫秒数
                    Thread.sleep(interval);
                }
                catch (Exception e)
                {
                    // Unlike DeviceScanner, a failed send does not sleep here, so the loop tries
                    // again at once.
                    Logger.log(tag, "Send Packet Error ");
                }
            }
        }
    }
}
