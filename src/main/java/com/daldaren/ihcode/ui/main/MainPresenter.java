/*
 * Drives scanning for MainMvpView. It owns the camera and starts a HiDecodeThread, then asks the
 * camera to send preview frames or a taken picture to that thread's handler. Outcomes return as
 * event-bus events, received between attachView and detachView, and the Subscribe methods turn
 * them into view callbacks or new frame requests. state records the mode and stops failed frames
 * from restarting the preview during picture or image decoding. setViewfinderView must be called
 * before initCamera, and onPause quits the decode thread.
 */
package com.daldaren.ihcode.ui.main;

import android.graphics.Bitmap;
import android.os.Message;
import android.util.Log;
import android.view.SurfaceHolder;

import com.google.zxing.camera.CameraManager;
import com.google.zxing.view.ViewfinderView;
import com.daldaren.ihcode.R;
import com.daldaren.ihcode.data.EventPosterHelper;
import com.daldaren.ihcode.data.model.AutoFocusEvent;
import com.daldaren.ihcode.data.model.DecodeFailedEvent;
import com.daldaren.ihcode.data.model.DecodeHicodeSucceedEvent;
import com.daldaren.ihcode.data.model.DecodeImagesSuccessEvent;
import com.daldaren.ihcode.data.model.DecodeZxingSucceedEvent;
import com.daldaren.ihcode.data.model.HiData;
import com.daldaren.ihcode.data.model.TakePicDecodeFailedEvent;
import com.daldaren.ihcode.data.model.TakePicDecodeSucceedEvent;
import com.daldaren.ihcode.jni.ImageProc;
import com.daldaren.ihcode.ui.base.BasePresenter;
import com.squareup.otto.Subscribe;

import java.io.IOException;

import javax.inject.Inject;

import timber.log.Timber;

public class MainPresenter extends BasePresenter<MainMvpView> implements ZHThread.Callback {

    private static final String TAG = MainPresenter.class.getSimpleName();

    /**
     * SUCCESS is set after the camera opens and turns into PREVIEW when the first frame is
     * requested. TAKE_PIC_DECODE and IMAGES_DECODE mark one-shot decodes, and DONE marks a pause.
     */
    private enum State {
        PREVIEW, SUCCESS, TAKE_PIC_DECODE, IMAGES_DECODE, DONE
    }
    private State state;

    public final CameraManager mCameraManager;
    private HiDecodeThread hiDecodeThread;
    private ZHThread zhThread;
    private ViewfinderView mViewfinderView;
    /**
     * Written through changeFocusState and read when picking the frame message; volatile makes the
     * write visible across threads.
     */
    private volatile boolean isFocusing;

    @Inject
    public MainPresenter(CameraManager cameraManager) {
        mCameraManager = cameraManager;
    }

    @Override
    public void attachView(MainMvpView mvpView) {
        super.attachView(mvpView);
        // Registering lets the Subscribe methods below receive decode events.
        EventPosterHelper.getInstance().getBus().register(this);
    }

    @Override
    public void detachView() {
        super.detachView();
        EventPosterHelper.getInstance().getBus().unregister(this);
        mViewfinderView = null;
    }

