/*
 * Plain data holder for one multi-voice row, saved with Gson. Only the audio path is private:
 * isSynthesized treats a missing or zero-length file as not synthesized. clearPathFiles keeps the
 * path only for type-2 sound-effect rows.
 */
package com.my.peiyine.bl.tts;

import com.my.peiyine.cloud.file.FileUtil;

import java.io.File;

/**
 * 多人配音的一行：主播、文字、情绪，以及合成出的音频文件（音效行是选中的音效文件）。按 Gson 保存。
 */
public class VoicePerson {

    public String name;
    public String id;
    public String iconUrl;
    /** 这一行的文字 */
    public String input;
    public String degree;
    public String emotion;
    public String style;
    public String duration;
    /** 0 左侧、1 右侧、2 音效 */
    public int type;
    public int icon;
    public int playType;
    public boolean issvip;
    public boolean isExpand;

    private String path;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    /** 有非空的音频文件 */
    public boolean isSynthesized() {
        // File.length returns 0 for a missing file, so a path whose file was deleted also reports
        // false.
        return path != null && !path.isEmpty() && new File(path).length() > 0;
    }

    /** 文字或主播改了：删掉合成的音频，下次重新合成（音效行的音效文件不删） */
    public void clearPathFiles() {
        // For type 2 both the file and the path are kept, because that path is the chosen
        // sound-effect file, not synthesized audio.
        if (type != 2 && path != null && !path.isEmpty()) {
            FileUtil.delete(path);
        }
        if (type != 2) {
            path = null;
        }
    }
}
