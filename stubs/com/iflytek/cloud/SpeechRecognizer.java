package com.iflytek.cloud;

import android.content.Context;

/**
 * Stand-in for the iFlytek speech recognizer (an outside cloud service no package here can do).
 * It takes the PCM it is written and, when listening stops, ends recognition with no text: it
 * makes none up in place of speech. Stopping with no audio written ends with error 10118 (no
 * speech).
 */
public class SpeechRecognizer {
	private RecognizerListener listener;
	private long bytes;

	private SpeechRecognizer() {
	}

	public static SpeechRecognizer createRecognizer(Context context) {
		return new SpeechRecognizer();
	}

	public void startListening(RecognizerListener listener) {
		this.listener = listener;
		bytes = 0;
	}

	/**
	 * Takes 16-bit 8 kHz mono PCM; gives 0 when taken.
	 */
	public int writeAudio(byte[] data, int offset, int length) {
		// Only the length is kept; the audio is dropped rather than sent to the cloud service for
		// recognition.
		bytes += length;
		return 0;
	}

	public void stopListening() {
		RecognizerListener ending = listener;
		listener = null;
		if (ending == null) {
			return;
		}
		if (bytes == 0) {
			ending.onError(10118);
		} else {
			ending.onResult("", true);
		}
	}
}
