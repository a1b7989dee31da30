/*
 * Returns the absolute path of the shared external storage directory as a plain string.
 */
package SharedPrefs.Keeper.MessageUtils;

import android.os.Environment;

/**
 * 设备存储的根目录（外部存储），应用的目录都在它下面
 */
public class DeviceRoot {
    public static String getRootDir() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }
}
