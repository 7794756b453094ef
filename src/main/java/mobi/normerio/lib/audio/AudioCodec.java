/*
 * Base for codecs with two layers: public call methods forward to overridable hooks that default
 * to doing nothing. A subclass changes behaviour by overriding either layer.
 */
package mobi.normerio.lib.audio;

/**
 * A call's audio: the microphone encoded into frames to send, and the frames heard played. A call
 * uses start, stop, the read and play methods and setSpeakerMode; each codec overrides the ones
 * it does, and the rest hand on to startCodec, stopCodec, readFrame, writeIlbcFrame,
 * writeOpusFrame and decodeIncoming.
 */
public abstract class AudioCodec {

	public void start() {
		startCodec();
	}

	public void stop() {
		stopCodec();
	}

	/**
	 * Whether this codec sends Opus frames; otherwise a call sends iLBC.
	 */
	public boolean isOpusSupported() {
		// false unless a subclass overrides isSupported.
		return isSupported();
	}

	/**
	 * Reads the next iLBC frame of the microphone into buffer; gives its length, 0 for none.
	 */
	public int readIlbcFrame(byte[] buffer) {
		// The base readFrame returns 0, so a codec that overrides nothing yields no frames.
		return readFrame(buffer);
	}

	public int readOpusFrame(byte[] buffer) {
		// Goes to readUnsupported, which returns 0, so Opus frames come only from a subclass
		// overriding one of the two.
		return readUnsupported(buffer);
	}

	public void playIlbcFrame(byte[] frame, int seqNo) {
		writeIlbcFrame(frame, seqNo);
	}

	public void playOpusFrame(byte[] frame, int length, int seqNo) {
		writeOpusFrame(frame, length, seqNo);
	}

	public abstract void setSpeakerMode(boolean speakerMode);

	public void startCodec() {
	}

	public void stopCodec() {
	}

	public boolean isSupported() {
		return false;
	}

	public boolean supportsEcho() {
		return false;
	}

	public int readFrame(byte[] encoded) {
		return 0;
	}

	/**
	 * A read of a kind this codec does not make: nothing.
	 */
	public int readUnsupported(byte[] audio) {
		return 0;
	}

	public void writeIlbcFrame(byte[] frame, int seqNo) {
		// The sequence number is passed on as decodeIncoming's timestamp argument.
		decodeIncoming(frame, seqNo);
	}

	/**
	 * Opus frames are dropped unless a subclass overrides this.
	 */
	public void writeOpusFrame(byte[] frame, int length, int seqNo) {
	}

	public void decodeIncoming(byte[] data, int timestamp) {
	}

	public void logEvent(byte[] audioInfo, int offset, int length) {
	}
}
