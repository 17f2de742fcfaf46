/*
 * Reads the two boolean preferences, both true by default, into fields when built and on
 * updatePrefs; playBeepSoundAndVibrate acts on these cached values, not on live preferences. The
 * ToneGenerator is made lazily and lives until close, after which no beep plays until updatePrefs
 * makes a new one.
 */
package com.google.zxing;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Vibrator;
import android.preference.PreferenceManager;

/**
 * Beeps and vibrates after a successful scan, each as its preference in R.xml.preferences says.
 */
public final class BeepManager {

    public static final String KEY_PLAY_BEEP = "preferences_play_beep";
    public static final String KEY_VIBRATE = "preferences_vibrate";

    /**
     * startTone takes an int duration in ms while Vibrator.vibrate takes a long, hence the two
     * types.
     */
    private static final int BEEP_DURATION_MS = 150;
    private static final long VIBRATE_DURATION_MS = 200L;

    private final Activity activity;
    private ToneGenerator toneGenerator;
    private boolean playBeep;
    private boolean vibrate;

    public BeepManager(Activity activity) {
        this.activity = activity;
        updatePrefs();
    }

    /**
     * All three methods are synchronized, so close can't release the generator between the null
     * check and startTone.
     */
    public synchronized void updatePrefs() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        playBeep = prefs.getBoolean(KEY_PLAY_BEEP, true);
        vibrate = prefs.getBoolean(KEY_VIBRATE, true);
        // Turning the beep off does not release an existing generator; it is just skipped while
        // playBeep is false.
        if (playBeep && toneGenerator == null) {
            toneGenerator = new ToneGenerator(AudioManager.STREAM_MUSIC, ToneGenerator.MAX_VOLUME);
        }
    }

    public synchronized void playBeepSoundAndVibrate() {
        if (playBeep && toneGenerator != null) {
            // startTone returns at once; the tone plays for 150 ms on STREAM_MUSIC, so its
            // loudness follows the media volume.
            toneGenerator.startTone(ToneGenerator.TONE_PROP_BEEP, BEEP_DURATION_MS);
        }
        if (vibrate) {
            // Vibrating needs the VIBRATE permission.
            Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
            vibrator.vibrate(VIBRATE_DURATION_MS);
        }
    }

    public synchronized void close() {
        if (toneGenerator != null) {
            toneGenerator.release();
            toneGenerator = null;
        }
    }
}
