/*
 * Runs barcode decoding on the thread whose looper this handler is bound to, dispatching on the
 * message id. For a preview frame it tries the native decoder on the get43FramingRect region first
 * and falls back to ZXing, so exactly one success or failure event is posted per frame. Captured
 * photos are cropped, rotated and passed to the native local decoder. Results leave only as
 * EventPosterHelper events, and the quit message stops the looper so later messages go unhandled.
 */
package com.daldaren.ihcode.ui.main;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.Utils;
import com.google.zxing.camera.CameraManager;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.decoding.DecodeFormatManager;
import com.daldaren.ihcode.R;
import com.daldaren.ihcode.data.EventPosterHelper;
import com.daldaren.ihcode.data.model.DecodeFailedEvent;
import com.daldaren.ihcode.data.model.DecodeHicodeSucceedEvent;
import com.daldaren.ihcode.data.model.DecodeZxingSucceedEvent;
import com.daldaren.ihcode.data.model.HiData;
import com.daldaren.ihcode.data.model.TakePicDecodeFailedEvent;
import com.daldaren.ihcode.data.model.TakePicDecodeSucceedEvent;
import com.daldaren.ihcode.jni.ImageProc;

import java.util.Hashtable;
import java.util.Vector;

import timber.log.Timber;

public class HiDecodeHandler extends Handler {
    private static final String TAG = HiDecodeHandler.class.getSimpleName();
    private final CameraManager cameraManager;
    /**
     * Reused for every frame; its hints are set once in the constructor, and its state is reset
     * after each attempt.
     */
    private final MultiFormatReader multiFormatReader;

    public HiDecodeHandler(CameraManager cameraManager) {
        this.cameraManager = cameraManager;
        multiFormatReader = new MultiFormatReader();

        // Only two hints are stored, the candidate formats and the character set; the capacity of
        // 3 just sizes the table.
        Hashtable<DecodeHintType, Object> hints =
                new Hashtable<>(3);

        // Restricts decoding to one-dimensional, QR and Data Matrix formats, so other symbologies
        // are never tried.
        Vector<BarcodeFormat> decodeFormats = new Vector<>();
        decodeFormats.addAll(DecodeFormatManager.ONE_D_FORMATS);
        decodeFormats.addAll(DecodeFormatManager.QR_CODE_FORMATS);
        decodeFormats.addAll(DecodeFormatManager.DATA_MATRIX_FORMATS);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats);

        hints.put(DecodeHintType.CHARACTER_SET, "UTF8");

