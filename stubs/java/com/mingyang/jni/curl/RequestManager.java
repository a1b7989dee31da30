// Stand-in for the maker's native curl library (com.mingyang.jni.curl): sends JSON POSTs over
// real HTTP (HttpURLConnection) on HttpManager's workers and reports through HttpCallback.
// Each request carries the identity set through CryptographicUtils and the synced JniCurl time.
package com.mingyang.jni.curl;

import com.mingyang.jni.curl.utils.CryptographicUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

public class RequestManager {
    private final HttpManager owner;
    private String certPath;

    RequestManager(HttpManager owner) {
        this.owner = owner;
    }

    /** CA bundle of the native layer; HttpURLConnection uses the JVM's trust store instead. */
    public void setCertPath(String certPath) {
        this.certPath = certPath;
    }

    public void postJson(int timeout, String url, Map<String, String> headers, String cookies, String body,
                         HttpCallback callback) {
        send(0, false, timeout, url, headers, cookies, body, callback);
    }

    /** Body written in blocks of blockSize bytes with progress after each block. */
    public void postJson2(int blockSize, int timeout, String url, Map<String, String> headers, String cookies,
                          String body, HttpCallback callback) {
        send(blockSize, false, timeout, url, headers, cookies, body, callback);
    }

    /** As postJson2, sent with chunked transfer encoding (for large bodies). */
    public void postJson3(int blockSize, int timeout, String url, Map<String, String> headers, String cookies,
                          String body, HttpCallback callback) {
        send(blockSize, true, timeout, url, headers, cookies, body, callback);
    }

    private void send(final int blockSize, final boolean chunked, final int timeout, final String url,
                      final Map<String, String> headers, final String cookies, final String body,
                      final HttpCallback callback) {
        owner.execute(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection conn = null;
                try {
                    byte[] data = (body == null ? "" : body).getBytes(StandardCharsets.UTF_8);
                    conn = (HttpURLConnection) new URL(url).openConnection();
                    int ms = (timeout > 0 ? timeout : 15) * 1000;
                    conn.setConnectTimeout(ms);
                    conn.setReadTimeout(ms);
                    conn.setRequestMethod("POST");
                    conn.setDoOutput(true);
                    conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                    if (headers != null) {
                        for (Map.Entry<String, String> h : headers.entrySet()) {
                            // curl drops a header given an empty value (e.g. "Expect:")
                            if (h.getValue() != null && !h.getValue().isEmpty()) {
                                conn.setRequestProperty(h.getKey(), h.getValue());
                            }
                        }
                    }
                    if (cookies != null && !cookies.isEmpty()) {
                        conn.setRequestProperty("Cookie", cookies);
                    }
                    conn.setRequestProperty("X-App-Id", CryptographicUtils.appId());
                    conn.setRequestProperty("X-Device-Id", CryptographicUtils.deviceId());
                    conn.setRequestProperty("X-User-Id", CryptographicUtils.userId());
                    conn.setRequestProperty("X-Time", String.valueOf(JniCurl.getTime()));
                    if (chunked) {
                        conn.setChunkedStreamingMode(Math.max(blockSize, 1024));
                    } else {
                        conn.setFixedLengthStreamingMode(data.length);
                    }
                    OutputStream out = conn.getOutputStream();
                    int block = blockSize > 0 ? blockSize : Math.max(data.length, 1);
                    for (int off = 0; off < data.length; off += block) {
                        int n = Math.min(block, data.length - off);
                        out.write(data, off, n);
                        if (blockSize > 0) {
                            callback.progress((off + n) / (float) data.length);
                        }
                    }
                    out.close();
                    int code = conn.getResponseCode();
                    if (code != HttpURLConnection.HTTP_OK) {
                        callback.fail(code);
                        return;
                    }
                    InputStream in = conn.getInputStream();
                    ByteArrayOutputStream buf = new ByteArrayOutputStream();
                    byte[] b = new byte[8192];
                    int r;
                    while ((r = in.read(b)) != -1) {
                        buf.write(b, 0, r);
                    }
                    in.close();
                    callback.success(new String(buf.toByteArray(), StandardCharsets.UTF_8));
                } catch (Exception e) {
                    callback.fail(-1);
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
            }
        });
    }
}
