package com.daldaren.ihcode.data;

import android.os.Handler;
import android.os.Looper;

import com.squareup.otto.Bus;

/**
 * The app's one event bus. Subscribers are called on the main thread, whatever thread posts.
 */
public class EventPosterHelper {

    private static final EventPosterHelper INSTANCE = new EventPosterHelper();

    private final Bus mBus = new Bus();

    public static EventPosterHelper getInstance() {
        return INSTANCE;
    }

    public Bus getBus() {
        return mBus;
    }

    /**
     * Posts at once on the main thread, and from any other thread through the main looper.
     */
    public void postEventSafely(final Object event) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            mBus.post(event);
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    mBus.post(event);
                }
            });
        }
    }
}
