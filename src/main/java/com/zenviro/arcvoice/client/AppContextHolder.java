/*
 * Singleton state set by ArcVoice.register and read by the messaging code; its session and failure
 * methods turn library callbacks into EventDispatcher events.
 */
package com.zenviro.arcvoice.client;

import android.content.Context;

import com.zenviro.arcvoice.ArcError;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mobi.normerio.lib.phone.CountryPhone;
import mobi.tikl.wire.control.messages.ControlInfo;

/**
 * What the SDK knows of the app: its context, the registered user (as this phone) and the folder
 * for voice messages; and where call and connection news goes.
 */
public enum AppContextHolder {
	INSTANCE;

	/**
	 * Public and volatile, so library code reads it directly; null until init runs.
	 */
	public volatile Context context;
	private volatile String userId;
	private volatile String audioDirectory;

	/**
	 * May be called again; later values replace earlier ones.
	 */
	public void init(Context context, String userId, String audioDirectory) {
		this.context = context;
		this.userId = userId;
		this.audioDirectory = audioDirectory;
	}

	public String getUserId() {
		return userId;
	}

	public String getAudioDirectory() {
		return audioDirectory;
	}

	/**
	 * This phone: the user id in the service's region.
	 */
	public CountryPhone getLocalPhone() {
		// A new CountryPhone is built on every call; before init its number is null.
		return new CountryPhone("CN", userId);
	}

	public void handleConnectionFailure() {
		// Reported through the general onError callback with CONNECTION_FAILURE.
		EventDispatcher.INSTANCE.onError(ArcError.CONNECTION_FAILURE);
	}

	public void onSessionStarted() {
		EventDispatcher.INSTANCE.onCallConnected();
	}

	public void onSessionEnded() {
		EventDispatcher.INSTANCE.onCallDisconnected();
	}

	/**
	 * Packs the sessions and control figures under the keys named in ArcVoiceEventHandler;
	 * controlInfo must not be null.
	 */
	public void updateSessions(List sessions, ControlInfo controlInfo) {
		Map<String, Object> status = new HashMap<String, Object>();
		status.put("sessions", sessions);
		status.put("listeners", controlInfo.getListeners());
		status.put("listenerCount", controlInfo.getListenerCount());
		EventDispatcher.INSTANCE.onCallStatusUpdate(status);
	}
}
