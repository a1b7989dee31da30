// Stand-in for the maker's native curl library (com.mingyang.jni.curl): owns the worker threads
// that run the requests of every RequestManager.
package com.mingyang.jni.curl;

import android.content.Context;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public enum HttpManager {
    INSTANCE;

    private ExecutorService workers;

    public synchronized void Init(int threads, Context context) {
        if (workers == null) {
            workers = Executors.newFixedThreadPool(Math.max(1, threads));
        }
    }

    public synchronized void Uninit() {
        if (workers != null) {
            workers.shutdown();
            workers = null;
        }
    }

    public RequestManager getRequest() {
        return new RequestManager(this);
    }

    synchronized void execute(Runnable job) {
        if (workers == null) {
            Init(4, null);
        }
        workers.execute(job);
    }
}