    @Override
    public void onPause() {
        super.onPause();

        // DONE is not SUCCESS, so restartPreviewAndDecode does nothing until initCamera sets
        // SUCCESS again.
        state = State.DONE;

        mCameraManager.stopPreview();
        mCameraManager.closeDriver();

        if (hiDecodeThread != null) {
            // Asks the decode thread to quit through its own handler, then waits at most 500 ms so
            // pausing can't stall for long; an interrupt just ends the wait.
            Message quit = Message.obtain(hiDecodeThread.getHandler(), R.id.quit);
            quit.sendToTarget();
            try {
                // Wait at most half a second
                hiDecodeThread.join(500L);
            } catch (InterruptedException e) {
                // continue
            }
        }

        if(zhThread!=null) {
            zhThread.interrupt();
            try {
                zhThread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Init camera
     */
    void initCamera(SurfaceHolder surfaceHolder) {
        if (surfaceHolder == null) {
            throw new IllegalStateException("No SurfaceHolder provided");
        }
        // A second surface callback after the camera is open returns here instead of opening the
        // camera again.
        if (mCameraManager.isOpen()) {
            Log.w(TAG, "initCamera() while already open -- late SurfaceView callback?");
            return;
        }
        try {
            mCameraManager.openDriver(surfaceHolder);
            mCameraManager.startPreview();
            // Needs the view from setViewfinderView; MainActivity.init supplies it before any
            // camera can open.
            mViewfinderView.setCameraManager(mCameraManager);
            // Each successful open starts a new decode thread; onPause stops the previous one.
            hiDecodeThread = new HiDecodeThread(mCameraManager);
            hiDecodeThread.start();

            // Setting SUCCESS is what lets restartPreviewAndDecode request the first frame.
            state = State.SUCCESS;
            // Start the preview and request the first frame to decode
            restartPreviewAndDecode();
        } catch (IOException ioe) {
            // Failures are only logged: no decode thread starts and the preview stays off.
            Log.w(TAG, ioe);

        } catch (RuntimeException e) {
            Log.w(TAG, "Unexpected error initializing camera", e);
        }
    }

    void setViewfinderView(ViewfinderView viewfinderView) {
        mViewfinderView = viewfinderView;
    }

    private void restartPreviewAndDecode() {
        if (state == State.SUCCESS) {
            state = State.PREVIEW;
            // Asks the camera for a single preview frame, delivered to the decode thread as an
            // R.id.decode message; each failure requests the next one.
            mCameraManager.requestPreviewFrame(hiDecodeThread.getHandler(), R.id.decode);
            mViewfinderView.drawViewfinder();
        }
    }

    private void restartPreviewAndDecode2() {
        if(isFocusing) {
            Timber.e(TAG+"_isFocusing()");
            mCameraManager.requestPreviewFrame(hiDecodeThread.getHandler(), R.id.ZHTestFocus);
        }else
            mCameraManager.requestPreviewFrame(hiDecodeThread.getHandler(), R.id.ZHTest);
    }

    /**
     * Take picture and decode
     */
    void takePicAndDecode() {
        // State changes before the picture is requested, so answerDecodeFailed ignores failures
        // from preview frames that are still in flight.
        changeState(State.TAKE_PIC_DECODE);
        mCameraManager.requestTakePicture(hiDecodeThread.getHandler(), R.id.take_pic_and_decode);
    }

    @Subscribe
    public void answerAutoFocusEvent(AutoFocusEvent autoFocusEvent) {
    }

    @Subscribe
    public void answerDecodeZxingSuccess(DecodeZxingSucceedEvent decodeZxingSucceedEvent) {
        // ZXing results are labeled QRCODE; HiCode results below are labeled HICODE.
        getMvpView().handleDecode(decodeZxingSucceedEvent.getRes().getText(), decodeZxingSucceedEvent.getHiData(), "QRCODE");
    }

    @Subscribe
    public void answerDecodeHicodeSuccess(DecodeHicodeSucceedEvent decodeHicodeSucceedEvent) {
        getMvpView().handleDecode(decodeHicodeSucceedEvent.getRes(), decodeHicodeSucceedEvent.getHiData(), "HICODE");
    }

    @Subscribe
    public void answerDecodeFailed(DecodeFailedEvent decodeFailedEvent) {
        // In live preview each failed frame asks for the next one, keeping the scan loop going.
        // During picture or image decoding failures are ignored, so the loop doesn't restart under
        // the dialog.
        if (state == State.TAKE_PIC_DECODE || state == State.IMAGES_DECODE) {
            return;
        }

        changeState(State.PREVIEW);
        mCameraManager.requestPreviewFrame(hiDecodeThread.getHandler(), R.id.decode);
    }

    @Subscribe
    public void answerTakePicDecodeSucceed(TakePicDecodeSucceedEvent takePicDecodeSucceedEvent) {
        getMvpView().handleTakePicDecode(takePicDecodeSucceedEvent.getRes(), takePicDecodeSucceedEvent.getHiData(), "HICODE");
    }

    @Subscribe
    public void answerTakePicDecodeFailed(TakePicDecodeFailedEvent takePicDecodeFailedEvent) {
        // Also receives the failure posted by decodeFromImages, so a failed image decode also
        // returns to preview and requests a new frame.
        getMvpView().handleTakePicFailed();
        changeState(State.PREVIEW);
        mCameraManager.requestPreviewFrame(hiDecodeThread.getHandler(), R.id.decode);
    }

    @Subscribe
    public void answerImagesSuccess(DecodeImagesSuccessEvent decodeImagesSuccessEvent) {
        // Goes through handleTakePicDecode so the activity's progress dialog is closed first.
        getMvpView().handleTakePicDecode(decodeImagesSuccessEvent.getRes(), decodeImagesSuccessEvent.getHiData(), "HICODE");
    }

    /**
     * Change the state
     */
    private synchronized void changeState(State newState) {
        state = newState;
    }

    /**
     * decode from images
     */
    void decodeFromImages(final Bitmap decodeBitmap) {

        changeState(State.IMAGES_DECODE);

        // Reading pixels and running the native decoder happen on a separate thread, off the main
        // thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The chosen image could not be loaded
                if (decodeBitmap == null) {
                    changeState(State.PREVIEW);
                    EventPosterHelper.getInstance().postEventSafely(new TakePicDecodeFailedEvent());
                    return;
                }
                int w = decodeBitmap.getWidth();
                int h = decodeBitmap.getHeight();
                // One packed ARGB int per pixel, row stride w; for example a 1000x800 image needs
                // 800000 ints, about 3.2 MB.
                int[] pixels = new int[w * h];
                decodeBitmap.getPixels(pixels, 0, w, 0, 0, w, h);

                // A null result means no code was found, and is reported as a failure.
                String result = ImageProc.decodeLocal(pixels, w, h);
                if (result != null) {
                    // The HiData carries the bitmap, so MainActivity.handleDecode finishes the
                    // activity after opening the result screen.
                    EventPosterHelper.getInstance().postEventSafely(new DecodeImagesSuccessEvent(result, new HiData("HICODE", decodeBitmap, null, 0, 0)));
                } else {
                    changeState(State.PREVIEW);
                    EventPosterHelper.getInstance().postEventSafely(new TakePicDecodeFailedEvent());
                }
            }
        }).start();
    }

    @Override
    public void changeFocusState(boolean isFocusing){
        this.isFocusing = isFocusing;
    }

    /**
     * One time autoFocus
     */
    void autoFocusOnce() {
        // Focus and flash go straight to CameraManager, with no change to state.
        mCameraManager.autoFocusOnce();
    }

    /**
     * Switch flash light
     */
    void switchFlashLight() {
        mCameraManager.switchFlashLight();
    }

}
