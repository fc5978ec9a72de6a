/*
 * Sends byte requests over a TCP socket that opens only when needed, and hands each reply both to
 * the firmware dispatcher and to the callback of the request it answers. addRequest puts a request
 * on a bounded queue. SendThread takes requests one at a time, opens a socket through connect when
 * none is open, records the request as pending and writes its bytes. ReceiveThread reads chunks
 * and pairs each chunk with whatever request is pending, so replies are matched purely by arrival
 * order. A failed connect, write or read runs disconnect, which drops the socket so that the next
 * queued request reconnects.
 */
package com.bradavan.dtcloud.device.net;

import com.bradavan.dtcloud.DtCloudManager;
import com.bradavan.dtcloud.device.protocol.FirmwareUpgradeManager;
import com.bradavan.dtcloud.util.LogBuffer;
import com.bradavan.dtcloud.util.Logger;

import java.io.DataOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Arrays;
import java.util.concurrent.ArrayBlockingQueue;

/**
 * Owns at most one socket at a time. Requests go through a queue and are sent in order by one
 * SendThread, which connects only when a request arrives and no socket is open. The receive thread
 * reads from that socket and passes each chunk to FirmwareUpgradeManager.dispatchTcpPacket.
 */
public class TcpClient {
    private static final String logTag = "TcpClient";

    /**
     * Read once when the class loads and passed to Socket.connect as its timeout in milliseconds;
     * a later change in DtCloudManager is not seen unless this field is reassigned.
     */
    public static int tcpTimeOut = DtCloudManager.getTcpTimeOut();
    /**
     * Read timeout of 60 000 ms: a read that blocks longer throws SocketTimeoutException, which
     * the receive thread catches and answers with disconnect.
     */
    public static int readTimeOut = 60 * 1000;

    private Socket socket;
    private DataOutputStream output;
    private String socketDesc;
    private InetSocketAddress address;
    private InputStream input;
    /**
     * Capacity 30. addRequest uses add, which throws IllegalStateException when 30 requests are
     * already waiting, rather than blocking the caller.
     */
    private ArrayBlockingQueue<TcpRequest> sendQueue = new ArrayBlockingQueue<TcpRequest>(30);
    private SendThread sendThread;
    // The request whose answer the next read delivers.
    private volatile TcpRequest pending;
    private ReceiveThread receiveThread;

    /**
     * One instance per connection: connect creates it, and disconnect only sets its flag and
     * forgets it.
     */
    private class ReceiveThread extends Thread {
        volatile boolean stopped = false;
        String socketDesc;

        public ReceiveThread(String desc) {
            this.setName("TcpSocket-ReceiveThread-" + System.currentTimeMillis());
            socketDesc = desc;
        }

        public void startReceiving() {
            this.start();
        }

        public void requestStop() {
            stopped = true;
        }

        @Override
        public void run() {
            Logger.log(logTag, "TcpSocket receive start: " + socket.toString());

            try {
                // Each read delivers at most 2048 bytes, so a reply that is longer, or that TCP
                // splits, reaches the dispatcher as several chunks, and only the first chunk is
                // paired with the pending request.
                byte[] buffer = new byte[2048];
                int length = input.read(buffer, 0, buffer.length);

                // read returns -1 when the peer closes, which ends the loop and disconnects, so the
                // next request connects again. The stop flag is checked only after a read returns,
                // so requestStop alone does not wake a blocked read; closing the socket does.
                while (length > 0 && !stopped) {
                    // Copied out so that the dispatcher and the callback keep bytes the next read
                    // into buffer cannot overwrite.
                    byte[] data = Arrays.copyOfRange(buffer, 0, length);
                    Logger.log(logTag, "TcpSocket receive data length: " + length);

                    FirmwareUpgradeManager.getInstance().dispatchTcpPacket(data, new LogBuffer("TcpReceive"));
                    // Taken into a local and cleared before the callback runs, so each request is
                    // answered at most once.
                    TcpRequest answered = pending;
                    pending = null;
                    if (answered != null && answered.callback != null) {
                        answered.callback.onResult(answered.getHost(), data);
                    }

                    length = input.read(buffer, 0, buffer.length);
                }
                // A thread stopped by disconnect leaves the fields alone: they may hold a newer connection.
                if (!stopped) disconnect();

            } catch (Throwable e) {
                e.printStackTrace();

                if (!stopped) disconnect();
            }
        }
    }

