package com.igexin.sdk;

import android.content.Context;

/**
 * Stand-in for the Getui push SDK (an outside service): initialize only notes the app that asked;
 * no push arrives.
 */
public class PushManager {
	private static final PushManager instance = new PushManager();
	private Context context;

	public static PushManager getInstance() {
		return instance;
	}

	/**
	 * The userServiceClass argument is ignored here, while the real Getui SDK starts that service
	 * class to receive pushes.
	 */
	public void initialize(Context context, Class<?> userServiceClass) {
		this.context = context.getApplicationContext();
	}
}
