/*
 * Writes a 44-byte WAV header built from the PCM file's size and the given format, then copies the
 * PCM bytes after it in 8 KB blocks. Returns false on any IOException.
 */
package mediakit.core.util.audio;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * 裸 PCM 加上 WAV 文件头另存为 WAV。
 */
public class PcmWavConverter {

	public static boolean convertPcmToWav(String pcmPath, String wavPath, int sampleRate, int channels, int bitsPerSample) {
		try {
			FileInputStream in = new FileInputStream(pcmPath);
			OutputStream out = new FileOutputStream(wavPath);
			try {
				long dataLength = in.getChannel().size();
				// Example: 44100 Hz, 2 channels and 16 bits give 44100*2*16/8 = 176400 bytes per
				// second.
				int byteRate = sampleRate * channels * bitsPerSample / 8;
				out.write(header(dataLength, sampleRate, channels, byteRate, bitsPerSample));
				byte[] buffer = new byte[8192];
				int read;
				while ((read = in.read(buffer)) != -1) {
					out.write(buffer, 0, read);
				}
			} finally {
				in.close();
				out.close();
			}
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	private static byte[] header(long dataLength, int sampleRate, int channels, int byteRate, int bitsPerSample) {
		// The RIFF size counts everything after its own 8 bytes: the remaining 36 header bytes
		// plus the data.
		long riffLength = dataLength + 36;
		byte[] h = new byte[44];
		h[0] = 'R'; h[1] = 'I'; h[2] = 'F'; h[3] = 'F';
		putInt(h, 4, riffLength);
		h[8] = 'W'; h[9] = 'A'; h[10] = 'V'; h[11] = 'E';
		h[12] = 'f'; h[13] = 'm'; h[14] = 't'; h[15] = ' ';
		putInt(h, 16, 16);
		h[20] = 1; // PCM
		h[22] = (byte) channels;
		putInt(h, 24, sampleRate);
		putInt(h, 28, byteRate);
		// Block align is the bytes per sample frame: 2*16/8 = 4 for 16-bit stereo.
		h[32] = (byte) (channels * bitsPerSample / 8);
		h[34] = (byte) bitsPerSample;
		h[36] = 'd'; h[37] = 'a'; h[38] = 't'; h[39] = 'a';
		putInt(h, 40, dataLength);
		return h;
	}

	/**
	 * Little-endian, lowest byte first, as WAV requires; only the low 32 bits of value are
	 * written.
	 */
	private static void putInt(byte[] b, int offset, long value) {
		b[offset] = (byte) (value & 0xff);
		b[offset + 1] = (byte) ((value >> 8) & 0xff);
		b[offset + 2] = (byte) ((value >> 16) & 0xff);
		b[offset + 3] = (byte) ((value >> 24) & 0xff);
	}
}
