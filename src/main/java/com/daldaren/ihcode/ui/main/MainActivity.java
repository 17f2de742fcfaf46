/*
 * Runs the scanning screen: live camera preview, a taken picture, or an image chosen from the
 * gallery, all decoded by MainPresenter. Setup runs once in init, guarded by hasInit. On Android
 * 6.0 and later init can wait for the permission result or the permission dialog, and every
 * lifecycle method does nothing until it has run. The camera opens either in onResume, when the
 * surface already exists, or in surfaceCreated, and only with camera permission. The presenter
 * reports decode outcomes through the MainMvpView callbacks, which close the progress dialog and
 * open ShowActivity.
 */
package com.daldaren.ihcode.ui.main;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnLongClick;

import com.google.zxing.BeepManager;
import com.google.zxing.view.ViewfinderView;
import com.daldaren.ihcode.HiCodeApplication;
import com.daldaren.ihcode.R;
import com.daldaren.ihcode.data.model.DecodeResult;
import com.daldaren.ihcode.data.model.HiData;
import com.daldaren.ihcode.ui.about.AboutActivity;
import com.daldaren.ihcode.ui.base.BaseActivity;
import com.daldaren.ihcode.ui.show.ShowActivity;
import com.daldaren.ihcode.util.LocaleUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.inject.Inject;

/**
 * MainActivity
 *          scans codes from the camera preview, a taken picture or a chosen image.
 */
public class MainActivity extends BaseActivity implements SurfaceHolder.Callback, MainMvpView {

    private static final String TAG = MainActivity.class.getSimpleName();

    private static final int PARSE_BARCODE_SUC = 300;
    private static final int PARSE_BARCODE_FAIL = 303;

    private BeepManager beepManager;

    @Bind(R.id.appBar)
    Toolbar appBar;

    @Bind(R.id.svPreview)
    SurfaceView svPreview;

    @Bind(R.id.vfvScan)
    ViewfinderView vfvScan;

    /**
     * True between surfaceCreated and surfaceDestroyed; onResume uses it to choose between opening
     * the camera now and waiting for the surface callback.
     */
    private boolean hasSurface;
    /**
     * Time of the last back press that showed the exit toast; starts at 0, so the first press
     * always shows the toast.
     */
    private long firstTime;

    /**
     * Request code for the image chooser, matched in onActivityResult.
     */
    private static final int REQUEST_CODE = 100;
    /**
     * Non-cancelable dialog shown while a picture or chosen image is decoding;
     * handleTakePicDecode, handleTakePicFailed or onPause dismisses it.
     */
    private ProgressDialog mProgress;

    @Inject
    MainPresenter mMainPresenter;

    /**
     * Each holds PackageManager.PERMISSION_GRANTED or a denied result; the camera value gates
     * opening the camera, taking a picture and tap-to-focus.
     */
    private int permissionWriteStorageCheck;
    private int permissionCameraCheck;
    private static final int REQUEST_PERMISSION = 0;

