package com.my.peiyine.bl.exportshare;

/**
 * Shared downloader: fetches a URL into a file (synthesized audio and subtitles, extracted
 * videos) and reports through BaseShareExportVoiceDataManage.ExportCallback on the main thread.
 */
public class ExportShareManager extends BaseShareExportVoiceDataManage {

    private static ExportShareManager instance;

    public static synchronized ExportShareManager getInstance() {
        if (instance == null) {
            instance = new ExportShareManager();
        }
        return instance;
    }

    public void downloadVideo(String url, String dir, String name, ExportCallback callback) {
        downloadFile(url, dir, name, callback);
    }

    public void downloadAndShare(String url, String dir, String name, ExportCallback callback) {
        downloadFile(url, dir, name, callback);
    }
}
