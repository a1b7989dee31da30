// Stand-in for the maker's native curl library (com.mingyang.jni.curl, JNI .so not available):
// result callback of one request.
package com.mingyang.jni.curl;

public interface HttpCallback {
    /** Transport failure: the HTTP status, or -1 when no reply came (connect error, timeout). */
    void fail(int code);

    void progress(float progress);

    void success(String response);
}
