// Stand-in for mobile-ffmpeg's Config (native library, not served): runs Debian's ffmpeg/ffprobe,
// keeps the last command's output, reports progress (time) to the statistics callback, and hands the registered
// font directory and name mapping to ffmpeg through a fonts.conf (FONTCONFIG_FILE), as the library does.
package com.arthenica.mobileffmpeg;

import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Config {
    private static final Pattern TIME = Pattern.compile("time=(\\d+):(\\d+):(\\d+)\\.(\\d+)");
    private static volatile StatisticsCallback statisticsCallback;
    private static volatile String lastCommandOutput = "";
    private static volatile File fontConfiguration;

    public static void enableStatisticsCallback(StatisticsCallback callback) {
        statisticsCallback = callback;
    }

    /**
     * Does nothing in this stub, since no statistics are stored; the library's resetStatistics
     * clears the last statistics it received.
     */
    public static void resetStatistics() {
    }

    public static String getLastCommandOutput() {
        return lastCommandOutput;
    }

    /** Writes a fonts.conf holding the directory and each name's alias; ffmpeg runs with it from now on. */
    public static void setFontDirectory(Context context, String fontDirectoryPath, Map<String, String> fontNameMapping) {
        StringBuilder conf = new StringBuilder("<?xml version=\"1.0\"?>\n<!DOCTYPE fontconfig SYSTEM \"fonts.dtd\">\n<fontconfig>\n");
        conf.append("    <dir>").append(fontDirectoryPath).append("</dir>\n");
        if (fontNameMapping != null) {
            for (Map.Entry<String, String> mapping : fontNameMapping.entrySet()) {
                conf.append("    <match target=\"pattern\"><test qual=\"any\" name=\"family\"><string>").append(mapping.getKey())
                        .append("</string></test><edit name=\"family\" mode=\"assign\" binding=\"same\"><string>")
                        .append(mapping.getValue()).append("</string></edit></match>\n");
            }
        }
        conf.append("</fontconfig>\n");
        File dir = new File(context.getCacheDir(), ".mobileffmpeg");
        File file = new File(dir, "fonts.conf");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(conf.toString().getBytes(StandardCharsets.UTF_8));
            fontConfiguration = file;
        } catch (Exception e) {
            fontConfiguration = null;
        }
    }

    static int run(String program, String command, boolean statistics) {
        List<String> args = new ArrayList<>();
        args.add(program);
        if ("ffmpeg".equals(program)) {
            args.add("-nostdin");
        }
        args.addAll(parseArguments(command));
        StringBuilder output = new StringBuilder();
        try {
            ProcessBuilder builder = new ProcessBuilder(args).redirectErrorStream(true);
            File fonts = fontConfiguration;
            if (fonts != null) {
                builder.environment().put("FONTCONFIG_FILE", fonts.getAbsolutePath());
            }
            Process process = builder.start();
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8));
            String line;
            while ((line = reader.readLine()) != null) {
                output.append(line).append('\n');
                StatisticsCallback callback = statisticsCallback;
                Matcher m = TIME.matcher(line);
                if (statistics && callback != null && m.find()) {
                    int ms = ((Integer.parseInt(m.group(1)) * 60 + Integer.parseInt(m.group(2))) * 60 + Integer.parseInt(m.group(3))) * 1000
                            + Integer.parseInt((m.group(4) + "00").substring(0, 3));
                    callback.apply(new Statistics(ms));
                }
            }
            int rc = process.waitFor();
            lastCommandOutput = output.toString();
            return rc;
        } catch (Exception e) {
            lastCommandOutput = output + String.valueOf(e);
            return 1;
        }
    }

    /** Splits a command line as the library does: on spaces, keeping single- or double-quoted parts whole. */
    static List<String> parseArguments(String command) {
        List<String> args = new ArrayList<>();
        StringBuilder current = new StringBuilder();
        char quote = 0;
        boolean inArgument = false;
        for (char c : command.toCharArray()) {
            if (quote != 0) {
                if (c == quote) {
                    quote = 0;
                } else {
                    current.append(c);
                }
            } else if (c == '"' || c == '\'') {
                quote = c;
                inArgument = true;
            } else if (c == ' ' || c == '\t') {
                if (inArgument) {
                    args.add(current.toString());
                    current.setLength(0);
                    inArgument = false;
                }
            } else {
                current.append(c);
                inArgument = true;
            }
        }
        if (inArgument) {
            args.add(current.toString());
        }
        return args;
    }
}
