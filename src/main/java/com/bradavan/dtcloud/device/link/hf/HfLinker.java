/*
 * Runs one Wi-Fi provisioning session through a process-wide instance. init records the network
 * name, password, token and phone IPv4 address. startLink then starts a 45-second watchdog, a UDP
 * sender thread, a TCP server on port 8209, and a UdpBroadcaster that reports devices back through
 * onDeviceFound. While the session runs, the sender broadcasts a short-datagram preamble, then
 * three CRC-tagged segments. The segments are a tag, the two lengths plus IP, and the name plus
 * password, and each character travels as the lengths of two datagrams of random padding, derived
 * from an RC4 keystream under a fixed key. The shared running flag stops every loop; stopLink
 * clears it, closes the server socket and waits for the sender.
 */
package com.bradavan.dtcloud.device.link.hf;

import com.bradavan.dtcloud.device.LanConfig;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

import com.bradavan.dtcloud.device.link.BaseLinkManipulator;
import com.bradavan.dtcloud.device.link.UdpBroadcaster;
import com.bradavan.dtcloud.device.protocol.DeviceInfo;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.util.Arrays;
import java.util.Random;

/**
 * Wi-Fi EasyLink(快连)模式
 */
public class HfLinker extends BaseLinkManipulator {
    private final String tag = HfLinker.class.getSimpleName();

    private static HfLinker instance = null;

    /**
     * With the 3 s poll below, the timeout fires between 45 and about 48 s after start.
     */
    private final long timeoutMillis = 45 * 1000L;
    /**
     * The one stop signal for the sender, server, watchdog and onDeviceFound; set by startLink and
     * startThreads, and cleared only by stopLink.
     */
    private volatile boolean running = false;
    private Context context = null;
    private UdpBroadcaster broadcaster = null;
    private TimeoutWatcher timeoutWatcher = null;

    public static HfLinker getInstance() {
        if (null == instance) {
            synchronized (HfLinker.class) {
                if (null == instance) {
                    instance = new HfLinker();
                }
            }
        }
        return instance;
    }

    private HfLinker() {
    }



    @Override
    public void onDeviceFound(DeviceInfo deviceInfo) {
        // Devices reported after a stop are ignored, and a listener that returns true ends the
        // session.
        if (!running) {
            return;
        }
        if (resultListener != null && resultListener.onConnect(deviceInfo)) {
            stopLink();
        }
    }

    class TimeoutWatcher extends Thread {

        /**
         * Set by stopLink so that a watchdog from an ended session returns at its next check
         * instead of reporting a timeout.
         */
        public boolean stopped = false;

        @Override
        public void run() {
            long started = System.currentTimeMillis();
            long elapsed = 0L;

            while (elapsed < timeoutMillis) {
                try {
                    if (stopped) {
                        return;
                    }
                    // The flag is seen at most about 3 s late; an interrupt breaks the wait and
                    // falls through to the timeout report below.
                    Thread.sleep(1000 * 3);
                    elapsed = System.currentTimeMillis() - started;
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    break;
                }
            }

            // Rechecked so that a stop during the last sleep is not reported as a timeout.
            if (stopped) {
                return;
            }
            Log.d(tag, "easylink connect time out");
            if (running) {
                if (resultListener != null) {
                    resultListener.onTimeout();
                }
                stopLink();
            }
        }
    }

    String ssid;
    String password;
    InetAddress broadcastAddress;
    Random random = new Random();

    int segmentCount = 3;
    StringBuffer[] payloads = new StringBuffer[segmentCount];
    StringBuffer[] encodedPayloads = new StringBuffer[segmentCount];
    /**
     * Each round sends four datagrams with 10 ms pauses, so every preamble takes at least 150 × 4
     * × 10 ms = 6 s.
     */
    int preambleRounds = 150;
    /**
     * Parsed on every loop test in broadcastData: segments 0 and 1 are sent 10 times each, segment
     * 2 five times.
     */
    String[] repeatCounts = new String[]{"10", "10", "5"};
    String iotTag = "iot";
    String userToken;
    String rc4Key = "Key";
    /**
     * All padding chars are single-byte under Android's UTF-8 default, so each datagram's byte
     * length equals its buffer length.
     */
    String alphabet = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ";
    /**
     * Null until init runs, and broadcastData reads its four chars, so init must come before
     * startLink.
     */
    StringBuffer ipBytes;

    /**
     * RC4 state: initPermutation fills it, and generateKeystream keeps permuting it while it
     * produces output.
     */
    int[] permutation = new int[256];
    /**
     * Rebuilt by xorPadLengths for the segment being sent; 256 slots including the terminator mean
     * a segment must stay under 256 chars.
     */
    int[] firstPadLengths = new int[256];
    int[] secondPadLengths = new int[256];
    int[] keystream = new int[256];
    ServerSocket serverSocket;

