/*
 * Computes how long raw mono PCM audio plays from its byte count.
 */
package app.core.file;

/**
 * 音频文件的计算
 */
public class AudioTools {

    public static class StorageManager {
        /**
         * 单声道 PCM 数据的时长（毫秒）：字节数 / (位深/8 × 采样率)
         */
        public static double pcmDuration(long bytes, int bitsPerSample, int sampleRate) {
            if (bitsPerSample <= 0 || sampleRate <= 0) {
                return 0;
            }
            // 32000 bytes of 16-bit audio at 16000 Hz gives 32000 × 1000 / (2 × 16000) = 1000 ms;
            // a non-positive depth or rate gives 0.
            return bytes * 1000.0 / (bitsPerSample / 8.0 * sampleRate);
        }
    }
}
