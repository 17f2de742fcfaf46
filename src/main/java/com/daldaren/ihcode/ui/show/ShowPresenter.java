/*
 * Presenter for the show screen that decodes a code string through the data manager and forwards
 * the result or error to the attached view, downloads files through a download service it owns,
 * and turns scan data into a bitmap posted as an event. decodeRequest does the request work on the
 * io scheduler and runs callbacks on the main thread. detachView unsubscribes any pending decode.
 * decodeRequest needs an attached view, so attachView must come first.
 */
package com.daldaren.ihcode.ui.show;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;

import com.google.zxing.Utils;
import com.google.zxing.camera.CameraManager;
import com.daldaren.ihcode.data.DataManager;
import com.daldaren.ihcode.data.EventPosterHelper;
import com.daldaren.ihcode.data.model.HiData;
import com.daldaren.ihcode.data.model.HiResult;
import com.daldaren.ihcode.data.remote.DownloadService;
import com.daldaren.ihcode.ui.base.BasePresenter;

import java.net.UnknownHostException;

import javax.inject.Inject;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ShowPresenter extends BasePresenter<ShowMvpView>{
    private final DataManager mDataManager;
    /**
     * Used by showScanBitmap to get the crop rectangle for byte frames.
     */
    public final CameraManager mCameraManager;
    @Inject
    public ShowPresenter(DataManager dataManager,CameraManager cameraManager){
        mDataManager =dataManager;
        mCameraManager =cameraManager;
    }

    private Subscription mSubscription;
    /**
     * Built by the presenter rather than injected; one instance serves every downloadFile and
     * cancelDownload call.
     */
    private DownloadService mDownloadService =new DownloadService();

    @Override
    public void attachView(ShowMvpView mvpView) {
        super.attachView(mvpView);
    }

    @Override
    public void detachView() {
        super.detachView();
        // Stops a decode still in flight from delivering results after the view is gone.
        if(mSubscription !=null) mSubscription.unsubscribe();
    }

    /**
     * init must run before run; any exception from either is printed and swallowed, so the caller
     * gets no failure signal.
     */
    public void downloadFile(String url,String localPath){
        try {
            mDownloadService.init(url,localPath);
            mDownloadService.run();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Acts on the same service instance that downloadFile last initialised.
     */
    public void cancelDownload(){
        mDownloadService.cancelCall();
    }

    public void decodeRequest(String code){
        // Fails fast before any request is built if no view is attached.
        checkViewAttached();
        // Each call drops the earlier request, so detach has at most one to unsubscribe.
        if(mSubscription !=null) mSubscription.unsubscribe();
        // The request runs on the io scheduler, while onNext and onError run on the Android main
        // thread and may touch the view.
        mSubscription =mDataManager.decodeRequest(code)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Subscriber<HiResult>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // An UnknownHostException maps to "checkInternet" and every other error to
                        // "hideNothing"; completion triggers nothing.
                        if(e instanceof UnknownHostException) getMvpView().ShowResultError("checkInternet");
                        else getMvpView().ShowResultError("hideNothing");

                    }

                    @Override
                    public void onNext(HiResult hiResult) {
                        getMvpView().showResult(hiResult);
                    }
                });
    }

    /**
     * Null data is ignored, and a type other than "bytes" or "Bitmap" matches no case, so nothing
     * is posted.
     */
    public void showScanBitmap(final HiData hiData){
        if(hiData ==null) return;
        switch (hiData.getType()) {
            case "bytes":
                // Frame conversion and two bitmap copies run on a new thread; the result reaches
                // listeners only through the event helper.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Crop the scan area from the camera frame, then rotate it upright
                        Bitmap srcBitmap = Utils.convertYUV2(hiData.getData(), hiData.getWidth(), hiData.getHeight(), null);
                        Rect cropRect = mCameraManager.getRect4Show();
                        Bitmap cropBitmap = Bitmap.createBitmap(srcBitmap, cropRect.top, cropRect.left, cropRect.width(), cropRect.width());
                        // Each intermediate bitmap is recycled once the next is built, leaving
                        // only the posted rotated bitmap alive.
                        srcBitmap.recycle();

                        Matrix matrix = new Matrix();
                        matrix.setRotate(90);
                        // The rotation is applied during the copy, with filtering turned on by the
                        // final true argument.
                        Bitmap rotateBitmap = Bitmap.createBitmap(cropBitmap, 0, 0, cropRect.width(), cropRect.width(), matrix, true);
                        cropBitmap.recycle();
                        EventPosterHelper.getInstance().postEventSafely(rotateBitmap);
                    }
                }).start();
                break;
            case "Bitmap":
                // The stored bitmap is posted as is, with no copy or recycle.
                EventPosterHelper.getInstance().postEventSafely(hiData.getBitmap());
                break;
        }


    }
}
