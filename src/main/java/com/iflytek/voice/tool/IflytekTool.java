/*
 * Static wrapper around one SpeechRecognizer; setUpIflytek must run before startSpeech or stop.
 * startSpeech clears the shared text, starts listening and streams the file into the recognizer.
 * The listener appends each result and sets SpeechOver on the last result or on an error, so
 * callers poll SpeechOver before they read GetResultString.
 */
package com.iflytek.voice.tool;

import android.util.Log;

import com.brimemex.game.MainActivity;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.SpeechRecognizer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * The game's speech-to-text for voice chat: startSpeech feeds a recording's PCM to the
 * recognizer, stop ends it; SpeechOver tells when the text in GetResultString is complete.
 */
public class IflytekTool {
	private static final String TAG = "Iflytek==>";
	/**
	 * volatile, so a thread that polls it sees the write made by the recognizer callback.
	 */
	public static volatile boolean SpeechOver = true;
	private static final StringBuilder result = new StringBuilder();
	private static SpeechRecognizer recognizer;

	private static final RecognizerListener listener = new RecognizerListener() {
		@Override
		public void onResult(String text, boolean isLast) {
			// result is locked on every use because callbacks and readers may run on different
			// threads.
			synchronized (result) {
				result.append(text);
			}
			if (isLast) {
				SpeechOver = true;
			}
		}

		@Override
		public void onError(int code) {
			Log.d(TAG, "recognition ended with error " + code);
			SpeechOver = true;
		}
	};

	public static void setUpIflytek() {
		recognizer = SpeechRecognizer.createRecognizer(MainActivity.getActivity());
	}

	/**
	 * Starts recognising the recording at pcmPath (16-bit 8 kHz mono).
	 */
	public static void startSpeech(String pcmPath) {
		// Cleared before listening starts, so text from an earlier recording is not mixed in.
		SpeechOver = false;
		synchronized (result) {
			result.setLength(0);
		}
		recognizer.startListening(listener);
		try {
			InputStream in = new FileInputStream(pcmPath);
			try {
				// 3200 bytes is 200 ms of 16-bit 8 kHz mono audio, which runs at 16000 bytes per
				// second.
				byte[] buffer = new byte[3200];
				int n;
				while ((n = in.read(buffer)) > 0) {
					recognizer.writeAudio(buffer, 0, n);
				}
			} finally {
				in.close();
			}
		} catch (IOException e) {
			Log.d(TAG, "cannot read " + pcmPath + ": " + e);
		}
	}

	public static void stop() {
		recognizer.stopListening();
	}

	public static String GetResultString() {
		synchronized (result) {
			return result.toString();
		}
	}
}
