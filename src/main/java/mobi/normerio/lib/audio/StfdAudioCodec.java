/*
 * Audio codec backed by the native engine. startCodec creates the NativeAudio object and sets
 * latency, open mode, Opus bitrate and speaker mode in that order. The frame read and write
 * methods then pass iLBC or Opus data straight to the engine, and stopCodec closes it. The speaker
 * is forced on whenever SdkHelpers.isSpeakerOn() reports true.
 */
package mobi.normerio.lib.audio;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.os.Build;

import mobi.normerio.lib.system.SdkHelpers;

public final class StfdAudioCodec extends
		AudioCodec {

	private final static String TAG = "STFDCodec";

	private volatile int playState;
	private volatile boolean running;

	private volatile boolean speakerOn;

	/**
	 * Created only in startCodec, so startCodec has to run before any frame, speaker or stop call.
	 */
	private NativeAudio nativeAudio;

	private IlbcCodec ilbc;
	private EchoCancel echoCancel;


	/** Number of frames read from the native audio library. */
	private int readCount;

	/* Audio format */
	private int frequency;
	private int channelConfig;
	private int audioFormat;

	/**
	 * The 8000 Hz mono 16-bit format is used only for the minimum-buffer queries in startCodec.
	 */
	public StfdAudioCodec() {
		ilbc = new IlbcCodec();
		echoCancel = new EchoCancel();
		playState = 0;
		speakerOn = false;
		frequency = 8000;
		channelConfig = AudioFormat.CHANNEL_CONFIGURATION_MONO;
		audioFormat = AudioFormat.ENCODING_PCM_16BIT;
		running = false;
	}

    /**
     * ARMv5 and ARMv6 open with all modes 0 at a fixed 8000 Hz. Other processors use mode 1 with
     * the sampleRate returned by SdkHelpers.outputSampleRate().
     */
    private void initNativeAudio() {
        String os = System.getProperty("os.arch");
        if (os != null) {
            os = os.toLowerCase();
            //Limit echo cancellation to these processors.
            if(os.contains("armv6") || os.contains("armv5")) {
                nativeAudio.open(0, 0, 0, 8000);
                return;
            }
        }
        int sampleRate = SdkHelpers.outputSampleRate();
        nativeAudio.open(1,1,1,sampleRate);
    }

	@Override
	public void writeIlbcFrame(byte[] encodedIlbcFrame,int seqNo) {
		// Every iLBC frame is passed with a fixed length of 38 bytes, whatever the array length.
		int result = nativeAudio
				.writeIlbcFrameWithSeq(encodedIlbcFrame,(short)38,seqNo);
        if(result == -1) {
            // the ilbc packet could not be played
        }
	}

	@Override
	public void writeOpusFrame(byte[] opusFrame, int len, int seqNo) {
		// The length is narrowed to short, so values above 32767 wrap.
		int result = nativeAudio.writeOpusFrameWithSeq(opusFrame,(short)len,seqNo);
        if(result == -1) {
            new StringBuilder("Error playing opus frame seq:").append(seqNo).append(" Len:").append(len);
        }
	}

	@Override
	public int readIlbcFrame(byte[] micEncodedIlbc) {
		int result = nativeAudio.readIlbcFrame(micEncodedIlbc);
		readCount += 1;
		return result;
	}

	@Override
	public boolean isSupported() {
		return true;
	}

    @Override
	public void startCodec() {
		synchronized (this) {
			int minRecordSize = AudioRecord.getMinBufferSize(frequency,
					channelConfig, audioFormat);
			int minPlaySize = AudioTrack.getMinBufferSize(frequency,
					channelConfig, audioFormat);
            new StringBuilder("Min Record Buffer: ").append(minRecordSize).append(" Min Play Buffer:")
                    .append(minPlaySize);

			// A new native object each time; calling start again without stop replaces the
			// reference without closing the old one.
			nativeAudio = new NativeAudio();
			long startTime = System.currentTimeMillis();

            short latencyDevice = (short)latencyForDevice();

            // The latency offset is set before open.
            nativeAudio.setLatencyOffset(latencyDevice);
			initNativeAudio();
            // The Opus bitrate of 12000 is set after open.
            nativeAudio.setOpusBitrate(12000);
			long endTime = System.currentTimeMillis();
			long lDiff = endTime - startTime;

			// When SdkHelpers.isSpeakerOn() is true the speaker is forced on; setSpeakerMode
			// keeps the same rule.
			if (SdkHelpers.isSpeakerOn()) {
				nativeAudio.setSpeakerMode(true);
			} else {
				nativeAudio.setSpeakerMode(false);
			}

		}
	}


	@Override
	public void stopCodec() {
		synchronized (this) {
			// Passes flag 1 to the native close.
			nativeAudio.close(1);
		}
	}

    /**
     * Picks a latency offset from the device model and output rate. For example, "Nexus 7" at
     * 22050 Hz gives 340, while at 48000 Hz it keeps 50. Any unlisted model gets 230 whatever the
     * rate.
     */
    public short latencyForDevice() {

        short nLatency = 50;
        String deviceModel = Build.MODEL;
        deviceModel = deviceModel.toUpperCase();
        int sampleRate = SdkHelpers.outputSampleRate();
        try {
            // at 44100 or 48000 Hz the known devices keep the default offset
            if(deviceModel.contains("NEXUS 10")) {
                if(sampleRate != 44100 && sampleRate != 48000) {
                    nLatency = 350;
                }
            } else if (deviceModel.contains("NEXUS 7")
                    || deviceModel.contains("NEXUS 5")) {
                if(sampleRate != 44100 && sampleRate != 48000) {
                    nLatency = 340;
                }
            } else if(deviceModel.contains("GALAXY NEXUS")) {
                if(sampleRate != 44100 && sampleRate != 48000) {
                    nLatency = 250;
                }
            } else {
                nLatency = 230;
            }
        }catch(Exception e) {
            new StringBuilder("Exception while getting model...").append(e);
            nLatency = 230;
        }
        new StringBuilder("model: ").append(deviceModel).append(":Latency:").append(nLatency);


        return nLatency;
    }


	@Override
	public int readOpusFrame(byte[] micEncodedOpus) {
		int result = nativeAudio.readOpusFrame(micEncodedOpus);
		readCount += 1;
		return result;
	}

	@Override
	public void setSpeakerMode(boolean speakerMode) {
		synchronized (this) {
			// The global speaker setting overrides the requested mode, so false is ignored while
			// it is on.
			if(SdkHelpers.isSpeakerOn()) {
				nativeAudio.setSpeakerMode(true);
			} else {
				nativeAudio.setSpeakerMode(speakerMode);
			}
		}
	}


}
