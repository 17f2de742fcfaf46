package com.google.zxing.camera;

import android.content.Context;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.view.SurfaceHolder;

import com.google.zxing.PlanarYUVLuminanceSource;

import java.io.IOException;

/**
 * The app's one camera. It opens the back camera, runs its preview and hands preview frames and
 * pictures to a handler. The scan square is given in frame or picture coordinates as the portrait
 * screen sees them: left runs along the frame's height and top along its width, so the crops take
 * x = top and y = left.
 */
public final class CameraManager {

    private Camera camera;
    private AutoFocusManager autoFocusManager;
    private Camera.Size previewSize;
    private Camera.Size pictureSize;
    private boolean previewing;

    public CameraManager(Context context) {
    }

    /**
     * The centred scan square of a width x height area, its side 5/8 of the shorter side.
     */
    public static Rect square(int width, int height) {
        int side = Math.min(width, height) * 5 / 8;
        int left = (width - side) / 2;
        int top = (height - side) / 2;
        return new Rect(left, top, left + side, top + side);
    }

    public synchronized void openDriver(SurfaceHolder holder) throws IOException {
        if (camera == null) {
            camera = Camera.open();
            if (camera == null) {
                throw new IOException("No back-facing camera");
            }
        }
        camera.setPreviewDisplay(holder);
        // The screen is portrait, the camera's frames landscape.
        camera.setDisplayOrientation(90);
        Camera.Parameters parameters = camera.getParameters();
        previewSize = parameters.getPreviewSize();
        pictureSize = parameters.getPictureSize();
    }

    public synchronized boolean isOpen() {
        return camera != null;
    }

    public synchronized void closeDriver() {
        if (camera != null) {
            camera.release();
            camera = null;
        }
    }

    public synchronized void startPreview() {
        if (camera != null && !previewing) {
            camera.startPreview();
            previewing = true;
            autoFocusManager = new AutoFocusManager(camera);
        }
    }

    public synchronized void stopPreview() {
        if (autoFocusManager != null) {
            autoFocusManager.stop();
            autoFocusManager = null;
        }
        if (camera != null && previewing) {
            camera.stopPreview();
            previewing = false;
        }
    }

    /**
     * The next preview frame goes to the handler as obj, with the frame's width and height as arg1
     * and arg2.
     */
    public synchronized void requestPreviewFrame(final Handler handler, final int message) {
        if (camera != null && previewing) {
            camera.setOneShotPreviewCallback(new Camera.PreviewCallback() {
                @Override
                public void onPreviewFrame(byte[] data, Camera theCamera) {
                    handler.obtainMessage(message, previewSize.width, previewSize.height, data).sendToTarget();
                }
            });
        }
    }

    /**
     * The picture's JPEG bytes go to the handler as obj. Taking it stops the preview, which is then
     * started again for the scan loop.
     */
    public synchronized void requestTakePicture(final Handler handler, final int message) {
        if (camera != null && previewing) {
            camera.takePicture(null, null, new Camera.PictureCallback() {
                @Override
                public void onPictureTaken(byte[] data, Camera theCamera) {
                    synchronized (CameraManager.this) {
                        if (camera == theCamera && previewing) {
                            theCamera.startPreview();
                        }
                    }
                    handler.obtainMessage(message, data).sendToTarget();
                }
            });
        }
    }

    public synchronized void autoFocusOnce() {
        if (autoFocusManager != null) {
            autoFocusManager.focusOnce();
        }
    }

    /**
     * Turns the torch on, or off when it is on.
     */
    public synchronized void switchFlashLight() {
        if (camera == null) {
            return;
        }
        Camera.Parameters parameters = camera.getParameters();
        parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH.equals(parameters.getFlashMode())
                ? Camera.Parameters.FLASH_MODE_OFF : Camera.Parameters.FLASH_MODE_TORCH);
        camera.setParameters(parameters);
    }

    /**
     * The scan square in preview-frame coordinates, null before the camera has been opened.
     */
    public synchronized Rect get43FramingRect() {
        return previewSize == null ? null : square(previewSize.height, previewSize.width);
    }

    /**
     * The scan square in picture coordinates.
     */
    public synchronized Rect get43PicRect() {
        return pictureSize == null ? null : square(pictureSize.height, pictureSize.width);
    }

    /**
     * The scan square in the preview frame that the result screen shows.
     */
    public Rect getRect4Show() {
        return get43FramingRect();
    }

    public PlanarYUVLuminanceSource buildLuminanceSource(byte[] data, int width, int height) {
        Rect rect = get43FramingRect();
        if (rect == null) {
            return null;
        }
        return new PlanarYUVLuminanceSource(data, width, height, rect.top, rect.left,
                rect.width(), rect.height(), false);
    }
}
