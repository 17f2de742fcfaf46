package com.daldaren.ihcode;

import android.hardware.Camera;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;

/**
 * The device's camera with a scene in front of it: takePicture hands over the JPEG that a test
 * put in jpeg (Robolectric's own camera hands over no bytes). Registered in robolectric.properties.
 */
@Implements(Camera.class)
public class PictureCamera extends ShadowCamera {

    static byte[] jpeg = new byte[0];

    @RealObject
    private Camera realCamera;

    @Implementation
    @Override
    protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpegCallback) {
        jpegCallback.onPictureTaken(jpeg, realCamera);
    }
}
