/*
 * Holds static debug settings that other code can change at run time; log passes a message to
 * DebugLogger only while debugEnabled is true.
 */
package com.my.peiyine.cloud.file;

import SharedPrefs.LogUtils.DebugLog.DebugLogger;

/**
 * 调试设置：是否输出调试信息，以及调试文件和日志目录的位置（日志页分享、清除的就是它们）
 */
public class DebugConfig {
    /** 是否输出调试信息 */
    public static boolean debugEnabled = true;
    /** 调试输出文件 */
    public static String samplesDir = StoragePaths.rootPath() + StoragePaths.SEPARATOR + "debug.txt";
    /** 日志目录 */
    public static String logDir = StoragePaths.logDirPath();

    public static void log(String msg) {
        if (debugEnabled) {
            DebugLogger.log(msg);
        }
    }
}
