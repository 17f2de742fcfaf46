package com.daldaren.ihcode;

import android.app.Application;
import android.content.Context;

import com.daldaren.ihcode.data.DataManager;
import com.daldaren.ihcode.data.model.HiData;
import com.google.zxing.camera.CameraManager;

/**
 * Holds what the screens share: the one CameraManager and DataManager, and the HiData of the last
 * scan, which MainActivity hands to ShowActivity.
 */
public class HiCodeApplication extends Application {

    private CameraManager mCameraManager;
    private DataManager mDataManager;
    private HiData mHiData;

    public static HiCodeApplication get(Context context) {
        return (HiCodeApplication) context.getApplicationContext();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mCameraManager = new CameraManager(this);
        mDataManager = new DataManager(getString(R.string.hicode_server));
    }

    public CameraManager getCameraManager() {
        return mCameraManager;
    }

    public DataManager getDataManager() {
        return mDataManager;
    }

    public HiData getHiData() {
        return mHiData;
    }

    public void setHiData(HiData hiData) {
        mHiData = hiData;
    }
}
