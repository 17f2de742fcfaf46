package com.daldaren.ihcode.ui.main;

import android.os.Handler;
import android.os.Looper;

import com.google.zxing.camera.CameraManager;

import java.util.concurrent.CountDownLatch;

/**
 * The decode thread: its own Looper runs a HiDecodeHandler until that handler gets R.id.quit.
 */
public class HiDecodeThread extends Thread {

    private final CameraManager cameraManager;
    private final CountDownLatch handlerInitLatch = new CountDownLatch(1);
    private Handler handler;

    HiDecodeThread(CameraManager cameraManager) {
        this.cameraManager = cameraManager;
    }

    /**
     * Waits until the thread has made its handler.
     */
    Handler getHandler() {
        try {
            handlerInitLatch.await();
        } catch (InterruptedException ie) {
            // continue
        }
        return handler;
    }

    @Override
    public void run() {
        Looper.prepare();
        handler = new HiDecodeHandler(cameraManager);
        handlerInitLatch.countDown();
        Looper.loop();
    }
}
