/*
 * Broadcast receiver for media-button events. Static helpers register and unregister its component
 * with the AudioManager. The received key event is read but not acted on.
 */
package mobi.normerio.lib.audio;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;

import com.zenviro.arcvoice.client.AppContextHolder;

public class HeadsetControlReceiver extends BroadcastReceiver {
	
	/**
	 * Built when the class loads from the context in AppContextHolder, so that context must be set
	 * before any method here is first used.
	 */
	private static ComponentName receiverComponent = new ComponentName(AppContextHolder.INSTANCE.context.getPackageName(),
			HeadsetControlReceiver.class.getName());
	
	private static HeadsetControlReceiver instance = new HeadsetControlReceiver();
	
	@Override
	public void onReceive(Context context, Intent intent) {
		// the key event is read but not acted upon
		intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
	}
	
	public static void registerMediaButtons(AudioManager audioManager) {
		audioManager.registerMediaButtonEventReceiver(receiverComponent);
	}
	
	public static void unregisterMediaButtons(AudioManager audioManager) {
		audioManager.unregisterMediaButtonEventReceiver(receiverComponent);
	}

}
