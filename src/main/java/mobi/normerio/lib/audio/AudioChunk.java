/*
 * Plain holder pairing one microphone frame with its encoded bytes; its fields are public and
 * unchecked.
 */
package mobi.normerio.lib.audio;

/**
 * One recorded frame: the microphone's 160 samples and their 38-byte encoding.
 */
public final class AudioChunk {
	public short[] micFrame;
	public byte[] encodedFrame;
}
