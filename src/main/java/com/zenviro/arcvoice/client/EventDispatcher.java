/*
 * Routes SDK events to the two app handlers stored by setHandlers. Every forwarding method checks
 * its handler for null, so events raised before register are dropped silently, as are those raised
 * after a handler is set to null. Incoming media is only logged, while media errors are logged and
 * also passed to onError.
 */
package com.zenviro.arcvoice.client;

import android.util.Log;

import com.zenviro.arcvoice.ArcError;
import com.zenviro.arcvoice.ArcMessagingEventHandler;
import com.zenviro.arcvoice.ArcVoiceEventHandler;

import java.util.Map;

import mobi.normerio.lib.im.PendingMessage;

/**
 * Hands the SDK's events to the handlers given to register. Events before register are dropped.
 */
public enum EventDispatcher {
	INSTANCE;

	private static final String TAG = "ArcVoice";
	/**
	 * Volatile so handlers set on the caller's thread are seen by the library threads that raise
	 * events.
	 */
	private volatile ArcVoiceEventHandler eventHandler;
	private volatile ArcMessagingEventHandler messagingHandler;

	public void setHandlers(ArcVoiceEventHandler eventHandler, ArcMessagingEventHandler messagingHandler) {
		this.eventHandler = eventHandler;
		this.messagingHandler = messagingHandler;
	}

	public void onRegister() {
		if (eventHandler != null) {
			eventHandler.onRegister();
		}
	}

	public void onError(ArcError error) {
		if (eventHandler != null) {
			eventHandler.onError(error);
		}
	}

	public void onCallConnected() {
		if (eventHandler != null) {
			eventHandler.onCallConnected();
		}
	}

	public void onCallStatusUpdate(Map status) {
		if (eventHandler != null) {
			eventHandler.onCallStatusUpdate(status);
		}
	}

	public void onCallDisconnected() {
		if (eventHandler != null) {
			eventHandler.onCallDisconnected();
		}
	}

	/**
	 * A sent message's receipt came: its upload is done.
	 */
	public void onMessageDelivered(PendingMessage holder) {
		if (messagingHandler != null) {
			// The URL comes from the message the library filled while sending; the path is the one
			// ArcVoice stored as destinationPath.
			messagingHandler.onAudioFileUploadSuccess(holder.message.getUrl(), holder.destinationPath);
		}
	}

	/**
	 * Raised by ArcVoice when sending left no URL.
	 */
	public void onUploadFailed(String path, ArcError error) {
		if (messagingHandler != null) {
			messagingHandler.onAudioFileUploadFailure(path, error);
		}
	}

	public void onDownloadFinished(String url, String path) {
		if (messagingHandler != null) {
			messagingHandler.onAudioFileDownloadSuccess(url, path);
		}
	}

	public void onDownloadFailed(String url, String path, ArcError error, Exception e) {
		if (messagingHandler != null) {
			messagingHandler.onAudioFileDownloadFailure(url, path, error, e);
		}
	}

	/**
	 * An incoming message's media is on this phone.
	 */
	public void onMediaReceived(PendingMessage pending, String path) {
		// Only logged; the app gets no callback for received media.
		Log.i(TAG, "message " + pending.message.getMsgId() + " from " + pending.message.getSender() + " saved to " + path);
	}

	public void onMediaError(ArcError error, Exception e) {
		Log.w(TAG, "media of an incoming message: " + error, e);
		// Also sent to the app's onError, since there is no separate media-failure callback for
		// incoming messages.
		onError(error);
	}
}
