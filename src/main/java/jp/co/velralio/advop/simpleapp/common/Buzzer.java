package jp.co.velralio.advop.simpleapp.common;

import android.media.AudioManager;
import android.media.ToneGenerator;

/**
 * The panel buzzer: a short click for a key or confirmation (type 0) and a longer alarm for an
 * error or refusal (type 1).<br>
 * The tones play through one ToneGenerator on the system stream; a call only starts a tone and
 * returns, so it is safe from click handlers and from Runnables on any thread.
 */
public class Buzzer {

	/** Key click or confirmation */
	private static final int TYPE_KEY = 0;

	/** Length of the key click [msec] */
	private static final int KEY_DURATION = 50;

	/** Length of the error alarm [msec] */
	private static final int ERROR_DURATION = 400;

	/** Created on first use and shared by every caller. */
	private static ToneGenerator mToneGenerator;

	/**
	 * Sounds the buzzer.
	 *
	 * @param type 0: key click, 1: error alarm
	 */
	public static void onBuzzer(int type) {
		play(type);
	}

	/**
	 * Sounds the key click, for a tap or a close.
	 */
	public static void play() {
		play(TYPE_KEY);
	}

	/**
	 * Sounds the buzzer. A new tone cuts off the one still playing.
	 *
	 * @param type 0: key click, 1: error alarm
	 */
	public static synchronized void play(int type) {
		if (mToneGenerator == null) {
			mToneGenerator = new ToneGenerator(AudioManager.STREAM_SYSTEM, ToneGenerator.MAX_VOLUME);
		}
		if (type == TYPE_KEY) {
			mToneGenerator.startTone(ToneGenerator.TONE_PROP_BEEP, KEY_DURATION);
		} else {
			mToneGenerator.startTone(ToneGenerator.TONE_SUP_ERROR, ERROR_DURATION);
		}
	}
}
