package com.google.zxing;

import android.graphics.Bitmap;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Helpers for raw camera preview frames (NV21: a Y plane, then interleaved V and U at half size).
 */
public final class Utils {

    private static final String TAG = Utils.class.getSimpleName();

    private Utils() {
    }

    /**
     * Converts a preview frame to an ARGB bitmap. argb, when not null, is used as the pixel buffer
     * and must hold width * height entries.
     */
    public static Bitmap convertYUV2(byte[] yuv, int width, int height, int[] argb) {
        if (argb == null) {
            argb = new int[width * height];
        }
        int frameSize = width * height;
        for (int j = 0; j < height; j++) {
            int uvp = frameSize + (j >> 1) * width;
            int u = 0;
            int v = 0;
            for (int i = 0; i < width; i++) {
                int y = Math.max((0xff & yuv[j * width + i]) - 16, 0);
                if ((i & 1) == 0) {
                    v = (0xff & yuv[uvp++]) - 128;
                    u = (0xff & yuv[uvp++]) - 128;
                }
                int y1192 = 1192 * y;
                int r = clamp(y1192 + 1634 * v);
                int g = clamp(y1192 - 833 * v - 400 * u);
                int b = clamp(y1192 + 2066 * u);
                argb[j * width + i] = 0xff000000 | ((r << 6) & 0xff0000) | ((g >> 2) & 0xff00) | ((b >> 10) & 0xff);
            }
        }
        return Bitmap.createBitmap(argb, width, height, Bitmap.Config.ARGB_8888);
    }

    private static int clamp(int value) {
        return Math.min(Math.max(value, 0), 262143);
    }

    /**
     * Writes a raw frame to <external storage>/HiCode/frame_<width>x<height>_<time>.yuv.
     */
    public static void writeYUVImage2File(byte[] data, int width, int height) {
        File folder = new File(Environment.getExternalStorageDirectory(), "HiCode");
        folder.mkdirs();
        File file = new File(folder, "frame_" + width + "x" + height + "_" + System.currentTimeMillis() + ".yuv");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
        } catch (IOException e) {
            Log.w(TAG, "Could not write " + file, e);
        }
    }
}
