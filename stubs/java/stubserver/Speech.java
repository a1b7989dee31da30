// Part of the stand-in for the app's own backend (stubs/server): text to speech with Debian's
// espeak-ng (Mandarin, -v cmn) encoded to MP3 by ffmpeg, the app's pause marks ([2秒]) as
// silence, subtitles (SRT), long-text splitting and frame joining; speech to text with Debian's
// pocketsphinx (pocketsphinx-en-us: US English only).
package stubserver;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Speech {
    /** Longest frame of text synthesised in one request (the app splits longer text, 1012). */
    static final int FRAME_CHARS = 300;
    /** The pause mark the app puts in a text: [2秒], [0.5秒]. */
    private static final Pattern PAUSE = Pattern.compile("\\[(\\d+(?:\\.\\d+)?)秒\\]");

    private Speech() {
    }

    /** Result of one synthesis: the MP3 and its length in milliseconds. */
    static final class Audio {
        final File mp3;
        final long millis;

        Audio(File mp3, long millis) {
            this.mp3 = mp3;
            this.millis = millis;
        }
    }

    /**
     * Speaks text with a voice variant ("cmn", "cmn+f3" ...), pitch 0-99 and the app's speed
     * (0-100, 50 = normal) into dir/name.mp3; each pause mark is that many seconds of silence.
     */
    static Audio synthesize(File dir, String name, String text, String voice, int pitch, int speed)
            throws IOException, InterruptedException {
        File wav = new File(dir, name + ".wav");
        File mp3 = new File(dir, name + ".mp3");
        int wpm = Math.max(80, Math.min(450, Math.round(175 * (0.5f + Math.max(0, Math.min(100, speed)) / 100f))));
        if (!PAUSE.matcher(text).find()) {
            speak(dir, wav, text, voice, wpm, pitch);
        } else {
            // the words around the marks and the marks' silences joined in order (ffmpeg concat)
            List<String> join = new ArrayList<>(Arrays.asList("ffmpeg", "-y", "-loglevel", "error"));
            List<File> parts = new ArrayList<>();
            int inputs = 0;
            for (String piece : text.split("(?=\\[[\\d.]+秒\\])|(?<=秒\\])")) {
                Matcher pause = PAUSE.matcher(piece);
                if (pause.matches()) {
                    join.addAll(Arrays.asList("-f", "lavfi", "-t", pause.group(1), "-i", "anullsrc=r=22050:cl=mono"));
                    inputs++;
                } else if (!piece.trim().isEmpty()) {
                    File part = new File(dir, name + "_" + parts.size() + ".wav");
                    speak(dir, part, piece, voice, wpm, pitch);
                    parts.add(part);
                    join.addAll(Arrays.asList("-i", part.getPath()));
                    inputs++;
                }
            }
            join.addAll(Arrays.asList("-filter_complex", "concat=n=" + inputs + ":v=0:a=1", "-ar", "22050", "-ac", "1",
                    "-c:a", "pcm_s16le", "-bitexact", wav.getPath()));
            run(join.toArray(new String[0]));
            for (File part : parts) {
                part.delete();
            }
        }
        long millis = wavMillis(wav);
        run("ffmpeg", "-y", "-loglevel", "error", "-i", wav.getPath(), "-codec:a", "libmp3lame", "-b:a", "64k", mp3.getPath());
        wav.delete();
        return new Audio(mp3, millis);
    }

    private static void speak(File dir, File wav, String text, String voice, int wpm, int pitch)
            throws IOException, InterruptedException {
        File txt = new File(dir, wav.getName() + ".txt");
        try (Writer w = new OutputStreamWriter(new FileOutputStream(txt), StandardCharsets.UTF_8)) {
            w.write(text);
        }
        run("espeak-ng", "-v", voice, "-s", String.valueOf(wpm), "-p", String.valueOf(pitch),
                "-w", wav.getPath(), "-f", txt.getPath());
        txt.delete();
    }

    /** Joins MP3 files in order into out (ffmpeg concat demuxer, stream copy). */
    static void concat(File dir, List<File> parts, File out) throws IOException, InterruptedException {
        File list = new File(dir, out.getName() + ".list");
        try (Writer w = new OutputStreamWriter(new FileOutputStream(list), StandardCharsets.UTF_8)) {
            for (File f : parts) {
                w.write("file '" + f.getAbsolutePath().replace("'", "'\\''") + "'\n");
            }
        }
        run("ffmpeg", "-y", "-loglevel", "error", "-f", "concat", "-safe", "0", "-i", list.getPath(), "-c", "copy", out.getPath());
        list.delete();
    }

    /** A short MP4: a coloured picture with the speech of the text as its sound. */
    static void video(File dir, String name, String text, String color) throws IOException, InterruptedException {
        Audio a = synthesize(dir, name + "_a", text, "cmn", 50, 50);
        File mp4 = new File(dir, name + ".mp4");
        run("ffmpeg", "-y", "-loglevel", "error", "-f", "lavfi", "-i", "color=c=" + color + ":s=320x240:r=15",
                "-i", a.mp3.getPath(), "-shortest", "-c:v", "libx264", "-pix_fmt", "yuv420p", "-c:a", "aac", mp4.getPath());
        a.mp3.delete();
    }

    /** Sentences: cut after 。！？；!?; and line breaks, keeping the punctuation. */
    static List<String> sentences(String text) {
        List<String> out = new ArrayList<>();
        StringBuilder cur = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c != '\n' && c != '\r') {
                cur.append(c);
            }
            if ("。！？；!?;\n".indexOf(c) >= 0) {
                if (cur.toString().trim().length() > 0) {
                    out.add(cur.toString().trim());
                }
                cur.setLength(0);
            }
        }
        if (cur.toString().trim().length() > 0) {
            out.add(cur.toString().trim());
        }
        return out;
    }

    /** Frames of at most FRAME_CHARS characters made of whole sentences where possible. */
    static List<String> split(String text) {
        List<String> frames = new ArrayList<>();
        StringBuilder cur = new StringBuilder();
        for (String s : sentences(text)) {
            while (s.length() > FRAME_CHARS) {
                if (cur.length() > 0) {
                    frames.add(cur.toString());
                    cur.setLength(0);
                }
                frames.add(s.substring(0, FRAME_CHARS));
                s = s.substring(FRAME_CHARS);
            }
            if (cur.length() + s.length() > FRAME_CHARS) {
                frames.add(cur.toString());
                cur.setLength(0);
            }
            cur.append(s);
        }
        if (cur.length() > 0) {
            frames.add(cur.toString());
        }
        return frames;
    }

    /**
     * SRT of texts spoken one after another, each taking its duration; within a text the time is
     * shared by the sentences in proportion to their length. prefix goes before every cue text.
     */
    static String srt(List<String> texts, List<Long> millis, String prefix) {
        StringBuilder sb = new StringBuilder();
        long start = 0;
        int index = 1;
        for (int t = 0; t < texts.size(); t++) {
            List<String> parts = sentences(texts.get(t));
            int total = 0;
            for (String p : parts) {
                total += p.length();
            }
            long at = start;
            for (String p : parts) {
                long end = at + (total == 0 ? 0 : millis.get(t) * p.length() / total);
                sb.append(index++).append('\n').append(time(at)).append(" --> ").append(time(end)).append('\n')
                        .append(prefix).append(p).append("\n\n");
                at = end;
            }
            start += millis.get(t);
        }
        return sb.toString();
    }

    private static String time(long ms) {
        return String.format(Locale.US, "%02d:%02d:%02d,%03d", ms / 3600000, ms / 60000 % 60, ms / 1000 % 60, ms % 1000);
    }

    /** Length of a PCM WAV file from its header (espeak-ng writes 16-bit mono). */
    static long wavMillis(File wav) throws IOException {
        byte[] h = new byte[44];
        try (InputStream in = new java.io.FileInputStream(wav)) {
            if (in.read(h) < 44) {
                return 0;
            }
        }
        int rate = (h[24] & 0xff) | (h[25] & 0xff) << 8 | (h[26] & 0xff) << 16 | (h[27] & 0xff) << 24;
        int channels = (h[22] & 0xff) | (h[23] & 0xff) << 8;
        int bits = (h[34] & 0xff) | (h[35] & 0xff) << 8;
        long bytesPerSecond = (long) rate * channels * bits / 8;
        return bytesPerSecond == 0 ? 0 : (wav.length() - 44) * 1000 / bytesPerSecond;
    }

    /** The speech of a media file or URL as text, one line an utterance: ffmpeg makes 16 kHz mono PCM for pocketsphinx. */
    static String recognize(String media, File dir) throws IOException, InterruptedException {
        File raw = File.createTempFile("asr", ".raw", dir);
        try {
            run("ffmpeg", "-y", "-loglevel", "error", "-i", media, "-ar", "16000", "-ac", "1", "-f", "s16le", raw.getPath());
            return run("pocketsphinx_continuous", "-infile", raw.getPath(), "-logfn", "/dev/null").trim();
        } finally {
            raw.delete();
        }
    }

    /** Runs the command; returns its output, or throws with it when the command fails. */
    static String run(String... cmd) throws IOException, InterruptedException {
        Process p = new ProcessBuilder(Arrays.asList(cmd)).redirectErrorStream(true).start();
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        InputStream in = p.getInputStream();
        while ((n = in.read(buf)) != -1) {
            log.write(buf, 0, n);
        }
        int rc = p.waitFor();
        if (rc != 0) {
            throw new IOException(cmd[0] + " failed (" + rc + "): " + log.toString("UTF-8").trim());
        }
        return log.toString("UTF-8");
    }
}
