/*
 * Records 160-sample mono frames at 8000 Hz from the microphone, encodes each full frame with
 * IlbcCodec into 38 bytes, and plays received 38-byte frames after decoding them and scaling them
 * by a gain. initRecorder must run before readFrame, and startPlayer before decodeFrame, because
 * each of those uses the object the other creates. readFrame and decodeFrame lock on the instance
 * and reuse fixed arrays, so a returned frame is overwritten by the next read. The level, the gain
 * and the dB history are static, so every instance shares them.
 */
package mobi.normerio.lib.audio;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;
import android.os.Process;

public final class GsmAudioCodec 
	{
	private static final String TAG = "TiKLCodec" ;
	
	private AudioRecord recorder ;
	private int recorderBufferSize ;
	private int frameCount ;

	private AudioTrack player ;
	private int playerBufferSize ;
	private int writeCount ;
	
	// Audio format
	private int frequency = 8000 ;
	private int channelConfig = AudioFormat.CHANNEL_CONFIGURATION_MONO ; 
	
	private short[] micFrame = new short[160] ;
	private short[] decodeFrame  = new short[160] ;
	private byte[] encodedFrame = new byte[38] ;
	private AudioChunk frame = new AudioChunk() ;
	
    
    /**
     * Maps a value linearly from the range a1..a2 onto b1..b2, for example 60 in 50..70 maps to
     * (60-50)/20 = 0.5 in 0..1.
     */
    private double mapRange(double value, double a1, double a2, double b1, double b2)
    {
        return (value - a1) / (a2 - a1) * (b2 - b1) + b1;
    }
    
    private static double level = 0;
    private static double gain = 1;
    /**
     * minDb and maxDb are adaptive bounds that computeLevel widens to fit the averaged dB and then
     * creeps minDb upward.
     */
    private static double minDb = 50;
    private static double maxDb = 70;
    /**
     * This is a ring of the last five frame levels in dB, and bpos marks the slot written most
     * recently.
     */
    private static double dbHistory[] = new double[5];
    private static int bpos = 0;
    
    
    /**
     * Turns a frame into a 0..1 level: the RMS of the samples, then 20·log10 of it, averaged over
     * five frames and mapped between minDb and maxDb. An empty frame gives NaN and an all-zero
     * frame gives -Infinity, and both return 0 without touching the history.
     */
    private double computeLevel(short[] samples)
    {
        final int len = samples.length;
        double sqr = 0;
        for (int index = 0; index < len; index++)
        {
            final short v = samples[index];
            sqr += v * v;
        }
        double rms = Math.sqrt(sqr / samples.length);

        if (Double.isNaN(rms) || Double.isInfinite(rms))
        {
            return 0;
        }

        double rmsDb = 20.0 * Math.log10(rms);

        if (Double.isNaN(rmsDb) || Double.isInfinite(rmsDb))
        {
            return 0;
        }

        // The position advances before the write. Slots not yet filled stay at 0 and pull the
        // average down: one 60 dB frame with four empty slots averages 12.
        bpos = (1 + bpos) % 5;
        dbHistory[bpos] = rmsDb;

        double rmsAvg = 0;

        for (int i = 0; i < dbHistory.length; ++i)
            rmsAvg += dbHistory[i];
        
        rmsAvg /= dbHistory.length;
        
        // readFrame increments frameCount before it calls here, so the bounds start adapting on
        // the 11th frame. Then minDb rises by 0.15 per frame, clamped to 20..50: an average of 40
        // gives a minDb of 40.15.
        if (frameCount > 10)
        {
            if (rmsAvg < minDb) minDb = rmsAvg;
            if (rmsAvg > maxDb) maxDb = rmsAvg;
            minDb = Math.max(20, Math.min(50, minDb + 0.15));
        }

        double scaled = mapRange(rmsAvg, minDb, maxDb, 0.0, 1.0);
        if (scaled > 1.0d) 
        	scaled = 1.0d;
        if (scaled < 0.0d)
        	scaled = 0.0d ;
        return scaled;
    }

    /**
     * The gain is static, so it affects decodeFrame on every instance.
     */
    public static void setGain(double g)
    {
        gain = g;
    }

    public static double getLevel()
    {
        return level;
    }

    /**
     * Always scales the first 160 samples; products beyond the 16-bit range are clipped.
     */
    void applyGain(short[] samples, float gain)
    {
        // For example, a gain of 2 on a sample of 20000 gives 40000, which is clipped to 32767.
        for (int i = 0; i < 160 ; i++)
        {
            samples[i] = (short) Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, samples[i] * gain));
        }
    }

	/**
	 * Raises the calling thread to audio priority, sizes the buffer at 20 times the platform
	 * minimum and starts capturing at once. Resetting frameCount makes computeLevel wait another
	 * 10 frames before it adapts its bounds.
	 */
	public void initRecorder() {
		Process.setThreadPriority(Process.THREAD_PRIORITY_AUDIO) ;
		int minSize = AudioRecord.getMinBufferSize(frequency, AudioFormat.CHANNEL_IN_MONO, channelConfig) ;
		recorderBufferSize = minSize * 20 ;
		recorder = new AudioRecord(MediaRecorder.AudioSource.MIC,frequency,AudioFormat.CHANNEL_IN_MONO,channelConfig, recorderBufferSize) ;
		recorder.startRecording() ;
		frameCount =  0 ;
	}
	
	/**
	 * Each call sits in its own try so that a failed stop still reaches release. Without a
	 * recorder, both calls throw and both exceptions are swallowed.
	 */
	public void stopRecorder() {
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
	
	/**
	 * The release in finally runs even when stop throws.
	 */
	public void stopPlayer() {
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
	
	/**
	 * The buffer is fixed at 8000 bytes and playback starts at once, so later writes stream
	 * straight out.
	 */
	public void startPlayer()  {				
		Process.setThreadPriority(Process.THREAD_PRIORITY_AUDIO) ;
		AudioTrack.getMinBufferSize(frequency,AudioFormat.CHANNEL_OUT_MONO,channelConfig) ;
		playerBufferSize = 8000 ;
		player = new AudioTrack(AudioManager.STREAM_MUSIC,frequency,AudioFormat.CHANNEL_OUT_MONO,channelConfig,playerBufferSize,AudioTrack.MODE_STREAM) ;
		player.play() ;
	}	
			
	/**
	 * Reads up to 160 samples. On a short read it returns the chunk unchanged, holding the
	 * previous frame's arrays, or whatever the chunk started with on the first call.
	 */
	public AudioChunk readFrame() {
		synchronized(this) {
			int len = recorder.read(micFrame, 0, 160) ;
			frameCount++ ;

			if (len < 160) {
				// not enough data to encode
				return frame ;
			}
			frame.micFrame = micFrame ;
			// calculate the Level
			level = computeLevel(micFrame);
			IlbcCodec.encodeFrame(micFrame, 0, encodedFrame, 160);
			frame.encodedFrame = encodedFrame ;
			return frame ;
		}
	}
	
	/**
	 * Accepts only 38-byte frames and decodes into the shared 160-sample buffer. Any exception,
	 * including one from a missing player, drops that frame.
	 */
	public  void decodeFrame(byte[]  encodedFrame) {
		synchronized(this) {
			short[] decodedSamples = decodeFrame ;

			if (encodedFrame.length != 38) {
				// frames of the wrong length are dropped
				return ;
			}
			try {
				IlbcCodec.decodeFrame(encodedFrame, decodedSamples, 38) ;
				applyGain(decodedSamples,(float) gain);
				writeCount++ ;
				player.write(decodedSamples, 0, decodedSamples.length) ;
			} catch(Exception ex) {
				// the frame is skipped
			}
		}
	}
	
}
