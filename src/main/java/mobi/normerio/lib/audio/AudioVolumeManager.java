/*
 * Keeps one lazily created instance that, once it has a Context, asks the system AudioManager for
 * the current and maximum volume of the music stream. init must run with a non-null context before
 * any read method does anything, because every read returns early while the context is null. The
 * volume values are read but not kept or returned.
 */
package mobi.normerio.lib.audio;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import java.io.InputStream;
import java.util.HashMap;

public final class AudioVolumeManager {

	protected AudioVolumeManager() { }

	private static volatile AudioVolumeManager instance = null;
	private Context context ;
	private void readVolume(int stream) {
		if (this.context == null)
			return ;
		AudioManager mgr = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
		// only the music stream is read, whatever is passed
		mgr.getStreamVolume(AudioManager.STREAM_MUSIC); 
		mgr.getStreamMaxVolume(AudioManager.STREAM_MUSIC) ;
	}	
		
	/**
	 * The first call creates the instance and every later call returns that same object.
	 */
	public static AudioVolumeManager getInstance()
	{
		if (instance == null)
			instance = new AudioVolumeManager() ;
		return instance ;
	}
	
	/**
	 * Only the first call that supplies a non-null context takes effect, and later calls keep the
	 * stored context. That first call also creates a four-stream SoundPool on the music stream and
	 * releases it at once.
	 */
	public void init(Context ctx) {
		if (context == null) {
			this.context = ctx ;
			new SoundPool(4, AudioManager.STREAM_MUSIC, 100).release() ;
			new HashMap<Integer, Integer>() ;
		}
	}
	
	public void releaseLock() {
		synchronized(this) {
			
		}
	}
	

	public void readMusicVolume() {
		readVolume(AudioManager.STREAM_MUSIC) ;
	}
	
	/**
	 * Performs the same music-stream query as readVolume, with the body written inline.
	 */
	public void readCurrentVolume() {
		if (this.context == null)
			return ;
		AudioManager mgr = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
		mgr.getStreamVolume(AudioManager.STREAM_MUSIC); 
		mgr.getStreamMaxVolume(AudioManager.STREAM_MUSIC) ;
	}
	
	public InputStream openSound() {
		return null ;
	}
	
	public void readStreamTypeA() {
		readVolume(22) ;
	}
	
	public void readStreamTypeB() {
		readVolume(23) ;
	}
	
	public void readStreamTypeC() {
		readVolume(24) ;
	}
}
