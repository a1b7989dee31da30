/*
 * Picks encoding or decoding from the source name, creates the destination folder, then calls the
 * matching FfmpgeCMD method with a null third argument.
 */
package com.my.peiyine.cloud.file;

import com.my.peiyine.media.ffmpeg.FfmpgeCMD;

import java.io.File;

/**
 * Converts between the app's work files (.mykj: headerless 16 kHz mono s16le PCM) and audio
 * files. Both calls run ffmpeg synchronously, so the output exists when they return.
 */
public class PcmShareConverter {

    /**
     * A .mykj source is encoded into the format the destination's extension names; any other
     * source is decoded into .mykj PCM.
     */
    public static void convert(String src, String dst) {
        // Only the source suffix decides the direction; the destination name is not checked.
        if (src.endsWith("mykj")) {
            convertToMp3(src, dst);
        } else {
            FileUtil.ensureDir(new File(dst).getParent());
            FfmpgeCMD.convertToPcm(src, dst, null);
        }
    }

    public static void convertToMp3(String mykjPath, String mp3Path) {
        FileUtil.ensureDir(new File(mp3Path).getParent());
        FfmpgeCMD.decodeToMp3(mykjPath, mp3Path, null);
    }
}
