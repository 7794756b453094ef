package com.unity3d.player;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Unity engine's player (not rebuilt): UnitySendMessage prints one line per
 * message and keeps it for whoever plays Unity's part.
 */
public class UnityPlayer {
	private static final List<String> messages = new ArrayList<String>();

	/**
	 * In Unity this reaches a named GameObject's method; here no script ever runs.
	 */
	public static void UnitySendMessage(String object, String method, String message) {
		String line = object + " " + method + " " + message;
		synchronized (messages) {
			messages.add(line);
		}
		System.out.println("UnitySendMessage " + line);
	}

	/**
	 * Hands over the messages kept so far, "object method message" each, and forgets them.
	 */
	public static List<String> takeMessages() {
		synchronized (messages) {
			List<String> taken = new ArrayList<String>(messages);
			messages.clear();
			return taken;
		}
	}
}
