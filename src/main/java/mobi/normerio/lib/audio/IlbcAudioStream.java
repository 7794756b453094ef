/*
 * Runs a full-duplex iLBC voice stream in which each readFrame call drives both directions. Every
 * call reads one microphone frame, writes one frame to the AudioTrack, passes an earlier written
 * frame to the echo canceller as the far-end reference, and encodes the echo-cancelled frame into
 * 38 bytes. decodeIncoming fills a 1000-slot ring of decoded frames that is counted by
 * queuedFrames. Playback takes from this ring only once more than 15 frames are queued, and plays
 * silence otherwise. start must come before readFrame, and resetPlayback, run on start and on
 * speaker changes, rewinds all ring indices.
 */
package mobi.normerio.lib.audio;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;

import java.util.concurrent.atomic.AtomicInteger;

import mobi.normerio.lib.phone.DeviceCheck;

public final class IlbcAudioStream extends AudioCodec 
{
	private static final String TAG = "STFDCodec" ;

	
	/**
	 * This is one slot of the decode ring. decodeIncoming sets isNew and playback clears it, so
	 * each decoded frame is played at most once.
	 */
	final class DecodeBuffer
	{
		boolean isNew;
		short samples[] ;
		private DecodeBuffer()
		{
			isNew = false ;
			samples = new short[160];
		}
	}
	
	
	/**
	 * Holds a reference to a frame already written to the player, not a copy of it.
	 */
	final class FrameBuffer
	{
		short[] samples ;

		private FrameBuffer() { }
	}

	/**
	 * Java zero-fills the array, so this frame is silence, played whenever no decoded frame is
	 * ready.
	 */
	private short[] silenceFrame = new short[160] ;
	private short[] referenceFrame = new short[160] ;
	private IlbcCodec codec ;
	private EchoCancel echoCanceller ;

	// Audio Recorder	
	private AudioRecord recorder ;
	private int recorderBufferSize ;
	private int recorderMinBuffer ;

	// Audio Player
	private AudioTrack player ;
	private int playerBufferSize ;
	
	// Audio format
	private int frequency = 8000 ;
	private int  audioEncoding = AudioFormat.ENCODING_PCM_16BIT ;
	private int channelConfig = AudioFormat.CHANNEL_CONFIGURATION_MONO ; 
	
	/**
	 * At most 75 slots are in use at once, because decodeIncoming drops frames beyond that, so the
	 * decode pointer never catches up with unplayed slots.
	 */
	private DecodeBuffer[] decodeBuffers = new DecodeBuffer[1000] ;
	private FrameBuffer[] incomingBuffers = new FrameBuffer[500] ;
	private short[] micFrame  ;
	private byte[] encodedOut ;
	private short[] echoOut  ;
	private volatile boolean playing ;
	/**
	 * Counts frames that are decoded but not yet played: decodeIncoming increments it and
	 * readEncodedFrame decrements it.
	 */
	private final AtomicInteger queuedFrames = new AtomicInteger() ;
	
	private int readIndex; // our circular buffer read position
	private int writeIndex; // out circular buffer write position
	private int playIndex ;
	private int decodeIndex ;
	private int writeCount ;

	private volatile boolean jitterReady ; // set to true when we have queued up a minimum amount before playback
	private int frameCount ; // stats while recording
	private long startLatency ;
	private short renderDelay ;
	
	/**
	 * resetPlayback puts writeIndex 5 slots ahead of readIndex, and each call advances both by
	 * one. The echo reference therefore lags the frame just written by five frames (100 ms): the
	 * first call stores slot 5 and hands slot 0, silence, to the canceller.
	 */
	private void enqueueIncoming(short[] pcmData) {
		if (writeIndex >= 500) // need to wrap the write pointer ourself
			writeIndex = 0 ;
		incomingBuffers[writeIndex].samples = pcmData ;
		writeIndex++ ;	
		if (readIndex >= 500) // need to wrap the read pointer ourself
			readIndex = 0 ;
		short[] frame = incomingBuffers[readIndex].samples;
		readIndex++ ;
		echoCanceller.setIncomingAudio(frame) ;
	}
	
	/**
	 * Only frames the player accepted (res > 0) become echo reference, but writeCount counts every
	 * attempt.
	 */
	private void writePlayback(short[] pcmData) {
		writeCount++ ;
		int res = player.write(pcmData, 0, pcmData.length) ;
		if (res <= 0) {
			return ;
		}
		enqueueIncoming(pcmData) ;
	}
	
