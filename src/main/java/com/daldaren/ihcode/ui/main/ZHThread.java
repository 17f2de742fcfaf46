package com.daldaren.ihcode.ui.main;

import com.google.zxing.camera.AutoFocusManager;

/**
 * Reports each change of AutoFocusManager.isFocusing() to the callback until interrupted. The
 * initial state is taken as focusing (true).
 */
public class ZHThread extends Thread {

    public interface Callback {
        void changeFocusState(boolean state);
    }

    private boolean lastState = true;
    private Callback callback;

    public ZHThread(Callback callback) { this.callback = callback; }

    @Override
    public void run() {
        while (!isInterrupted()) {
            // Fires only on a change, and calls the callback on this thread, not the UI thread.
            if (lastState != AutoFocusManager.isFocusing()) {
                lastState = AutoFocusManager.isFocusing();
                callback.changeFocusState(lastState);
            }
        }
    }
}