    /**
     * Covers only the first payloadLength chars; broadcastData calls it before appending the
     * result, so the CRC does not cover itself. Poly 29 is 0x1D and the start value is 0.
     */
    char computeCrc(char poly, int payloadLength, int segmentIndex) {
        char crc = 0;
        int pos = 0;
        int operatedLen = payloadLength;
        while (operatedLen > 0) {
            crc = (char) (crc ^ payloads[segmentIndex].charAt(pos));
            for (int bit = 0; bit < 8; bit++) {
                // 最高位为1时左移后异或多项式, 否则只左移
                crc = (char) ((crc & 0x80) != 0 ? (crc << 1 & 0xFF) ^ poly : crc << 1);
            }

            operatedLen--;
            pos++;
        }

        return crc;
    }

    //---设置本机IP数据包格式
    void setIpBytes(int ipVal) {
        // Low byte first: ipVal 0x04030201 gives the chars 1, 2, 3, 4.
        ipBytes = new StringBuffer();
        ipBytes.append((char) (ipVal & 0xFF));
        ipBytes.append((char) (ipVal >> 8 & 0xFF));
        ipBytes.append((char) (ipVal >> 16 & 0xFF));
        ipBytes.append((char) (ipVal >> 24 & 0xFF));
    }

    void xorPadLengths(int index) {
        int i = 0;
        for (i = 0; i < payloads[index].length(); i++) {
            firstPadLengths[i] = payloads[index].charAt(i) ^ keystream[i];
            // Every position code is XORed with the first keystream value, unlike the payload
            // chars, which use the value at their own position.
            secondPadLengths[i] = encodedPayloads[index].charAt(i) ^ keystream[0];
        }

        // Placed one past the last entry; the send loop stops at the payload length and never
        // reads it.
        firstPadLengths[i] = '\n';
        secondPadLengths[i] = '\n';
    }

    void obfuscatePayload(int index) {
        // The copy only fixes the length: every char is overwritten, so the result depends on
        // segment and position, never on payload content.
        encodedPayloads[index] = new StringBuffer(payloads[index]);
        for (int i = 0; i < encodedPayloads[index].length(); i++) {
            char ch = 0;
            switch (index) {
                case 0:
                    ch = (char) (i & 0xFF);
                    break;
                case 1:
                    // Segment 1, position 3: (6 & 0xFF) | 1 = 7.
                    ch = (char) ((i << 1 & 0xFF) | 1);
                    break;
                default:
                    // Segment 2, position 70: (280 & 0xFF) | 2 = 24 | 2 = 26; positions from 64 up
                    // wrap.
                    ch = (char) ((i << 2 & 0xFF) | 2);
                    break;
            }
            encodedPayloads[index].setCharAt(i, ch);
        }
    }

    @Override
    public void init(Context context, String SSID, String password, String userToken, String productType) {
        this.context = context;
        this.userToken = userToken;
        this.ssid = SSID;
        this.password = password;
        WifiManager wifiManager = (WifiManager) context
                .getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        int ipaddr = wifiInfo.getIpAddress();
        setIpBytes(ipaddr);
    }

    TcpServer tcpServer;
    UdpSender udpSender;

    public class TcpReceiver extends Thread {
        private InputStream is = null;
        private OutputStream os = null;
        private InputStreamReader isp = null;
        private DataOutputStream dos = null;
        private Socket s = null;

        public TcpReceiver(Socket clntSock) {
            super("TcpReceThread");
            s = clntSock;
            // The constructor starts its own thread, so creating the object is enough to serve the
            // client.
            this.start();
            Log.d(tag, "TcpReceThread.start()");
        }

