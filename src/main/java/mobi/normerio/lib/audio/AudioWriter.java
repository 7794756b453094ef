/*
 * Converts sample arrays to bytes and writes them to a stream, reusing one byte buffer between
 * calls.
 */
package mobi.normerio.lib.audio;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes PCM frames as 16-bit little-endian samples.
 */
public final class AudioWriter {
	private byte[] bytes = new byte[0];

	public void write(short[] pcm, OutputStream out) throws IOException {
		// Reallocated only when the frame size changes, so frames of one size share a buffer.
		if (bytes.length != pcm.length * 2) {
			bytes = new byte[pcm.length * 2];
		}
		for (int i = 0; i < pcm.length; i++) {
			// Low byte first: 0x1234 writes 0x34 and then 0x12.
			bytes[2 * i] = (byte) pcm[i];
			bytes[2 * i + 1] = (byte) (pcm[i] >> 8);
		}
		out.write(bytes);
	}
}
