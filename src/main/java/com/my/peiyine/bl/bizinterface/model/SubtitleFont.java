/*
 * Immutable description of a subtitle font that is bundled as a raw resource.
 */
package com.my.peiyine.bl.bizinterface.model;

/**
 * 字幕字体：raw 资源里的 ttf 文件、字体名和显示名
 */
public class SubtitleFont {
    private int ttfRawId;
    private String fontName;
    private String fontTitle;

    /**
     * The raw id points to the ttf file; fontName and fontTitle are kept as given, and none of the
     * three can change later.
     */
    public SubtitleFont(int ttfRawId, String fontName, String fontTitle) {
        this.ttfRawId = ttfRawId;
        this.fontName = fontName;
        this.fontTitle = fontTitle;
    }

    public int getTtfRawId() {
        return ttfRawId;
    }

    public String getFontName() {
        return fontName;
    }

    public String getFontTitle() {
        return fontTitle;
    }
}