        multiFormatReader.setHints(hints);
    }

    @Override
    public void handleMessage(Message message) {
        switch (message.what) {
            // obj carries the YUV bytes, arg1 the frame width and arg2 its height.
            case R.id.decode:
                // ZXing runs only when the native decoder yields null or no framing rectangle
                // exists.
                if (!decodeHicode((byte[]) message.obj, message.arg1, message.arg2)) {
                    decodeZxing((byte[]) message.obj, message.arg1, message.arg2);
                }
                break;
            case R.id.quit:
                // Stops this thread's loop; messages still queued are discarded without being
                // handled.
                Looper.myLooper().quit();
                break;
            case R.id.ZHTestFocus:
                // Posts a failure event without attempting any decode.
                EventPosterHelper.getInstance().postEventSafely(new DecodeFailedEvent());
                break;
            case R.id.take_pic_and_decode:
                Log.d(TAG, "take_pic_and_decode");
                cropAndDecodePicture((byte[]) message.obj);
                break;
            case R.id.ZHTest:
                zHTest((byte[]) message.obj, message.arg1, message.arg2);
                break;
            default:
                Log.d(TAG, "Got decode message");
                break;
        }
    }


    /**
     * Decode the data within the viewfinder rectangle with the native decoder, and time how long it took.
     *
     * @param data   The YUV preview frame.
     * @param width  The width of the preview frame.
     * @param height The height of the preview frame.
     * @return true if the native decoder found a result.
     */
    private boolean decodeHicode(byte[] data, int width, int height) {
        boolean isHicodeDecodeResult = false;
        // Without a framing rectangle the native decoder is skipped, and returning false lets the
        // caller fall back to ZXing.
        Rect frameRect = cameraManager.get43FramingRect();
        if (frameRect == null) {
            return isHicodeDecodeResult;
        }
        Log.d(TAG, "43rect: " + frameRect.toString());

        long before = System.currentTimeMillis();
        // Only the rectangle's top, left and width reach the native side, the width passed as
        // size; a null result means nothing was found.
        String resultText = ImageProc.decode(data, width, height, frameRect.top, frameRect.left, frameRect.width());
        long after = System.currentTimeMillis() - before;
        Timber.i("decode hicode time" + after);

        if (resultText != null) {
            // The whole frame and its dimensions travel with the event, not just the decoded text.
            EventPosterHelper.getInstance().postEventSafely(new DecodeHicodeSucceedEvent(resultText, new HiData("bytes", null, data, width, height)));
            isHicodeDecodeResult = true;
        }
        return isHicodeDecodeResult;
    }

    private void decodeZxing(byte[] data, int width, int height) {
        long start = System.currentTimeMillis();
        Result rawResult = null;

        PlanarYUVLuminanceSource source = cameraManager.buildLuminanceSource(data, width, height);
        if (source != null) {
            BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));
            try {
                // A ReaderException just means no code was found; rawResult stays null and a
                // failure event follows.
                rawResult = multiFormatReader.decodeWithState(bitmap);
            } catch (ReaderException re) {
                // continue
            } finally {
                // Reset in finally so state from this attempt never carries into the next frame,
                // whether decoding succeeded or threw.
                multiFormatReader.reset();
            }
        }
        if (rawResult != null) {
            long end = System.currentTimeMillis();
            Log.d(TAG, "Found barcode in " + (end - start) + " ms");
            EventPosterHelper.getInstance().postEventSafely(new DecodeZxingSucceedEvent(rawResult, new HiData("bytes", null, data, width, height)));

        } else {
            // Also reached when buildLuminanceSource returns null, so every fallback attempt ends
            // in one event.
            EventPosterHelper.getInstance().postEventSafely(new DecodeFailedEvent());
        }
    }

    private boolean cropAndDecodePicture(byte[] data) {
        long before = System.currentTimeMillis();
        // Decodes the full captured picture; this bitmap is needed only until the crop is taken
        // and is recycled right after.
        Bitmap src = BitmapFactory.decodeByteArray(data, 0, data.length);
        boolean isDecodeSuccess = false;
        Rect frameRect = cameraManager.get43PicRect();
        if (frameRect == null) {
            // With no picture rectangle the method posts a failure and returns false without
            // decoding.
            EventPosterHelper.getInstance().postEventSafely(new TakePicDecodeFailedEvent());
        } else {
            //crop
            Bitmap cropImg = Bitmap.createBitmap(src, frameRect.top, frameRect.left, frameRect.width(), frameRect.width());
            //立马回收
            src.recycle();
            // Applied while copying the crop; turning a square crop by 90 degrees keeps its size,
            // so a 600 by 600 crop stays 600 by 600.
            Matrix matrix = new Matrix();
            //顺时针旋转90度
            matrix.setRotate(90);
            Bitmap resizeBitmap = Bitmap.createBitmap(cropImg, 0, 0, frameRect.width(), frameRect.width(), matrix, true);
            // The crop is freed once the rotated copy exists; resizeBitmap is kept because the
            // success event carries it.
            cropImg.recycle();


            //local decode.
            long after = System.currentTimeMillis() - before;
            Log.d(TAG, "" + after);
            int w = resizeBitmap.getWidth(), h = resizeBitmap.getHeight();
            // One colour int per pixel in row-major order with stride w; a 600 by 600 bitmap gives
            // 360000 entries.
            int[] pix = new int[w * h];
            resizeBitmap.getPixels(pix, 0, w, 0, 0, w, h);
            String resultText = ImageProc.decodeLocal(pix, w, h);
            Log.d(TAG, "" + resultText);
            after = System.currentTimeMillis() - before;
            Log.d(TAG, "" + after);

            // Unlike the preview path, an empty string also counts as failure here.
            if (resultText != null && resultText.length() != 0) {
                // Bytes are null and the sizes 0 because the image travels as the bitmap instead.
                EventPosterHelper.getInstance().postEventSafely(new TakePicDecodeSucceedEvent(resultText, new HiData("Bitmap", resizeBitmap, null, 0, 0)));
                isDecodeSuccess = true;
            } else {
                EventPosterHelper.getInstance().postEventSafely(new TakePicDecodeFailedEvent());
            }
        }
        // True only when a success event was posted.
        return isDecodeSuccess;
    }

    private void zHTest(byte[] data, int width, int height) {
        // Writes the raw frame through Utils, then posts a failure event so listeners see the same
        // outcome as a failed decode.
        Utils.writeYUVImage2File(data, width, height);
        EventPosterHelper.getInstance().postEventSafely(new DecodeFailedEvent());

    }

}
