/*
 * Asks the system media scanner to index one file path, with no MIME type and no completion
 * callback.
 */
package SharedPrefs.Keeper.MessageUtils;

import android.content.Context;
import android.media.MediaScannerConnection;

/**
 * 让系统媒体库收录新写入的文件
 */
public class MediaScanner {
    public static void scanFile(Context context, String path) {
        MediaScannerConnection.scanFile(context, new String[]{path}, null, null);
    }
}
