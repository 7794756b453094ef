/*
 * Encodes the frame once at construction and always returns the same array, so callers must not
 * change it.
 */
package mobi.normerio.lib.audio;

/**
 * Gives the iLBC frame of 20 ms of silence, sent in place of a muted microphone.
 */
public final class SilenceGenerator {
	private final byte[] frame = new byte[38];

	public SilenceGenerator() {
		// 160 zero samples are encoded into the 38-byte frame.
		IlbcCodec.encodeFrame(new short[160], 0, frame, 160);
	}

	public byte[] getSilenceFrame() {
		return frame;
	}
}