        @Override
        public void run() {
            Log.d(tag, "TcpReceThread->>>run()");
            try {
                int len;
                char[] recvBuf = new char[1024];
                is = s.getInputStream();
                os = s.getOutputStream();
                dos = new DataOutputStream(os);
                isp = new InputStreamReader(is, "UTF-8");
                // A single read of up to 1024 chars that is only logged; the reply is "ok"
                // whatever arrives.
                len = isp.read(recvBuf, 0, recvBuf.length);
                Log.d(tag, "TcpReceThread->>>run()-->>>len----->>" + len);
                if (len > 0) {
                    char[] recvData = Arrays.copyOf(recvBuf, len);
                    String clientData = new String(recvData);
                    Log.d(tag, "message->>>" + clientData);
                }

                byte[] sendBuf = ("ok").getBytes("UTF8");
                dos.write(sendBuf, 0, sendBuf.length);

            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                is.close();
                os.close();
                dos.close();
                isp.close();
                s.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }

    public class TcpServer extends Thread {
        int port = 8209;
        Socket client = null;

        @Override
        public void run() {
            Log.d(tag, "------自身开启服务器tcpThread-----");
            while (running) {
                try {
                    serverSocket = new ServerSocket(port, 10);
                } catch (Exception e) {
                    Log.d(tag, "Init ServerSocker Error!!");
                    // a later pass accepts on the socket bound before; with none bound, the server ends
                    if (null == serverSocket) {
                        break;
                    }
                }
                try {
                    // Blocks until a client connects; stopLink closes serverSocket so this throws,
                    // and the running test then ends the loop.
                    client = serverSocket.accept();
                    Log.d(tag, "------自己socket8209new TcpReceThread(s1)-----");
                    new TcpReceiver(client);
                } catch (IOException e) {
                    Log.d(tag, "TcpReceThread  Error");
                    e.printStackTrace();
                }
            }
            try {
                if (null != serverSocket) {
                    Log.d(tag, "TcpReceThread  Close");
                    serverSocket.close();
                    serverSocket = null;
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public class UdpSender extends Thread {

        @Override
        public void run() {
            Log.d(tag, "SendUdpThread->>>run()");
            // Both run once per sender thread, initPermutation first, so every thread derives the
            // same 256 keystream values.
            initPermutation();// 初始化
            generateKeystream();
            while (running) {
                Log.d(tag, "SendUdpThread->>>run()--->!exitProcess");
                broadcastData();
            }
        }
    }

    @Override
    public void startLink() {

        // A second start while running does nothing.
        if (running) {
            return;
        }
        running = true;
        timeoutWatcher = new TimeoutWatcher();
        timeoutWatcher.start();

        // Sender and server both loop on running, which was set just above.
        startThreads();

        // stopLink nulls the broadcaster, so a start after a stop builds one with the current
        // token.
        if (broadcaster == null) {
            broadcaster = new UdpBroadcaster(userToken);
            broadcaster.setListener(this);
        }
        broadcaster.start();

    }

    @Override
    public void stopLink() {
        // Cleared first so every loop and the watchdog see the stop before the resources below are
        // released.
        running = false;

        if (broadcaster != null) {
            broadcaster.shutdown();
        }
        broadcaster = null;

        if (timeoutWatcher != null) {
            timeoutWatcher.stopped = true;
        }
        timeoutWatcher = null;

        if (null != udpSender) {
            udpSender.interrupt();
            // the sender ends at its next packet; a start after this one would keep it going
            try {
                udpSender.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            udpSender = null;
        }

        if (null != tcpServer) {

            if (null != serverSocket) {
                try {
                    // Closing the socket frees the server thread from accept, which the interrupt
                    // below does not do.
                    serverSocket.close();
                    serverSocket = null;
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }
            tcpServer.interrupt();
            tcpServer = null;
        }
    }

    void startThreads() {
        // Threads are created only when their fields are null; stopLink clears them, so a later
        // start builds new ones.
        running = true;
        if (null == udpSender) {
            udpSender = new UdpSender();
            udpSender.start();
        }

        if (null == tcpServer) {
            tcpServer = new TcpServer();
            tcpServer.start();
        }
    }

    public void broadcastData() {
        Log.d(tag, "---发送广播包SendbroadCast()");

        sendPreamble();
        for (int i = 0; i < segmentCount; ++i) //// 3次
        {
            payloads[i] = new StringBuffer();
            if (i == 0) {///// 第一次发送tag
                payloads[0].append(iotTag);
            } else if (i == 1) { // 第二次发送SSID长度, 密码长度和IP
                /// 长度
                payloads[1].append((char) ssid.length()).append((char) password.length());
                // The two length chars count Java chars, not UTF-8 bytes; the IP chars follow in
                // setIpBytes order.
                payloads[1].append(ipBytes.charAt(0));
                payloads[1].append(ipBytes.charAt(1));
                payloads[1].append(ipBytes.charAt(2));
                payloads[1].append(ipBytes.charAt(3));
            } else { // 第三次发送实质内容
                // Name and password have no separator; their boundary is given only by the length
                // chars of segment 1.
                payloads[2].append(ssid);
                payloads[2].append(password);
            }

            ///// 数据Crc校验码
            char crc = computeCrc((char) 29, payloads[i].length(), i);
            payloads[i].append(crc);

            obfuscatePayload(i);

            if (!running)
                return;
        }

        for (int i = 0; i < segmentCount; ++i) //// 3次
        {
            xorPadLengths(i); // 长度
            for (int j = 0; j < Integer.valueOf(repeatCounts[i]); ++j) //// 重发
            {
                for (int k = 0; k < payloads[i].length(); ++k) { // 发送payload的每一个字节
                    StringBuffer dataBuf1 = new StringBuffer();
                    StringBuffer dataBuf2 = new StringBuffer();

                    // A value v in 0..255 gives a short datagram of v + 1 bytes, e.g. 100 gives
                    // 101.
                    for (int l = 0; l < firstPadLengths[k] + 1; ++l) {
                        dataBuf1.append(alphabet.charAt(random.nextInt(alphabet.length())));
                    }
                    // The long datagram is v + 257 bytes, so it falls in 257..512, above every
                    // short one.
                    for (int l = 0; l < secondPadLengths[k] + 1 + 256; ++l) {
                        dataBuf2.append(alphabet.charAt(random.nextInt(alphabet.length())));
                    }

                    ////***UDP广播发送数据****
                    DatagramSocket s = null;
                    try {
                        s = new DatagramSocket();
                        s.setBroadcast(true);
                        broadcastAddress = InetAddress.getByName(LanConfig.broadcastAddress); // 注意广播地址的写法255.255.255.255

                        // 先发第一个包，用的比较长的
                        DatagramPacket p = new DatagramPacket(dataBuf2.toString().getBytes(),
                                dataBuf2.length(), broadcastAddress,
                                8300); // 8300端口

                        // The long datagram goes first, then the short one, each followed by 10
                        // ms; an interrupt from stopLink cuts a pause short and is only logged.
                        s.send(p);
                        try {
                            Thread.sleep(10);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        p = new DatagramPacket(dataBuf1.toString().getBytes(),
                                dataBuf1.length(), broadcastAddress, 8300); // 8300端口

                        // 再发第二个包，用的比较短
                        s.send(p);
                        try {
                            Thread.sleep(10);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Together with the check after finally, a stop ends the pass within one
                        // datagram pair.
                        if (!running) {
                            return;
                        }
                    } catch (SocketException e1) {
                        e1.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (Exception ie) {
                        ie.printStackTrace();
                    } finally {
                        if (s != null) {
                            s.close();
                        }
                    }

                    if (!running) {
                        return;
                    }
                }
            }

            if (!running) {
                return;
            }
        }
    }

    void sendPreamble() { // 前奏
        int[] j = new int[]{1, 2, 3, 4};
        for (int i = 0; i < preambleRounds; ++i) { // 前奏轮数
            for (int k = 0; k < j.length; ++k) { // 发四次
                StringBuffer dataBuf = new StringBuffer();

                for (int l = 0; l < j[k]; ++l) {
                    dataBuf.append(alphabet.charAt(random.nextInt(alphabet.length())));// 随机字符
                }

                ////***UDP广播发送数据****
                DatagramSocket s = null;
                try {
                    s = new DatagramSocket();
                    s.setBroadcast(true);
                    broadcastAddress = InetAddress.getByName(LanConfig.broadcastAddress);
                    DatagramPacket p = new DatagramPacket(dataBuf.toString().getBytes(),
                            dataBuf.length(), broadcastAddress,
                            8300); //// 8300 端口

                    s.send(p);
                    try {
                        Thread.sleep(10);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (!running) {
                        return;
                    }
                } catch (SocketException e1) {
                    e1.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (Exception ie) {
                    ie.printStackTrace();
                } finally {
                    if (s != null) {
                        s.close();
                    }
                }
            }
            if (!running) {
                return;
            }
        }
    }

    //// RC4加密算法
    void initPermutation() {
        int i = 0;
        int j = 0;

        for (i = 0; i < 256; i = i + 1) {// ----[0,255]
            permutation[i] = i;
        }
        for (i = 0, j = 0; i < 256; i = i + 1) { //// KEY--"Key"
            // RC4 key schedule that cycles through the chars of rc4Key.
            j = (j + permutation[i] + rc4Key.charAt(i % rc4Key.length())) % 256;
            int tmp = permutation[i];
            permutation[i] = permutation[j]; ///// 交换位置
            permutation[j] = tmp;
        }
    }


    /**
     * RC4 output step run 256 times; it changes permutation, so a second call without
     * initPermutation would continue the stream rather than repeat it.
     */
    void generateKeystream() {
        int i = 0;
        int j = 0;
        int t = 0;
        int k = 0;
        int pos = 0;
        int counter = 256;
        i = 0;
        j = 0;
        while (counter > 0) {
            i = i + 1;
            i = i % 256;
            j = (j + permutation[i]) % 256;

            t = permutation[i];
            permutation[i] = permutation[j]; ////---交换
            permutation[j] = t;

            k = (permutation[i] + permutation[j]) % 256;
            keystream[pos] = permutation[k];
            counter = counter - 1;
            pos++;
        }
    }

}
