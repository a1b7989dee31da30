// Stand-in for mobile-ffmpeg's FFmpeg (native library, not served): runs Debian's ffmpeg with the same arguments.
package com.arthenica.mobileffmpeg;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;

public class FFmpeg {
    private static final ExecutorService executor = Executors.newCachedThreadPool();
    private static final AtomicLong executionIds = new AtomicLong(3000);

    /** Runs the command and blocks until it ends; returns ffmpeg's exit code. */
    public static int execute(String command) {
        return Config.run("ffmpeg", command, true);
    }

    /** Runs the command on a worker thread; the callback comes on the main thread, as the library's does. */
    public static long executeAsync(final String command, final ExecuteCallback callback) {
        final long executionId = executionIds.incrementAndGet();
        final Handler main = new Handler(Looper.getMainLooper());
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final int rc = execute(command);
                if (callback != null) {
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.apply(executionId, rc);
                        }
                    });
                }
            }
        });
        return executionId;
    }
}
