package com.iflytek.cloud;

/**
 * Stand-in for the iFlytek speech recognizer's listener (an outside cloud service, not rebuilt).
 */
public interface RecognizerListener {
	/**
	 * Recognised text; the last part has isLast.
	 */
	void onResult(String text, boolean isLast);

	void onError(int code);
}
