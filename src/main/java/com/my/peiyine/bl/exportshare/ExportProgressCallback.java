/*
 * Callback contract reporting export progress as a fraction and the final outcome with file
 * location.
 */
package com.my.peiyine.bl.exportshare;

public interface ExportProgressCallback {
    void onProgress(float progress);
    void onComplete(boolean success, String filePath, String fileName);
}
