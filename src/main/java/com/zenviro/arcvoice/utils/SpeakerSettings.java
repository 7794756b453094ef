/*
 * One process-wide flag, off by default; volatile so a write on one thread is seen on others.
 */
package com.zenviro.arcvoice.utils;

/**
 * Whether calls keep the speaker on; a call ended safely leaves it as that call had it.
 */
public enum SpeakerSettings {
	INSTANCE;

	private volatile boolean speakerOn = false;

	public void setSpeakerOn(boolean on) {
		speakerOn = on;
	}

	public boolean isSpeakerOn() {
		return speakerOn;
	}
}
