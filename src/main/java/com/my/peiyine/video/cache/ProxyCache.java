/*
 * getProxyUrl returns a local path on a cache hit and the original URL otherwise, and on a miss it
 * queues a background download. Downloads run one at a time on a single thread. The loading set is
 * shared with that thread under its own lock, so a URL is queued only once until its download
 * ends. A finished download is written to a .tmp file, renamed into place, and then the cache is
 * trimmed.
 */
package com.my.peiyine.video.cache;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Video cache: a video played once is saved in the app cache (video-cache/), and later plays use
 * the saved file. The first play streams from the network while the file is fetched in the
 * background. The cache keeps at most MAX_SIZE bytes, dropping the oldest files first.
 */
public class ProxyCache {
    private static final long MAX_SIZE = 256L * 1024 * 1024;
    /**
     * One instance per process, created lazily from the application context.
     */
    private static ProxyCache proxy;

    private final File cacheDir;
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Set<String> loading = new HashSet<>();

    private ProxyCache(Context context) {
        cacheDir = new File(context.getCacheDir(), "video-cache");
        cacheDir.mkdirs();
    }

    /**
     * Synchronized so that two first callers cannot create two instances.
     */
    public static synchronized ProxyCache getProxy(Context context) {
        if (proxy == null) {
            proxy = new ProxyCache(context.getApplicationContext());
        }
        return proxy;
    }

    /**
     * @return the cached file's path when the video is saved already, else the url itself
     */
    public String getProxyUrl(String url) {
        // Null and non-http strings, such as local paths, are returned unchanged and never cached.
        if (url == null || !url.startsWith("http")) {
            return url;
        }
        // The file name is the URL's hash in hex plus the URL's length, so two URLs share a file
        // only if both values match.
        File file = new File(cacheDir, Integer.toHexString(url.hashCode()) + "_" + url.length() + ".video");
        if (file.exists()) {
            // Touching the file on each hit makes trim() treat recently played videos as the
            // newest.
            file.setLastModified(System.currentTimeMillis());
            return file.getAbsolutePath();
        }
        synchronized (loading) {
            // add() returns false when the URL is already queued or downloading, so it is not
            // queued again.
            if (loading.add(url)) {
                executor.execute(() -> download(url, file));
            }
        }
        // On a miss this play streams from the network, and a later call gets the file once it is
        // saved.
        return url;
    }

    private void download(String url, File file) {
        // Writing to a side file means a half-written download never carries the .video name that
        // getProxyUrl looks for.
        File tmp = new File(file.getPath() + ".tmp");
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            // Any status from 200 to 299 is accepted; other codes save nothing.
            if (connection.getResponseCode() / 100 == 2) {
                try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(tmp)) {
                    byte[] buffer = new byte[8192];
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                    }
                }
                // Trimming runs only after a new file is actually in place.
                if (tmp.renameTo(file)) {
                    trim();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // After a successful rename this finds nothing; otherwise it removes the partial file.
            tmp.delete();
            if (connection != null) {
                connection.disconnect();
            }
            // Removed on every outcome, so a failed URL can be queued again on its next request.
            synchronized (loading) {
                loading.remove(url);
            }
        }
    }

    private void trim() {
        // Only finished .video files are counted; .tmp files are not listed.
        File[] files = cacheDir.listFiles((dir, name) -> name.endsWith(".video"));
        if (files == null) {
            return;
        }
        // Files are sorted newest first and their sizes are summed in that order. The file that
        // pushes the total past MAX_SIZE is deleted, and so is every file after it, because the
        // total still counts deleted files. For example, 200, 60 and 10 MB give totals of 200, 260
        // and 270, so both the 60 MB and the 10 MB files go.
        Arrays.sort(files, (a, b) -> Long.compare(b.lastModified(), a.lastModified()));
        long total = 0;
        for (File f : files) {
            total += f.length();
            if (total > MAX_SIZE) {
                f.delete();
            }
        }
    }
}
