/*
 * A process-wide enum singleton that owns the native HTTP layer's lifecycle and hands out three
 * lazily created RequestManager instances. It also provides a fluent builder for JSON POST
 * requests. Callers run init before using a manager: init tears down HttpManager and initialises
 * it again. Each getter creates its manager on first use and sets a certificate path under the app
 * directory taken from that first Context. RequestBuilder collects the url, header map, cookies
 * and body; one of its three send methods then passes them to the chosen manager and relays fail,
 * progress and success to a ResponseCallback.
 */
package com.my.peiyine.bl.bizinterface;

import android.content.Context;

import com.mingyang.jni.curl.HttpCallback;
import com.mingyang.jni.curl.HttpManager;
import com.mingyang.jni.curl.RequestManager;
import com.mingyang.jni.curl.utils.Misc;

import java.util.HashMap;
import java.util.Map;

public enum BizNetWrapper {
    INSTANCE;

    /**
     * Cached managers. Each is null until its getter first runs; later calls return the same
     * instance.
     */
    RequestManager mShareRequest;
    RequestManager mTTSRequest;
    RequestManager mTestRequest;

    /**
     * The Context matters only on the first call, because the certificate path is set only when
     * the manager is created.
     */
    public RequestManager getShareRequestManager(Context context) {
        if (mShareRequest == null) {
            mShareRequest = HttpManager.INSTANCE.getRequest();
            mShareRequest.setCertPath(Misc.getAppDir(context) + "cacert.pem");
        }
        return mShareRequest;
    }

    public RequestManager getTTSRequestManager(Context context) {
        if (mTTSRequest == null) {
            mTTSRequest = HttpManager.INSTANCE.getRequest();
            mTTSRequest.setCertPath(Misc.getAppDir(context) + "cacert.pem");
        }
        return mTTSRequest;
    }

    public RequestManager getTestRequestManager(Context context) {
        if (mTestRequest == null) {
            mTestRequest = HttpManager.INSTANCE.getRequest();
            mTestRequest.setCertPath(Misc.getAppDir(context) + "cacert.pem");
        }
        return mTestRequest;
    }

    /**
     * Calling Uninit first lets repeated init calls restart the native layer instead of
     * initialising it on top of a live one.
     */
    public void init(Context context) {
        HttpManager.INSTANCE.Uninit();
        HttpManager.INSTANCE.Init(15, context);
    }

    /**
     * Nulls the TTS and share managers so their getters create fresh ones after the next init.
     */
    public void uninit() {
        HttpManager.INSTANCE.Uninit();
        mTTSRequest = null;
        mShareRequest = null;
    }

    /**
     * Carries the same three events as HttpCallback; each send method forwards them one-to-one.
     * fail receives the numeric status code.
     */
    public interface ResponseCallback {
        void fail(int statusCode);

        void progress(float progress);

        void success(String response);
    }

    /**
     * A new builder has an empty URL and no manager. setRequestManager must be called before any
     * send, because the send methods call the manager directly.
     */
    public static class RequestBuilder {
        private RequestManager manager;
        private String cookies;
        private String url = "";
        /**
         * addHeader writes into this map, and every send method passes it to the manager together
         * with the url, cookies and body.
         */
        private Map<String, String> params = new HashMap<>();
        private String body;

        public RequestBuilder() {
            new HashMap<>();
            new HashMap<>();
        }

        public RequestBuilder setCookies(String cookies) {
            this.cookies = cookies;
            return this;
        }

        public RequestBuilder setRequestManager(RequestManager requestManager) {
            manager = requestManager;
            return this;
        }

        public RequestBuilder setUrl(String url) {
            this.url = url;
            return this;
        }

        public RequestBuilder setBody(String body) {
            this.body = body;
            return this;
        }

        /**
         * Sends a single JSON POST through postJson. The anonymous HttpCallback only forwards each
         * event, so the caller's callback must not be null.
         */
        public void send(int timeout, final ResponseCallback callback) {
            manager.postJson(timeout, url, params, cookies, body, new HttpCallback() {
                @Override
                public void fail(int statusCode) {
                    callback.fail(statusCode);
                }

                @Override
                public void progress(float progress) {
                    callback.progress(progress);
                }

                @Override
                public void success(String response) {
                    callback.success(response);
                }
            });
        }

        /**
         * Uses postJson2 with a block size. The Expect entry goes into the builder's own map, so
         * it stays in place for later sends from the same builder.
         */
        public void sendChunked(int blockSize, int timeout, final ResponseCallback callback) {
            // an empty Expect header suppresses the 100-continue handshake
            addHeader("Expect", "");
            manager.postJson2(blockSize, timeout, url, params, cookies, body, new HttpCallback() {
                @Override
                public void fail(int statusCode) {
                    callback.fail(statusCode);
                }

                @Override
                public void progress(float progress) {
                    callback.progress(progress);
                }

                @Override
                public void success(String response) {
                    callback.success(response);
                }
            });
        }

        /**
         * Follows the same flow as sendChunked but goes through postJson3.
         */
        public void sendLarge(int blockSize, int timeout, final ResponseCallback callback) {
            // an empty Expect header suppresses the 100-continue handshake
            addHeader("Expect", "");
            manager.postJson3(blockSize, timeout, url, params, cookies, body, new HttpCallback() {
                @Override
                public void fail(int statusCode) {
                    callback.fail(statusCode);
                }

                @Override
                public void progress(float progress) {
                    callback.progress(progress);
                }

                @Override
                public void success(String response) {
                    callback.success(response);
                }
            });
        }

        /**
         * A repeated key replaces the earlier value. For example, calling sendChunked twice still
         * leaves only one Expect entry.
         */
        public RequestBuilder addHeader(String key, String value) {
            params.put(key, value);
            return this;
        }
    }
}
