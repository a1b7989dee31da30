/*
 * Runs on the UI thread and continues the share by asking the manager to check coins and export
 * path as the album type, passing on the original callback.
 */
package com.my.peiyine.bl.exportshare;

import com.my.peiyine.cloud.config.ExportConstants;

class ShareUiRunnable implements Runnable {
    final ShareExportCallback shareCallback;

    ShareUiRunnable(ShareExportCallback shareCallback) {
        this.shareCallback = shareCallback;
    }

    @Override
    public void run() {
        shareCallback.manager.checkCoinsAndExport(shareCallback.callback, shareCallback.path, ExportConstants.ALBUM_TYPE);
    }
}
