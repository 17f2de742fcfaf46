package com.daldaren.ihcode.data.model;

import android.graphics.Bitmap;

/**
 * What a scan saw. type "bytes": a preview frame (data, width, height); "Bitmap" or "HICODE": a
 * taken picture or a chosen image (bitmap).
 */
public class HiData {

    private final String type;
    private final Bitmap bitmap;
    private final byte[] data;
    private final int width;
    private final int height;

    public HiData(String type, Bitmap bitmap, byte[] data, int width, int height) {
        this.type = type;
        this.bitmap = bitmap;
        this.data = data;
        this.width = width;
        this.height = height;
    }

    public String getType() {
        return type;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public byte[] getData() {
        return data;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