	/**
	 * Picks the canceller's open arguments from device checks. When os.arch is null, the last
	 * branch opens with (0, 0, 1).
	 */
	private void openEchoCanceller() {
		String cpuName = System.getProperty("os.arch");
		if (DeviceCheck.isKindle()) {
			echoCanceller.open(0, 0, 1);
		} else if (DeviceCheck.isJellyBeanOrLater()) {
			echoCanceller.open(1, 0, 1);
		} else {
			
			if (cpuName != null) {
				cpuName = cpuName.toLowerCase() ;
				if (cpuName.contains("armv6") || cpuName.contains("armv5")) {
					// older CPUs run without automatic gain control
					echoCanceller.open(0, 0, 0);
					return ;
				}
			}
			echoCanceller.open(0, 0, 1);									
		}
	}
	
	/**
	 * The 1600 extra bytes hold 800 more 16-bit samples, five 160-sample frames. Capture does not
	 * start until the first readEncodedFrame.
	 */
	private void initRecorder() {		
		int minSize = AudioRecord.getMinBufferSize(frequency, audioEncoding, channelConfig) ;
		recorderBufferSize = minSize + 1600 ;
		recorder = new AudioRecord(MediaRecorder.AudioSource.MIC,frequency,audioEncoding,channelConfig, recorderBufferSize) ;
		recorderMinBuffer = minSize ;
		frameCount =  0 ;
	}	
	
	/**
	 * The first call starts recording and measures in startLatency the time up to the end of the
	 * first read. A short read returns encodedOut unchanged. The method returns null when not
	 * playing or when echo cancellation yields nothing.
	 */
	private byte[] readEncodedFrame() {
		int len ;
		if (frameCount == 0) {
			startLatency = System.currentTimeMillis() ;
			recorder.startRecording() ;
			len = recorder.read(micFrame, 0, 160) ;
			startLatency = System.currentTimeMillis() - startLatency ;
		} else {
			len = recorder.read(micFrame, 0, 160) ;			
		}
		frameCount++ ;

		if (len < 160) {
			// not enough data to encode
			return encodedOut ;
		}
		// Once the queue is empty, playback waits until more than 15 frames are queued again,
		// which rebuilds the jitter margin.
		if (queuedFrames.get() == 0) {
			jitterReady = false ;
		}
		if (playing) {
			// Right after a reset, 10 silent frames (200 ms) are written ahead of any real audio.
			// writePlayback then raises writeCount, so this happens once per reset.
			if (writeCount == 0) {
				for (int i = 0 ; i < 10 ; ++i) {
					writePlayback(silenceFrame) ;
				}
			}
			short[] pcmData = silenceFrame ;
			if (jitterReady) {
				if (playIndex >= 1000) {
					// need to wrap the play pointer ourself
					playIndex = 0 ;
				}
				DecodeBuffer buf = decodeBuffers[playIndex] ;
				// without a new decoded frame silence is played
				if (buf.isNew) {
					pcmData = buf.samples  ;
					playIndex++ ;
					buf.isNew = false ;				
					queuedFrames.decrementAndGet() ;							
				}
			}
			writePlayback(pcmData) ;
			// The encoder gets the canceller's output, echoOut, not the raw microphone frame.
			if (cancelEcho()) {
				codec.encodeFrame(echoOut, 0, encodedOut, 160);
				return encodedOut ;
			}
		}
		return null ;
	}
	
	private void stopRecorder() {
		try {
			recorder.stop() ;
		} catch (Exception ex) {
			// ignored, the recorder is released below
		}
		try {
			recorder.release() ;
			recorder = null ;
		} catch (Exception ex) {
			// ignored
		}
	}	
	
	private void stopPlayer() {
		// Clearing the flag first makes decodeIncoming and readEncodedFrame stop using the player.
		playing = false ;
		if (player == null) {
			return;
		}
		try {
			player.stop() ;
		} catch (Exception ex) {
			// ignored, the player is released below
		} finally {
			player.release() ;
			player = null ;
		}		
	}
	
	private void startPlayer()  {				
		writeCount = 0 ;
		playing = false ;
		int minSize = AudioTrack.getMinBufferSize(frequency, audioEncoding, channelConfig) ;
		// At least 3200 bytes, which is 1600 samples or 200 ms at 8000 Hz.
		playerBufferSize = Math.max(3200, minSize) ;
		player = new AudioTrack(AudioManager.STREAM_MUSIC,frequency,audioEncoding,channelConfig,playerBufferSize,AudioTrack.MODE_STREAM) ;
		resetPlayback() ;
	}	
	
	/**
	 * Holds the instance lock for the whole reset, including the 750 ms sleep. If playing, it
	 * pauses, flushes and stops the track, then rewinds every ring index and restarts the track.
	 */
	private void resetPlayback() {
		synchronized (this) {
			if (player == null)
			{
				return ;
			}
			if (playing) {
				playing = false ;
				try {
					player.pause() ;
					player.flush() ;
					player.stop() ;							
				} catch (Exception ex) {
					// ignored
				}
			}
			try {
				// wait on the recorder and player threads
				Thread.sleep(750) ;
			} catch (InterruptedException ie) {
				ie.printStackTrace() ;
			}
			readIndex = 0 ;
			int expectedBuffers = 10 ;
			playIndex = 0 ;
			decodeIndex = 0 ;
			queuedFrames.set(0) ;
			writeCount = 0 ;
			writeIndex = expectedBuffers / 2 ;
			// update render delay
			short jbMillis = (short)(writeIndex * (160 * 1000 / 8000)) ; // jitterbuffer calculated in millis
			if (DeviceCheck.isKindle()) 
				renderDelay = (short)(180 + jbMillis + 130) ;
			else
				renderDelay = (short)(jbMillis + 130) ;
			// Clears isNew on every decode slot so that frames decoded before the reset are not
			// replayed.
			resetBuffers() ;					
			player.play() ;							
			playing = true ;						
		}
	}	
	
