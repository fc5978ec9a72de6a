/*
 * Runs TCP requests to devices on two background threads that the singleton's constructor starts.
 * send wraps data in a TcpRequest for port 8080 and queues it. The send thread runs each request
 * to completion, one at a time, then queues it for the receive thread, which calls handleResult,
 * so callbacks do not run on the thread doing socket I/O. sendAlive instead hands each request to
 * one TcpClient per host, and clearAllSockets stops and removes those clients.
 */
package com.bradavan.dtcloud.device.net;

import com.bradavan.dtcloud.util.Logger;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * TCP请求管理类
 * 单例
 */
public class TcpRequestManager {

    private static final String tag = "TcpRequestManager";
    private static volatile TcpRequestManager instance;
    //Socket列表
    private Map<String, TcpClient> sockets = new Hashtable<>();
    //发送队列
    private ArrayBlockingQueue<TcpRequest> sendQueue = new ArrayBlockingQueue<>(30);
    //接受队列
    private ArrayBlockingQueue<TcpRequest> receiveQueue = new ArrayBlockingQueue<>(30);
    //发送线程
    private SendThread sendThread = new SendThread();
    //接受线程
    private ReceiveThread receiveThread;
    private static ConcurrentMap<String, Object> sharedMap = new ConcurrentHashMap<>();

    private TcpRequestManager() {
        sendThread.start();
        receiveThread = new ReceiveThread();
        receiveThread.start();
    }

    /**
     * Uses double-checked locking on a volatile field, so the first call creates the instance and
     * starts both threads once.
     */
    public static TcpRequestManager getInstance() {
        if (instance == null) {
            synchronized (TcpRequestManager.class) {
                if (instance == null) {
                    instance = new TcpRequestManager();
                }
            }
        }
        return instance;
    }

    //添加发送请求
    private void enqueueSend(TcpRequest request) {
        synchronized (sendQueue) {
            // Each queue holds at most 30 requests, and add throws IllegalStateException when the
            // queue is full instead of waiting.
            sendQueue.add(request);
            Logger.log(tag, "addTcpSendRequest: " + request.hashCode() + ", remain: " + sendQueue.size());
        }
    }

    //添加接受请求
    private void enqueueReceive(TcpRequest request) {
        synchronized (receiveQueue) {
            receiveQueue.add(request);
            Logger.log(tag, "addTcpReceiveRequest: " + request.hashCode() + ", remain: " + receiveQueue.size());
        }
    }

    /**
     * Null data returns without calling back. If this is called directly, a full send queue throws
     * to the caller; send catches that exception.
     */
    public void sendRequest(String mac, String host, int port, byte[] data, final ResponseCallback callback) {
        if (data == null) return;
        TcpRequest request = new TcpRequest(mac, host, port, data, callback);
        enqueueSend(request);
    }


    public void send(String mac, String host, byte[] data, final ResponseCallback callback) {
        try {
            // Port is always 8080 for send and sendAlive.
            sendRequest(mac, host, 8080, data, callback);
        } catch (Throwable e) {
            e.printStackTrace();
            // The send queue is full: the request fails as any other send error does.
            if (callback != null) callback.onError(257);
        }
    }

    public void clearAllSockets() {
        ArrayList<String> keys = new ArrayList<>();

        // Keys are collected first and removed afterwards, because removing entries from a
        // Hashtable while iterating its entry set throws ConcurrentModificationException.
        for (Map.Entry<String, TcpClient> entry : sockets.entrySet()) {
            keys.add(entry.getKey());
            entry.getValue().stop();
        }
        StringBuffer buffer = new StringBuffer();
        for (String key : keys) {
            buffer.append(key);
            sockets.remove(key);
        }
        System.out.println("clearAllAliveSocket keys: " + buffer.toString());
    }

    public void sendAlive(String mac, String host, byte[] data, final ResponseCallback callback) {
        if (data == null) return;
        try {
            TcpRequest request = new TcpRequest(mac, host, 8080, data, callback);
            synchronized (sockets) {
                // Clients are keyed by host only, so requests for different macs on the same host
                // share one client.
                TcpClient client = sockets.get(request.getHost());
                if (client == null) {
                    client = new TcpClient();
                    sockets.put(request.getHost(), client);
                }
                client.addRequest(request);
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            // The client's queue is full: the request fails as any other send error does.
            if (callback != null) callback.onError(257);
        }
    }

    private class SendThread extends Thread {
        public SendThread() {
            setName("TcpSendThread");
        }

        @Override
        public void run() {
            while (true) {
                try {
                    TcpRequest request = sendQueue.take();
                    // run blocks through connect and read, so one slow device delays every request
                    // queued behind it.
                    request.run();
                    enqueueReceive(request);
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                }
            }
        }
    }

    private class ReceiveThread extends Thread {
        public ReceiveThread() {
            setName("TcpReceiveThread");
        }

        @Override
        public void run() {
            while (true) {
                try {
                    TcpRequest request = receiveQueue.take();
                    // Callbacks run on this thread, so a slow callback delays the results that
                    // follow it.
                    request.handleResult();
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                }
            }
        }
    }

    public interface ResponseCallback {
        void onError(int errorCode);

        void onResult(String serial, byte[] data);
    }
}
