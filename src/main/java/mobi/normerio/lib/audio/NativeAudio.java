/*
 * JNI bindings to the native audio engine for PCM and iLBC/Opus frame input and output, echo
 * metrics, latency and bitrate. Only setSpeakerMode is written in Java.
 */
package mobi.normerio.lib.audio;

public class NativeAudio {


	static {
		// Loaded at class initialisation; if the library is missing, the first use of this class
		// fails with UnsatisfiedLinkError.
		System.loadLibrary("talkraytwo");
	}

	public native int open(int micMode, int speakerMode,
			int speakerBufferSize,int sampleRate);

	public native int read(short[] data, int length);

	public native int readIlbcFrame(byte[] ilbcData);
		
	public native int readOpusFrame(byte[] opusData);

	public native int writeIlbcFrameWithSeq(byte[] ilbcData,short len, int seqNo);
	
	public native int writeOpusFrameWithSeq(byte[] opusData,short len, int seqNo);

	public native int write(short[] data, int length);

	public native int close(int flags);

	public native int getEchoMetric(int altMetric);

	public native int getEchoStatus(int altEchoStatus);

	public native int setLatencyOffset(short latencyOffset);
	
	public native int setMobileConfig(short mobileConfig,
			short comfortNoise, int maxSuppression);

	public native int setOpusBitrate(int rate);
	
	/**
	 * Config 4 is used for the speaker and 1 otherwise, the same values EchoCancel uses. Comfort
	 * noise and maximum suppression are both 0.
	 */
	public void setSpeakerMode(boolean speakerMode) {
        if (speakerMode) {
            setMobileConfig((short)4,(short)0,0);
        } else {
            setMobileConfig((short)1,(short)0,0);
        }
    }

	
}