	@Override
	public void setSpeakerMode(boolean useSpeaker) {
		// The lock is reentrant, so resetPlayback can take it again from inside this block.
		synchronized(this) {
			echoCanceller.setSpeakerMode(useSpeaker) ;
			if (playing) {
				resetPlayback() ;
			}
		}
	}
	
	@Override
	public boolean supportsEcho() {
		return false ;
	}
	
	/**
	 * Only a return of 1 leads readEncodedFrame to encode echoOut, and any other value yields no
	 * frame.
	 */
	private boolean cancelEcho() {
		int res = echoCanceller.echoCancelOutgoingAudio(micFrame,echoOut, renderDelay, 0) ;
		if (res == 1) {
			return true ;
		}
		return false ;
	}
	
	@Override
	public int readUnsupported(byte[] audio) {
		return 0;
	}
	
	@Override
	public void logEvent(byte[] audioInfo, int offset, int len) {
		// events are not supported by this codec
	}
	
	/**
	 * The first call creates every slot. Incoming slots are set to silence only when created, so
	 * later resets keep their old references.
	 */
	void resetBuffers() {
		for (int i = 0 ; i < 1000 ; ++i) {
			if (decodeBuffers[i] == null) {
				decodeBuffers[i] = new DecodeBuffer() ;
			} else {
				decodeBuffers[i].isNew = false ;
			}
		}
		for (int i = 0 ; i < 500 ; ++i) {
			if (incomingBuffers[i] == null) {
				incomingBuffers[i] = new FrameBuffer() ;
				incomingBuffers[i].samples = silenceFrame ;
			}
		}
		for (int i = 0 ; i < referenceFrame.length ; ++i) {
			referenceFrame[i] = Short.MAX_VALUE ;
		}
	}
	
	/**
	 * Drops a frame when not playing or when 75 frames, 1.5 s, are already queued. A decode
	 * exception leaves the slot, the index and the count unchanged. Playback is enabled once 16
	 * frames, 320 ms, are queued.
	 */
	@Override
	public void decodeIncoming(byte[] data, int timestamp) {
		if (!playing) {
			return ;
		}
		if (queuedFrames.get() >= 75) {
			// drop the frame
			return ;
		}
		if (decodeIndex >= 1000) {
			decodeIndex = 0 ;
		}
		try {
			DecodeBuffer buf = decodeBuffers[decodeIndex] ;
			codec.decodeFrame(data, buf.samples, 38);
			buf.isNew = true ;
			decodeIndex++ ;
			queuedFrames.incrementAndGet() ;
			if (queuedFrames.get() > 15) {
				jitterReady = true ;
			}
		} catch(Exception ex) {
			// the frame is skipped
		}
	}
		
	/**
	 * Allocates the working buffers, codec and canceller. The canceller is not opened until start.
	 */
	public IlbcAudioStream() {
		micFrame = new short[160] ;
		encodedOut = new byte[38] ;	
		echoOut = new short[160] ;
		codec = new IlbcCodec();
		echoCanceller = new EchoCancel() ;
	}

	/**
	 * Copies 38 bytes into encoded, so the caller must supply at least 38 bytes. Returns 0 when
	 * readEncodedFrame returns null.
	 */
	@Override
	public int readFrame(byte[] encoded) {
		int len = 0 ;
		byte[] encFrame = readEncodedFrame() ;
		if (encFrame != null) {
			System.arraycopy(encFrame, 0, encoded, 0, 38) ;
			len = 38 ;			
		}
		return len ;
	}

	/**
	 * The canceller must be open before its speaker mode is set. startPlayer goes through
	 * resetPlayback, so start blocks for about 750 ms.
	 */
	@Override
	public void start() {
		synchronized (this) {
			resetBuffers() ;
			openEchoCanceller() ;
			echoCanceller.setSpeakerMode(false) ;
			initRecorder() ;
			startPlayer() ;
		}
	}
	
	/**
	 * Stops the recorder, then the player, then closes the canceller. frameCount is reset by
	 * initRecorder on the next start.
	 */
	@Override
	public void stop() {
		synchronized(this) {
			stopRecorder();
			stopPlayer();
			echoCanceller.close() ;
		}
	}

}
