/*
 * Session callbacks that EventDispatcher forwards: registration, errors, call connect, status
 * changes and disconnect.
 */
package com.zenviro.arcvoice;

import java.util.Map;

/**
 * Hears the SDK's registration, its calls and its errors.
 */
public interface ArcVoiceEventHandler {
	void onRegister();

	void onError(ArcError error);

	void onCallConnected();

	/**
	 * status holds "sessions" (who speaks), "listeners" and "listenerCount".
	 */
	void onCallStatusUpdate(Map status);

	void onCallDisconnected();
}
