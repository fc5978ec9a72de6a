/*
 * Performs one blocking request-and-reply exchange with a device over a new socket.
 * TcpRequestManager's send thread calls run, which connects, writes the request, reads one reply
 * and records any failure with an error code. The receive thread later calls handleResult, which
 * reports the outcome to the ResponseCallback. Fields written by run are read by handleResult on
 * the other thread, so handleResult is meaningful only after run has returned.
 */
package com.bradavan.dtcloud.device.net;

import com.bradavan.dtcloud.DtCloudManager;
import com.bradavan.dtcloud.device.protocol.FirmwareUpgradeManager;
import com.bradavan.dtcloud.util.ByteUtils;
import com.bradavan.dtcloud.util.LogBuffer;

import java.io.DataOutputStream;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.Arrays;

/**
 * TCP实例
 */

public class TcpRequest implements Runnable {

    private static final String tag = "TcpRequest";
    /**
     * The value is read from DtCloudManager once, when the class is initialised. It limits the
     * connect and the read separately, so one exchange can take about twice this long. The
     * firmware classes base their own timeouts on this value plus one second.
     */
    public static int timeout = DtCloudManager.getTcpTimeOut();
    private Socket socket;
    private InputStream input;
    private DataOutputStream output;
    private InetSocketAddress address;
    public TcpRequestManager.ResponseCallback callback;
    private String mac;
    private String host;//服务器地址
    private int port;//服务器端口
    private boolean failed = false;//是否请求失败
    private byte[] request;//请求数据
    private byte[] response = null;//返回数据
    private String errorMessage;
    /**
     * 258 means connect threw ConnectException and 259 means the read timed out; any other failure
     * gives 257. A connect timeout throws SocketTimeoutException, not ConnectException, so it
     * gives 257.
     */
    private int errorCode;
    public LogBuffer logger = new LogBuffer(tag);

    public TcpRequest(String mac, String host, int port, byte[] request, final TcpRequestManager.ResponseCallback callback) {
        this.mac = mac;
        this.host = host;
        this.port = port;
        this.request = request;
        this.callback = callback;
        logger.append("hashCode===" + this.hashCode());
    }

    /**
     * 关闭socket
     */
    private void closeStreams() {
        try {
            if (socket != null) {
                socket.close();
                socket = null;
            }
            if (input != null) {
                input.close();
                input = null;
            }
            if (output != null) {
                output.close();
                output = null;
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    /**
     * 服务器地址
     * @return 服务器地址
     */
    public String getHost() {
        return this.host;
    }

    /**
     * 服务器端口
     * @return 服务器端口
     */
    public int getPort() {
        return this.port;
    }

    /**
     * 请求数据
     * @return 请求数据
     */
    public byte[] getRequest() {
        return this.request;
    }

    /**
     * 接收到设备回复命令
     */
    public void handleResult() {
        if (this.failed) {
            if (this.callback != null) {
                this.callback.onError(this.errorCode);
            }
        } else {
            //在此回调，解析返回的数据
            FirmwareUpgradeManager.getInstance().dispatchTcpPacket(this.response, this.logger);
            if (this.callback != null) {
                this.callback.onResult(this.mac, this.response);
            }
        }
        logger.append("handleResult");
        logger.flush();
    }

    @Override
    public void run() {
        try {
            logger.append("run");
            this.address = new InetSocketAddress(this.host, this.port);
            this.socket = new Socket();
            this.socket.connect(this.address, timeout);
            this.socket.setSoTimeout(timeout);
            this.input = this.socket.getInputStream();
            this.output = new DataOutputStream(this.socket.getOutputStream());
        } catch (Throwable throwable) {
            System.out.println("tcp_request1: " + throwable.toString());
            logger.append("Exception connect : " + throwable.toString());
            this.failed = true;
            this.errorMessage = throwable.toString();
            this.errorCode = 257;
            if (throwable instanceof ConnectException) {
                this.errorCode = 258;
            }
            closeStreams();
            return;
        }
        try {
            this.output.write(this.request);
            this.output.flush();
            String data = new String(request, 0, request.length);
            logger.append("Send Data : " + data);
            byte[] result = new byte[2048];
            // Only the bytes from the first read are kept, up to 2048. If the device closes
            // without sending anything, read returns -1, copyOfRange throws, and the request fails
            // with 257.
            this.response = Arrays.copyOfRange(result, 0, this.input.read(result, 0, result.length));
            logger.append("Receive Data : " + ByteUtils.bytesToHex(this.response));
        } catch (Throwable throwable) {
            System.out.println("tcp_request2: " + throwable.toString());
            this.failed = true;
            this.errorMessage = throwable.toString();
            this.errorCode = 257;
            if (throwable instanceof SocketTimeoutException) {
                this.errorCode = 259;
            }
            logger.append("Exception receive : " + throwable.toString());
        }
        // This runs after both success and a read failure; on a connect failure it has already run
        // before the early return.
        closeStreams();
    }
}