    /**
     * Set at the end of init; it keeps init from running twice and keeps lifecycle methods away
     * from the null presenter and views.
     */
    private boolean hasInit = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Calling super at first is necessary
        super.onCreate(savedInstanceState);
        Log.i(TAG, "Device SDK code:" + Build.VERSION.SDK_INT + ", " + Build.VERSION_CODES.M);
        //Check the permissions for version 6.0 or later
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            //Check permissions including WRITE_EXTERNAL_STORAGE and CAMERA
            checkPermissions();
        }
        else{
            // Below Android 6.0, permissions are granted at install time, so both are marked
            // granted and setup runs at once.
            permissionCameraCheck = PackageManager.PERMISSION_GRANTED;
            permissionWriteStorageCheck = PackageManager.PERMISSION_GRANTED;
            init();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Skipped while a permission request is still pending, because the presenter, BeepManager
        // and views don't exist yet.
        if(hasInit) {
            beepManager.updatePrefs();

            SurfaceHolder surfaceHolder = svPreview.getHolder();
            if (hasSurface) {
                // The activity was paused but not stopped, so the surface still exists.
                // Therefore surfaceCreated() won't be called, so init the camera here.
                if (permissionCameraCheck == PackageManager.PERMISSION_GRANTED) {
                    mMainPresenter.initCamera(surfaceHolder);
                }
            } else {
                // Install the callback and wait for surfaceCreated() to init the camera.
                surfaceHolder.addCallback(this);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if(hasInit) {
            // The presenter stops the preview, closes the camera and stops its decode thread.
            mMainPresenter.onPause();

            // If the surface was never created, the callback added in onResume is removed, so
            // surfaceCreated won't open the camera while the activity is paused.
            if (!hasSurface) {
                SurfaceHolder surfaceHolder = svPreview.getHolder();
                surfaceHolder.removeCallback(this);
            }

            // The dialog can't be cancelled by the user, so it is closed here rather than left
            // over a paused screen.
            if (mProgress != null && mProgress.isShowing()) {
                mProgress.dismiss();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(hasInit) {
            // Unregisters the presenter from the event bus before BeepManager is released.
            mMainPresenter.detachView();
            // Release BeepManager resources
            beepManager.close();
        }
    }

    @Override
    public void onBackPressed() {
        // Example: a press at t=10000 shows the toast and sets firstTime; a press at t=12000 (2000
        // ms later) finishes; a press at t=13500 would show the toast again and restart the
        // window.
        if (System.currentTimeMillis() - firstTime < 3000) {
            finish();
        } else {
            firstTime = System.currentTimeMillis();
            Toast.makeText(this, R.string.press_again_exit, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Opening About still falls through to super, which returns the result for the item.
        if (item.getItemId() == R.id.action_about) {
            Intent intent = new Intent(this, AboutActivity.class);
            startActivity(intent);
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled or failed chooser does nothing, so no dialog is shown.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE:
                    //Get the image selected from images
                    Uri imgUri = data.getData();
                    ContentResolver resolver = getContentResolver();
                    // If loading throws, scanBitmap stays null. decodeFromImages then posts a
                    // TakePicDecodeFailedEvent, and handleTakePicFailed dismisses the dialog shown
                    // below.
                    Bitmap scanBitmap = null;
                    try {
                        //Load images
                        scanBitmap = MediaStore.Images.Media.getBitmap(resolver, imgUri);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    //Decode the images
                    mMainPresenter.decodeFromImages(scanBitmap);
                    //Start showing the progress
                    mProgress = new ProgressDialog(this);
                    mProgress.setMessage(getResources().getString(R.string.scanning));
                    mProgress.setCancelable(false);
                    mProgress.show();
                    break;
            }

        }
    }

    @TargetApi(23)
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String [] permissions, @NonNull int[] grantResults){
        // Results are matched by name: CAMERA goes to the camera field, any other permission to
        // the storage field. Each denial opens the settings dialog for that permission.
        for(int i = 0; i < permissions.length; i++){
            if(permissions[i].equals(Manifest.permission.CAMERA))
                permissionCameraCheck = grantResults[i];
            else
                permissionWriteStorageCheck = grantResults[i];
            if(grantResults[i]!= PackageManager.PERMISSION_GRANTED)
                showPermissonRequestDialog(permissions[i]);
        }
        // init runs whether or not the permissions were granted, so the screen still appears;
        // without camera permission the camera just stays closed.
        if(!hasInit)
            init();
    }

    /**
     * Order matters: injection must come before attachView, because mMainPresenter is null until
     * then. setContentView must come before ButterKnife.bind, and binding must come before
     * initView and setViewfinderView, which use the bound views. The locale is applied before the
     * layout is inflated so its strings use that locale.
     */
    private void init(){
        // Keep screen on
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        //reload locale language action
        reloadLanguageAction();
        getActivityComponent().inject(this);
        setContentView(R.layout.activity_main);
        ButterKnife.bind(this);
        // Bind to presenter
        mMainPresenter.attachView(this);

        initView();
        mMainPresenter.setViewfinderView(vfvScan);
        hasSurface = false;
        firstTime = 0;

        // With readAgain false, default preference values are written only if they were never set,
        // so the user's choices survive; BeepManager reads these preferences.
        PreferenceManager.setDefaultValues(this, R.xml.preferences, false);
        beepManager = new BeepManager(this);
        hasInit = true;
    }

    /**
     * The camera is opened only on the first creation of the surface. A null holder is only logged
     * here; initCamera rejects it with IllegalStateException.
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (holder == null) {
            Log.e(TAG, "*** WARNING *** surfaceCreated() gave us a null surface!");
        }
        if (!hasSurface) {
            hasSurface = true;
            if (permissionCameraCheck == PackageManager.PERMISSION_GRANTED)
                mMainPresenter.initCamera(holder);
        }

    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    /**
     * Clearing the flag makes the next onResume wait for surfaceCreated again.
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        hasSurface = false;
    }

    /**
     * Beeps, then opens ShowActivity. HiData goes through the application object, and the text and
     * mode (for example QRCODE or HICODE) go in the intent as a DecodeResult under DECODE_RESULT.
     */
    @Override
    public void handleDecode(String res, HiData hiData, String type) {
        beepManager.playBeepSoundAndVibrate();

        //Share the HiData in application
        HiCodeApplication.get(this).setHiData(hiData);

        Intent mIntent = new Intent(MainActivity.this, ShowActivity.class);

        Bundle mBundle = new Bundle();
        mBundle.putParcelable("DECODE_RESULT", new DecodeResult(res, type));
        mIntent.putExtras(mBundle);

        startActivity(mIntent);

        //If the data is come from the images selector or the camera,
        //then we will finish the MainActivity and make the back works specially
        if(hiData.getBitmap() != null)
            finish();

    }

    /**
     * Also used for chosen-image results; it closes the progress dialog and then follows the
     * normal decode path.
     */
    @Override
    public void handleTakePicDecode(String res, HiData hiData, String type) {
        if (mProgress != null && mProgress.isShowing()) {
            mProgress.dismiss();
        }

        handleDecode(res,hiData,type);
    }

    @Override
    public void handleTakePicFailed() {
        Toast.makeText(this, R.string.scanFalied, Toast.LENGTH_SHORT).show();
        if (mProgress != null && mProgress.isShowing()) {
            mProgress.dismiss();
        }
    }

    @OnClick(R.id.tvImages)
    void onImagesClick() {
        // Opens a chooser for any image type; the picked image comes back to onActivityResult with
        // REQUEST_CODE.
        Intent innerIntent = new Intent(Intent.ACTION_GET_CONTENT); // "android.intent.action.GET_CONTENT"
        innerIntent.setType("image/*");
        Intent wrapperIntent = Intent.createChooser(innerIntent, getResources().getString(R.string.choseCodeImage));
        this.startActivityForResult(wrapperIntent, REQUEST_CODE);
    }

    @OnClick(R.id.tvTakePic)
    void onTakePicClick() {
        // On Android 6.0 and later, with no camera permission, this tap only asks for CAMERA. The
        // answer arrives in onRequestPermissionsResult, and the user must tap again to take a
        // picture.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && permissionCameraCheck != PackageManager.PERMISSION_GRANTED)
            requestPermissions(new String[]{Manifest.permission.CAMERA}, REQUEST_PERMISSION);
        else {
            // The dialog is shown before the request and blocks the screen until
            // handleTakePicDecode or handleTakePicFailed closes it.
            mProgress = new ProgressDialog(this);
            mProgress.setMessage(getResources().getString(R.string.scanning));
            mProgress.setCancelable(false);
            mProgress.show();
            mMainPresenter.takePicAndDecode();
        }
    }

    @OnClick(R.id.tvLight)
    void onLightClick() {
        mMainPresenter.switchFlashLight();
    }

    @OnClick(R.id.svPreview)
    void onPreviewClick() {
        // Tap-to-focus runs only with camera permission.
        if (permissionCameraCheck == PackageManager.PERMISSION_GRANTED)
            mMainPresenter.autoFocusOnce();
    }

    @OnLongClick(R.id.svPreview)
    boolean onPreviewLongClick() {
        // Returning true consumes the long press, so no click follows it.
        mMainPresenter.autoFocusOnce();
        return true;
    }

    private void initView () {
        setSupportActionBar(appBar);
        appBar.setNavigationIcon(R.mipmap.app_icon);

        create43RatioSurface();
    }

    /**
     * Create 4:3 ratio surface
     */
    private void create43RatioSurface() {
        // The preview is 4:3, taking the full short side of the screen. Portrait 1080x1920 gives
        // 1080 wide and 1080/3*4 = 1440 high; landscape 1920x1080 gives 1440 wide and 1080 high.
        // The integer division truncates first, so a width of 1081 also gives 1440.
        DisplayMetrics metric = getResources().getDisplayMetrics();
        int surfaceWidth;
        int surfaceHeight;
        if (metric.widthPixels < metric.heightPixels) {
            surfaceWidth = metric.widthPixels;
            surfaceHeight = metric.widthPixels / 3 * 4;
        } else {
            surfaceHeight = metric.heightPixels;
            surfaceWidth = metric.heightPixels / 3 * 4;
        }
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                surfaceWidth, surfaceHeight);
        svPreview.setLayoutParams(params);
    }

    private void reloadLanguageAction(){
        // Sets both the process default locale and the base context's resource configuration to
        // the locale from LocaleUtils, then clears cached layouts so later inflation uses it.
        Locale myLocale = LocaleUtils.getSystemLocale(this);
        Locale.setDefault(myLocale);
        Configuration config = new Configuration();
        config.locale = myLocale;
        getBaseContext().getResources().updateConfiguration(config, null);
        getBaseContext().getResources().flushLayoutCache();
    }

    /**
     * Before init, asks for each missing permission, or runs init when both are already granted.
     * After init, each permission either gets the settings dialog, when a rationale should be
     * shown, or is added to the request. The request goes out only when the list isn't empty, and
     * its result arrives in onRequestPermissionsResult.
     */
    @TargetApi(23)
    private void checkPermissions() {
        List<String> listPermissionsNeeded = new ArrayList<>();
        // A zero-length array makes toArray allocate a new array of the right size and type.
        String[] permission = {};

        permissionWriteStorageCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        permissionCameraCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);

        if(permissionWriteStorageCheck == PackageManager.PERMISSION_GRANTED && permissionCameraCheck == PackageManager.PERMISSION_GRANTED) {
            if(!hasInit)
                init();
        }
        else{
            if(!hasInit) {
                if (permissionWriteStorageCheck != PackageManager.PERMISSION_GRANTED)
                    listPermissionsNeeded.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                if (permissionCameraCheck != PackageManager.PERMISSION_GRANTED)
                    listPermissionsNeeded.add(Manifest.permission.CAMERA);
            }
            else{
                if(ActivityCompat.shouldShowRequestPermissionRationale(this,Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    showPermissonRequestDialog(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                }
                else
                    listPermissionsNeeded.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                if(ActivityCompat.shouldShowRequestPermissionRationale(this,Manifest.permission.CAMERA)) {
                    showPermissonRequestDialog(Manifest.permission.CAMERA);
                }
                else
                    listPermissionsNeeded.add(Manifest.permission.CAMERA);
            }
            if(!listPermissionsNeeded.isEmpty())
                requestPermissions(listPermissionsNeeded.toArray(permission), REQUEST_PERMISSION);
        }

    }

    /**
     * Builds the dialog for a denied permission. The positive button opens the system application
     * settings list. The negative button closes the dialog and runs init if it hasn't run yet, so
     * a denial still reaches the main screen. Names other than storage or camera get no message.
     */
    private void showPermissonRequestDialog(String permission){
        AlertDialog.Builder permissionRequest = new AlertDialog.Builder(this)
                .setTitle(getResources().getString(R.string.title_apply_permissions))
                .setPositiveButton(getResources().getString(R.string.action_settings), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_SETTINGS);
                        startActivity(intent);
                    }
                })
                .setNegativeButton(getResources().getString(R.string.cancelDownload), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if(!hasInit)
                            init();
                    }
                });
        if(permission.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE))
            permissionRequest.setMessage(getResources().getString(R.string.message_allow_external_storage));
        else if(permission.equals(Manifest.permission.CAMERA))
            permissionRequest.setMessage(getResources().getString(R.string.message_allow_camera));
        permissionRequest.create().show();

    }

}
