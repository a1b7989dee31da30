/*
 * Downloads one URL into dir/name on a new thread per call, without touching DownloadManage's task
 * list or its saved state. The listener is called on that thread: onDownloading for each
 * whole-percent change, then either onDownloadSuccess with the file or onDownloadFailed after the
 * file is deleted.
 */
package com.my.peiyine.base.download;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 单个文件的一次性下载（不进 DownloadManage 的任务列表）。回调在下载线程里。
 */
public class DownloadManager {
    public interface DownloadListener {
        void onDownloadSuccess(File file);

        /** 进度 0..100 */
        void onDownloading(int progress);

        void onDownloadFailed(Exception e);
    }

    private static DownloadManager instance;

    public static synchronized DownloadManager getInstance() {
        if (instance == null) {
            instance = new DownloadManager();
        }
        return instance;
    }

    /**
     * An existing file with the same name is overwritten.
     */
    public void download(final URL url, final String dir, final String name, final DownloadListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection connection = null;
                File file = new File(dir, name);
                try {
                    new File(dir).mkdirs();
                    connection = (HttpURLConnection) url.openConnection();
                    connection.setConnectTimeout(15000);
                    connection.setReadTimeout(30000);
                    int code = connection.getResponseCode();
                    if (code != HttpURLConnection.HTTP_OK) {
                        // Thrown so that a bad status takes the same path as any other failure:
                        // the file is deleted and onDownloadFailed gets the exception.
                        throw new java.io.IOException("HTTP " + code);
                    }
                    long total = connection.getContentLengthLong();
                    long done = 0;
                    int last = -1;
                    try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                        byte[] buffer = new byte[8192];
                        int n;
                        while ((n = in.read(buffer)) > 0) {
                            out.write(buffer, 0, n);
                            done += n;
                            // Integer math on longs: 4096 of 10000 bytes gives 40. With an unknown
                            // length of -1, no progress is reported.
                            if (total > 0 && (int) (done * 100 / total) != last) {
                                last = (int) (done * 100 / total);
                                listener.onDownloading(last);
                            }
                        }
                    }
                    listener.onDownloadSuccess(file);
                } catch (Exception e) {
                    file.delete();
                    listener.onDownloadFailed(e);
                } finally {
                    if (connection != null) connection.disconnect();
                }
            }
        }).start();
    }
}
