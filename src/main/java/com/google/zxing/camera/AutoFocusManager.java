/*
 * Starts autofocus as soon as it is built, and each onAutoFocus callback schedules the next
 * focusOnce on the main looper 2 s later, forming a loop that only stop breaks. The focusing flag
 * is static, so isFocusing reports whichever instance last changed it.
 */
package com.google.zxing.camera;

import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/**
 * Keeps the camera focusing while it previews: a new autofocus starts a while after each one ends.
 */
public final class AutoFocusManager implements Camera.AutoFocusCallback {

    private static final String TAG = AutoFocusManager.class.getSimpleName();
    private static final long INTERVAL_MS = 2000L;

    /**
     * Static and volatile, so isFocusing can be read from any thread without an instance.
     */
    private static volatile boolean focusing;

    private final Camera camera;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable next = new Runnable() {
        @Override
        public void run() {
            focusOnce();
        }
    };
    private boolean active = true;

    AutoFocusManager(Camera camera) {
        this.camera = camera;
        focusOnce();
    }

    public static boolean isFocusing() {
        return focusing;
    }

    /**
     * Starts one autofocus now, in place of any that is running or waiting.
     */
    synchronized void focusOnce() {
        if (!active) {
            return;
        }
        // Dropping a pending run keeps a second autofocus from firing while this one is running.
        handler.removeCallbacks(next);
        try {
            // Cancelling first lets a manual focus restart one already running. If either call
            // throws, focusing keeps its old value and no callback arrives, so the loop stops
            // until focusOnce is called again.
            camera.cancelAutoFocus();
            camera.autoFocus(this);
            focusing = true;
        } catch (RuntimeException re) {
            Log.w(TAG, "Unexpected exception while focusing", re);
        }
    }

    @Override
    public synchronized void onAutoFocus(boolean success, Camera theCamera) {
        focusing = false;
        // Checking active keeps a callback that arrives after stop from restarting the loop.
        if (active) {
            handler.postDelayed(next, INTERVAL_MS);
        }
    }

    synchronized void stop() {
        active = false;
        handler.removeCallbacks(next);
        // The camera is only cancelled when a focus is in flight.
        if (focusing) {
            camera.cancelAutoFocus();
            focusing = false;
        }
    }
}
