/*
 * One shared instance holds the current callback; upload copies it and starts a new thread per
 * call, so several uploads can run at once, each reporting to the callback it started with. The
 * thread checks the file, opens a POST, writes each non-null form field, then the file part in
 * chunks of up to 8192 bytes with a progress call after each, then the closing boundary, and reads
 * the whole reply before choosing a result code. Every callback runs on that upload thread, not
 * the main thread.
 */
package com.bradavan.dtcloud.util;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.Map;

/**
 * Multipart (form-data) upload of one file plus form fields, on its own thread. The result goes to the
 * callback set before upload: code 1 with the reply body, 2 when the file does not exist, 4 on a
 * timeout, 3 on any other failure.
 */
public class HttpUtil {

    public static final int RESULT_OK = 1;
    public static final int RESULT_FILE_NOT_FOUND = 2;
    public static final int RESULT_NO_CONNECTION = 3;
    public static final int RESULT_TIMEOUT = 4;

    /**
     * Built once when the class loads, so every upload in the process uses the same boundary.
     */
    private static final String BOUNDARY = "----dtcloud" + Long.toHexString(System.nanoTime());
    private static HttpUtil instance;

    private HttpCallback callback;

    public interface HttpCallback {
        void onResult(int code, String result);

        /** Bytes of the file sent so far. */
        void onProgress(long progress);

        /** Milliseconds the upload took. */
        void onSuccess(long cost);
    }

    /**
     * Synchronized so two threads asking first at the same time still get one instance.
     */
    public static synchronized HttpUtil getInstance() {
        if (instance == null) {
            instance = new HttpUtil();
        }
        return instance;
    }

    public void setCallback(HttpCallback callback) {
        this.callback = callback;
    }

    public void upload(final String filePath, final String fieldName, final String url, final Map<String, String> params) {
        // Each upload keeps the callback that was set when it started.
        final HttpCallback cb = callback;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // A null path becomes "", which is never a file, so it reports code 2 like a
                // missing file; a directory fails isFile too.
                File file = new File(filePath == null ? "" : filePath);
                if (!file.isFile()) {
                    if (cb != null) cb.onResult(RESULT_FILE_NOT_FOUND, null);
                    return;
                }
                // Timing starts after the file check, so the cost covers connecting, sending and
                // reading the reply.
                long start = System.currentTimeMillis();
                HttpURLConnection conn = null;
                try {
                    conn = (HttpURLConnection) new URL(url).openConnection();
                    // Connecting may take up to 10 s and each read up to 30 s; passing either
                    // raises SocketTimeoutException, reported as code 4.
                    conn.setConnectTimeout(10000);
                    conn.setReadTimeout(30000);
                    conn.setDoOutput(true);
                    conn.setRequestMethod("POST");
                    conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
                    DataOutputStream out = new DataOutputStream(conn.getOutputStream());
                    if (params != null) {
                        for (Map.Entry<String, String> e : params.entrySet()) {
                            if (e.getValue() == null) continue;
                            // For params {a=1} this writes "--" + BOUNDARY, then the header naming
                            // a, a blank line, "1" and CRLF; entries with a null value are
                            // skipped.
                            out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + e.getKey()
                                    + "\"\r\n\r\n" + e.getValue() + "\r\n").getBytes("UTF-8"));
                        }
                    }
                    // The part is named by fieldName while filename comes from the file itself,
                    // and its type is always application/octet-stream.
                    out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + fieldName
                            + "\"; filename=\"" + file.getName() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n")
                            .getBytes("UTF-8"));
                    InputStream in = new FileInputStream(file);
                    byte[] buf = new byte[8192];
                    long sent = 0;
                    int n;
                    // When each read fills the buffer, a 20000-byte file reports progress 8192,
                    // 16384 and then 20000.
                    while ((n = in.read(buf)) > 0) {
                        out.write(buf, 0, n);
                        sent += n;
                        if (cb != null) cb.onProgress(sent);
                    }
                    in.close();
                    // The leading CRLF ends the file data and the trailing "--" marks the last
                    // boundary of the body.
                    out.write(("\r\n--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
                    out.flush();
                    out.close();

                    int status = conn.getResponseCode();
                    // Statuses of 400 and above are read from the error stream, which can be null,
                    // hence the null check in the loop.
                    InputStream body = status < 400 ? conn.getInputStream() : conn.getErrorStream();
                    ByteArrayOutputStream reply = new ByteArrayOutputStream();
                    while (body != null && (n = body.read(buf)) > 0) {
                        reply.write(buf, 0, n);
                    }
                    // Only 200 counts as success; any other status, such as 201 or 404, reports
                    // code 3 with the reply body.
                    if (status != HttpURLConnection.HTTP_OK) {
                        if (cb != null) cb.onResult(RESULT_NO_CONNECTION, reply.toString("UTF-8"));
                        return;
                    }
                    if (cb != null) {
                        // onSuccess is called before onResult, so the cost arrives ahead of the
                        // body.
                        cb.onSuccess(System.currentTimeMillis() - start);
                        cb.onResult(RESULT_OK, reply.toString("UTF-8"));
                    }
                } catch (SocketTimeoutException e) {
                    if (cb != null) cb.onResult(RESULT_TIMEOUT, e.toString());
                } catch (Exception e) {
                    if (cb != null) cb.onResult(RESULT_NO_CONNECTION, e.toString());
                } finally {
                    // Runs on every path once a connection was opened, including the non-200 early
                    // return.
                    if (conn != null) conn.disconnect();
                }
            }
        }, "dtcloud-upload").start();
    }
}
