/*
 * Binds the native ImageProc decoders; initialising OpenCV and loading the ImageProc library
 * happen once, when the class is first used.
 */
package com.daldaren.ihcode.jni;

import org.opencv.android.OpenCVLoader;

public class ImageProc {
    static {
        if (!OpenCVLoader.initDebug()) {
        }

        System.out.println("loading ImageProc");
        System.loadLibrary("ImageProc");

    }

    public static native String decode(byte[] yuv, int width, int height, int top, int left, int size);

    public static native String decodeLocal(int[] pix, int w, int h);

}
