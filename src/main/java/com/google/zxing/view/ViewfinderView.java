package com.google.zxing.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.google.zxing.camera.CameraManager;

/**
 * Lies over the camera preview: once the camera runs it darkens everything but the scan square
 * and frames that square.
 */
public final class ViewfinderView extends View {

    private static final int MASK_COLOR = 0x80000000;
    private static final int FRAME_COLOR = 0xff00e676;
    private static final int FRAME_WIDTH = 4;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private CameraManager cameraManager;

    public ViewfinderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCameraManager(CameraManager cameraManager) {
        this.cameraManager = cameraManager;
    }

    public void drawViewfinder() {
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (cameraManager == null) {
            return;
        }
        int width = getWidth();
        int height = getHeight();
        // The view has the preview's shape, so the same proportions give the scan square.
        Rect frame = CameraManager.square(width, height);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(MASK_COLOR);
        canvas.drawRect(0, 0, width, frame.top, paint);
        canvas.drawRect(0, frame.top, frame.left, frame.bottom, paint);
        canvas.drawRect(frame.right, frame.top, width, frame.bottom, paint);
        canvas.drawRect(0, frame.bottom, width, height, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(FRAME_WIDTH);
        paint.setColor(FRAME_COLOR);
        canvas.drawRect(frame, paint);
    }
}