    public TcpClient() {
        sendThread = new SendThread();
        sendThread.start();
    }

    /**
     * Builds a new socket and streams from the request's host and port, then starts a receive
     * thread on them; returns true only if every step succeeded. On failure it logs to the
     * request's logger and calls disconnect to drop a half-opened socket.
     */
    private boolean connect(TcpRequest request) {
        boolean result = false;
        try {
            address = new InetSocketAddress(request.getHost(), request.getPort());
            socket = new Socket();
            socket.connect(address, tcpTimeOut);
            socket.setSoTimeout(readTimeOut);

            input = socket.getInputStream();
            output = new DataOutputStream(socket.getOutputStream());
            socketDesc = socket.toString();

            result = true;

            Logger.log(logTag, "TcpSocket connect successfully: " + socket.toString());

            // 创建接收线程
            receiveThread = new ReceiveThread(socketDesc);
            // Started only after input, output and socket are set, because run reads those outer
            // fields directly.
            receiveThread.startReceiving();

        } catch (Throwable e) {
            e.printStackTrace();
            request.logger.append("TcpSocket connect Exception: " + e.toString());

            disconnect();
        }

        return result;
    }

    /**
     * Socket.isConnected stays true after the peer closes, so a dead link is noticed only when the
     * receive thread's read returns -1 or a write fails.
     */
    private boolean isConnected() {
        return socket != null && socket.isConnected();
    }

    /**
     * pending is set before the write so that a reply arriving immediately is still paired with
     * this request. If the write fails, the client disconnects and the request gets no callback.
     */
    private boolean send(TcpRequest request) {
        try {
            pending = request;
            output.write(request.getRequest());
            output.flush();

            String data = new String(request.getRequest(), 0, request.getRequest().length);
            request.logger.append("TcpSocket Send Data : " + data);
        } catch (Throwable e) {
            request.logger.append("TcpSocket send Exception: " + e.toString());

            disconnect();
        }
        return false;
    }

    /**
     * Releases each resource only if it is non-null and then nulls it, so repeated calls are
     * harmless. The receive thread is flagged first, so its read failing because of the close
     * below does not call disconnect again and tear down a newer connection.
     */
    private void disconnect() {
        Logger.log(logTag, "TcpSocket disconnect: " + socketDesc);

        try {
            if (receiveThread != null) {
                receiveThread.requestStop();
                receiveThread = null;
            }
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
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * SendThread checks its flag only between requests, so a thread blocked in take keeps waiting
     * until one more request arrives.
     */
    public void stop() {
        disconnect();
        if (sendThread != null) {
            sendThread.requestStop();
            sendThread = null;
        }
    }

    public void addRequest(TcpRequest request) {
        synchronized (sendQueue) {
            sendQueue.add(request);
            Logger.log(logTag, "addTcpSendRequest: " + request.hashCode() + ", remain: " + sendQueue.size());
        }
    }

    /**
     * Handles each request fully (connect if needed, write, flush the log) before taking the next
     * one, so writes to the socket never interleave.
     */
    private class SendThread extends Thread {
        boolean stopped = false;

        public SendThread() {
            this.setName("TcpSocket-SendThread-" + System.currentTimeMillis());
        }

        public void requestStop() {
            stopped = true;
        }

        @Override
        public void run() {
            while (!stopped) {
                try {
                    // Blocks until a request is queued.
                    TcpRequest request = sendQueue.take();
                    request.logger.append("run");
                    // An open socket is reused whatever host and port the new request names.
                    boolean connected = isConnected();

                    if (connected) {
                        request.logger.append("connect has exist");
                    } else {
                        connected = connect(request);
                    }

                    if (connected) {
                        send(request);
                    } else if (request.callback != null) {
                        // 258 is passed to onError when no connection could be made; the request
                        // is then dropped, not retried.
                        request.callback.onError(258);
                    }
                    // Each request's log is flushed once it is handled, whether it was sent or
                    // failed.
                    request.logger.flush();
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
