package com.daldaren.ihcode;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.daldaren.ihcode.ui.main.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Drives the app as a user does and its camera as the device does, and closes every screen a test
 * opened, so that none stays on the app's event bus.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppDriver {

    static final String[] PERMISSIONS = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA};

    final List<ActivityController<? extends Activity>> controllers = new ArrayList<>();
    HiCodeApplication app;

    @Before
    public void setUpApp() {
        app = (HiCodeApplication) RuntimeEnvironment.getApplication();
    }

    @After
    public void closeScreens() {
        for (ActivityController<? extends Activity> controller : controllers) {
            controller.pause().stop().destroy();
        }
        idle();
    }

    <T extends Activity> ActivityController<T> launch(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent);
        controllers.add(controller);
        return controller.setup();
    }

    <T extends Activity> T start(Class<T> type, Intent intent) {
        return launch(type, intent).get();
    }

    MainActivity startMain(boolean permissionsHeld) {
        if (permissionsHeld) {
            shadowOf(app).grantPermissions(PERMISSIONS);
        }
        return start(MainActivity.class, null);
    }

    /** The system shows the preview surface: the callbacks MainActivity installed are called. */
    static void surfaceAppears(Activity activity) {
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) activity.findViewById(R.id.svPreview)).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
            callback.surfaceCreated(holder);
        }
    }

    /** The camera the app has open, or null. */
    Camera realCamera() {
        return ReflectionHelpers.getField(app.getCameraManager(), "camera");
    }

    ShadowCamera camera() {
        return realCamera() == null ? null : shadowOf(realCamera());
    }

    Object previewCallback() {
        return ReflectionHelpers.getField(camera(), "previewCallback");
    }

    Intent nextStarted() {
        return shadowOf(app).getNextStartedActivity();
    }

    /** A tap; ButterKnife takes one click per main-loop pass, so the loop runs first. */
    static void click(Activity activity, int id) {
        idle();
        activity.findViewById(id).performClick();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, while other threads work; 10 s at most. */
    static void waitUntil(BooleanSupplier condition) {
        for (int i = 0; i < 500; i++) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("timed out");
    }

    /** Cell (row, col) of the 32 x 32 ring code for value, in the format the README gives. */
    static boolean ringDark(int value, int row, int col) {
        int ring = Math.min(Math.min(row, col), Math.min(31 - row, 31 - col));
        return ring == 0 || (ring < 15 && (value >> (14 - ring) & 1) == 1);
    }

    /** Whether the pixel (x, y) of a pattern of side side is dark. */
    interface Pattern {
        boolean dark(int x, int y, int side);
    }

    static Pattern ring(int value) {
        return (x, y, side) -> ringDark(value, y * 32 / side, x * 32 / side);
    }

    /**
     * A white 640 x 480 preview frame with the pattern in the app's scan square, whose left and top
     * run along the frame's height and width.
     */
    byte[] frameWith(Pattern pattern) {
        Rect square = app.getCameraManager().get43FramingRect();
        byte[] frame = blankFrame(640, 480);
        int side = square.width();
        for (int y = 0; y < side; y++) {
            for (int x = 0; x < side; x++) {
                if (pattern.dark(x, y, side)) {
                    frame[(square.left + y) * 640 + square.top + x] = 0;
                }
            }
        }
        return frame;
    }

    static byte[] blankFrame(int width, int height) {
        byte[] frame = new byte[width * height * 3 / 2];
        Arrays.fill(frame, 0, width * height, (byte) 255);
        Arrays.fill(frame, width * height, frame.length, (byte) 128);
        return frame;
    }

    /** A white bitmap with the ring code for value over the square of side side at (x0, y0). */
    static Bitmap ringBitmap(int width, int height, int value, int x0, int y0, int side) {
        int[] pixels = new int[width * height];
        Arrays.fill(pixels, 0xffffffff);
        for (int y = 0; y < side; y++) {
            for (int x = 0; x < side; x++) {
                if (ring(value).dark(x, y, side)) {
                    pixels[(y0 + y) * width + x0 + x] = 0xff000000;
                }
            }
        }
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
    }

    /**
     * The user answers the system's permission prompt. The prompt pauses the screen, and the screen
     * resumes once the result is in, as on a device.
     */
    void answerPermissions(ActivityController<? extends Activity> controller, int result) {
        ShadowActivity.PermissionsRequest request = shadowOf(controller.get()).getLastRequestedPermission();
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, result);
        if (result == PackageManager.PERMISSION_GRANTED) {
            shadowOf(app).grantPermissions(request.requestedPermissions);
        }
        nextStarted(); // the system's prompt
        controller.pause();
        controller.get().onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        controller.resume();
    }
}
