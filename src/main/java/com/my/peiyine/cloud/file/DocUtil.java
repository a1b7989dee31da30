package com.my.peiyine.cloud.file;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import SharedPrefs.LogUtils.DebugLog.DebugLogger;

/**
 * 读取 Word 文档的文字。
 * .docx：取 word/document.xml 中每段（w:p）的文字（w:t），一段一行。
 * .doc（Word 97-2003 二进制）：按文档头（FIB，标记 0xA5EC）里的正文起止位置 fcMin、fcMac 取出正文，
 * 正文按 UTF-16 存放（中文文档）或按单字节存放（西文文档），段落以回车分隔；
 * 找不到文档头时从文件中取出连续的可读文字段，一段一行；读不出时返回空串。
 */
public class DocUtil {
    private static final Pattern PARAGRAPH = Pattern.compile("<w:p[ >].*?</w:p>|<w:p/>", Pattern.DOTALL);
    private static final Pattern TEXT = Pattern.compile("<w:t(?: [^>]*)?>([^<]*)</w:t>");
    private static final Pattern WIDE_RUN = Pattern.compile("[\\u4e00-\\u9fa5\\u3000-\\u303f\\uff00-\\uffef\\u0020-\\u007e\\u2018-\\u201d]{4,}");
    private static final Pattern ASCII_RUN = Pattern.compile("[\\u0020-\\u007e]{8,}");

    public static String readDocx(String path) {
        StringBuilder sb = new StringBuilder();
        try (ZipFile zip = new ZipFile(path)) {
            ZipEntry entry = zip.getEntry("word/document.xml");
            if (entry == null) {
                return "";
            }
            String xml;
            try (InputStream in = zip.getInputStream(entry)) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
                xml = new String(out.toByteArray(), StandardCharsets.UTF_8);
            }
            Matcher paragraph = PARAGRAPH.matcher(xml);
            while (paragraph.find()) {
                Matcher text = TEXT.matcher(paragraph.group());
                StringBuilder line = new StringBuilder();
                while (text.find()) {
                    line.append(unescape(text.group(1)));
                }
                if (sb.length() > 0) {
                    sb.append('\n');
                }
                sb.append(line);
            }
        } catch (Exception e) {
            DebugLogger.log("readDocx: " + e);
        }
        return sb.toString();
    }

    public static String readDoc(String path) {
        try {
            byte[] data = Files.readAllBytes(new File(path).toPath());
            for (int fib = 0; fib + 0x20 <= data.length; fib += 512) {
                // The WordDocument stream starts on a sector boundary with wIdent 0xA5EC.
                if ((data[fib] & 0xff) == 0xEC && (data[fib + 1] & 0xff) == 0xA5) {
                    int fcMin = readInt(data, fib + 0x18);
                    int fcMac = readInt(data, fib + 0x1C);
                    if (fcMin > 0 && fcMac > fcMin && fib + fcMac <= data.length) {
                        return decodeText(data, fib + fcMin, fcMac - fcMin);
                    }
                }
            }
            String wide = collect(WIDE_RUN, new String(data, StandardCharsets.UTF_16LE));
            String narrow = collect(ASCII_RUN, new String(data, StandardCharsets.ISO_8859_1));
            return wide.length() >= narrow.length() / 2 ? wide : narrow;
        } catch (Exception e) {
            DebugLogger.log("readDoc: " + e);
            return "";
        }
    }

    /** Single-byte text is nearly all printable ASCII; UTF-16 text has many zero or high bytes. */
    private static String decodeText(byte[] data, int offset, int length) {
        int other = 0;
        for (int i = offset; i < offset + length; i++) {
            if (data[i] == 0 || (data[i] & 0x80) != 0) {
                other++;
            }
        }
        boolean wide = other > length / 5;
        String text = new String(data, offset, wide ? length & ~1 : length, wide ? StandardCharsets.UTF_16LE : StandardCharsets.ISO_8859_1);
        return text.replace('\r', '\n').replaceAll("[\\u0000-\\u0008\\u000b-\\u001f]", "").trim();
    }

    private static int readInt(byte[] data, int offset) {
        return (data[offset] & 0xff) | (data[offset + 1] & 0xff) << 8 | (data[offset + 2] & 0xff) << 16 | (data[offset + 3] & 0xff) << 24;
    }

    private static String collect(Pattern pattern, String content) {
        StringBuilder sb = new StringBuilder();
        Matcher matcher = pattern.matcher(content.replace('\r', '\n'));
        while (matcher.find()) {
            String run = matcher.group().trim();
            if (run.isEmpty()) {
                continue;
            }
            if (sb.length() > 0) {
                sb.append('\n');
            }
            sb.append(run);
        }
        return sb.toString();
    }

    private static String unescape(String s) {
        return s.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&apos;", "'").replace("&amp;", "&");
    }
}
