/*
 * Entry point of the voice SDK, held as one eagerly built instance. register must run first: it
 * stores the user and folder in AppContextHolder, the handlers in EventDispatcher, and configures
 * the proxy link before ServerProxyManager is touched. Recording and playback go straight to the
 * library's static recorder and player. Uploads build a NetMessage and run MediaSender on
 * BackgroundExecutor, and results return through EventDispatcher.
 */
package com.zenviro.arcvoice;

import android.app.Activity;

import com.zenviro.arcvoice.client.AppContextHolder;
import com.zenviro.arcvoice.client.EventDispatcher;

import java.io.File;
import java.util.Random;
import java.util.concurrent.atomic.AtomicInteger;

import mobi.normerio.lib.audio.AudioVolumeManager;
import mobi.normerio.lib.im.AudioPlayer;
import mobi.normerio.lib.im.FileDownloader;
import mobi.normerio.lib.im.MediaSender;
import mobi.normerio.lib.im.OutgoingMedia;
import mobi.normerio.lib.im.PendingMessage;
import mobi.normerio.lib.net.NetMessage;
import mobi.normerio.lib.net.ProxyConnection;
import mobi.normerio.lib.serverproxy.ServerProxyManager;
import mobi.normerio.lib.system.BackgroundExecutor;

/**
 * The voice SDK: registers the user with the voice service, records and plays voice messages,
 * and uploads and downloads them.
 */
public final class ArcVoice {
	/**
	 * Built eagerly during class initialization, so getInstance returns the same object on every
	 * thread without locking.
	 */
	private static final ArcVoice instance = new ArcVoice();
	/**
	 * Voice messages are of type 10.
	 */
	private static final int VOICE_MESSAGE = 10;
	/**
	 * Starts at a random value below 2^30, so ids differ between runs and leave ample room before
	 * int overflow.
	 */
	private final AtomicInteger messageIds = new AtomicInteger(new Random().nextInt(1 << 30));

	public static ArcVoice getInstance() {
		return instance;
	}

	/**
	 * Hears how recordings and playbacks go.
	 */
	public interface AudioRecorderHandler {
		void onAudioRecordingStartSuccess(String path);

		void onAudioRecordingFailed(String path, ArcError error);

		void onAudioPlaybackFinished(String path, boolean didFinish);

		void onAudioPlaybackFailed(String path, ArcError error);
	}

	/**
	 * Records voice messages (the encoded .tmf and the plain PCM beside it) and plays them.
	 */
	public final class AudioRecorder {
		private final AudioRecorderHandler handler;

		/**
		 * Private, so instances come only from getAudioRecorder; each wraps one handler.
		 */
		private AudioRecorder(AudioRecorderHandler handler) {
			this.handler = handler;
		}

		public void startRecordingAudio(String arcPath, String pcmPath) {
			// The library recorder is called statically, so two AudioRecorder objects drive the
			// same recording.
			mobi.normerio.lib.im.AudioRecorder.startRecording(arcPath, pcmPath, handler);
		}

		public void stopRecordingAudio() {
			mobi.normerio.lib.im.AudioRecorder.stopRecording();
		}

		public void startPlayingAudioRecording(String path) {
			// The same handler passed at creation serves both recording and playback.
			AudioPlayer.play(path, handler);
		}

		public void stopPlayingAudioRecording() {
			AudioPlayer.stop();
		}
	}

	/**
	 * Registers userId with the region's voice service: onRegister once the service takes it,
	 * onError when the link fails. Voice messages received go to audioDirectory.
	 */
	public void register(Activity activity, String appId, String credentials, ArcRegion region, String userId,
			ArcVoiceEventHandler eventHandler, String audioDirectory, ArcMessagingEventHandler messagingHandler) {
		// The application context is stored rather than the activity, so the SDK does not hold the
		// activity after it closes.
		AppContextHolder.INSTANCE.init(activity.getApplicationContext(), userId, audioDirectory);
		// Handlers are set before the link is configured, so events raised while connecting are
		// not dropped.
		EventDispatcher.INSTANCE.setHandlers(eventHandler, messagingHandler);
		AudioVolumeManager.getInstance().init(activity.getApplicationContext());
		// Host and port are read from the region's property now; a later change to it needs
		// another register.
		ProxyConnection.getInstance().configure(region.getHost(), region.getPort(), appId, credentials, userId);
		// The manager's first use starts the worker that keeps the link.
		ServerProxyManager.INSTANCE.logState();
	}

	public AudioRecorder getAudioRecorder(AudioRecorderHandler handler) {
		return new AudioRecorder(handler);
	}

	/**
	 * Uploads a recorded voice message and sends it: onAudioFileUploadSuccess once the service
	 * confirms delivery, onAudioFileUploadFailure when the upload fails.
	 */
	public void uploadArcAudioFile(final String path) {
		final PendingMessage pending = new PendingMessage(true);
		NetMessage message = pending.message;
		// incrementAndGet keeps ids unique within the process even when uploads start on several
		// threads.
		message.setMsgId(messageIds.incrementAndGet());
		message.setType(VOICE_MESSAGE);
		// Only the file name is sent as the media name; the directory stays local.
		message.setMediaName(new File(path).getName());
		// Sender is the user id wrapped as a CN phone by AppContextHolder.
		message.setSender(AppContextHolder.INSTANCE.getLocalPhone());
		message.setSenderName(AppContextHolder.INSTANCE.getUserId());
		// The duration estimate is computed on the caller's thread, before the upload is queued.
		message.setLength(mobi.normerio.lib.im.AudioRecorder.estimateDurationSeconds(new File(path)));
		// Kept so the delivery callback can report the local path back to the app.
		pending.destinationPath = path;
		final OutgoingMedia media = new OutgoingMedia(pending);
		BackgroundExecutor.execute(new Runnable() {
			public void run() {
				// MediaSender runs inline on the background thread, so the URL check below sees
				// its outcome.
				new MediaSender(media).run();
				// No URL after sending means the upload failed; success is not reported here but
				// later, when the delivery receipt reaches EventDispatcher.onMessageDelivered.
				if (pending.message.getUrl() == null) {
					EventDispatcher.INSTANCE.onUploadFailed(path, ArcError.UPLOAD_FAILURE);
				}
			}
		});
	}

	/**
	 * Downloads a voice message to path: onAudioFileDownloadSuccess or
	 * onAudioFileDownloadFailure.
	 */
	public void downloadArcAudioFile(String url, String path) {
		// Returns at once; the transfer runs on the background executor.
		BackgroundExecutor.execute(new FileDownloader(url, path));
	}
}
