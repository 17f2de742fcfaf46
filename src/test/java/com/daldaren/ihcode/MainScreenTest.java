/*
 * Exercises the main scanner screen through AppDriver: startup with and without permissions, the
 * preview's hookup to the camera and decoder, torch and focus gestures, the two-press back exit,
 * the focus watcher ending on pause, and the About menu. Each test starts the screen, stands in
 * for the system by calling the surface and camera callbacks by hand, and checks views, dialogs,
 * toasts, started intents and the camera's recorded state.
 */
package com.daldaren.ihcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.ViewGroup;
import android.widget.TextView;

import com.daldaren.ihcode.ui.about.AboutActivity;
import com.daldaren.ihcode.ui.main.MainActivity;
import com.daldaren.ihcode.ui.main.MainPresenter;
import com.daldaren.ihcode.ui.main.ZHThread;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class MainScreenTest extends AppDriver {

    @Test
    public void startShowsTheScannerAndSendsPreviewFramesToTheDecoder() {
        // Passing true grants both permissions before launch, so the screen never stops at the
        // permission prompt.
        MainActivity activity = startMain(true);

        assertNotNull(((Toolbar) activity.findViewById(R.id.appBar)).getNavigationIcon());
        ViewGroup.LayoutParams preview = activity.findViewById(R.id.svPreview).getLayoutParams();
        assertEquals(320, preview.width);
        // Integer division makes the height 320 / 3 * 4 = 106 * 4 = 424, not 426.
        assertEquals(320 / 3 * 4, preview.height);
        assertNotNull(activity.findViewById(R.id.vfvScan));
        assertEquals("图片", ((TextView) activity.findViewById(R.id.tvImages)).getText().toString());
        assertEquals("拍照", ((TextView) activity.findViewById(R.id.tvTakePic)).getText().toString());
        assertEquals("闪光灯", ((TextView) activity.findViewById(R.id.tvLight)).getText().toString());
        // No camera is open until the preview surface exists.
        assertNull(camera());

        surfaceAppears(activity);
        assertTrue(camera().isPreviewing());
        // The first frame request is kept so that a different callback object later proves a new
        // frame was asked for.
        Object firstRequest = previewCallback();
        assertNotNull(firstRequest);
        // A frame with no code in it: the decode thread answers, and the next frame is asked for.
        camera().invokePreviewCallback(blankFrame(640, 480));
        waitUntil(() -> previewCallback() != firstRequest);
    }

    @Test
    public void eachDenialOpensTheDialogAndCameraCallsWaitForThePermission() {
        // Permissions are not granted here, and setup runs the screen up to resumed, so the prompt
        // has already been requested.
        ActivityController<MainActivity> controller = launch(MainActivity.class, null);
        assertEquals(2, shadowOf(controller.get()).getLastRequestedPermission().requestedPermissions.length);

        // Both requested permissions are refused in one answer; the helper pauses and resumes the
        // screen around the result.
        answerPermissions(controller, PackageManager.PERMISSION_DENIED);
        List<android.app.Dialog> dialogs = ShadowDialog.getShownDialogs();
        // One dialog is shown for each of the two refused permissions.
        assertEquals(2, dialogs.size());
        ((AlertDialog) dialogs.get(0)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // The positive button sends the user to the system's application settings.
        assertEquals(Settings.ACTION_APPLICATION_SETTINGS, nextStarted().getAction());
        ((AlertDialog) dialogs.get(1)).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        // The negative button only dismisses its dialog.
        assertFalse(dialogs.get(1).isShowing());

        MainActivity activity = controller.get();
        surfaceAppears(activity);
        // Without the camera permission the surface appearing does not open the camera.
        assertNull(camera());
        click(activity, R.id.tvTakePic);
        // Taking a picture without the permission asks for it again, with the camera permission
        // first.
        assertEquals(Manifest.permission.CAMERA, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
    }

    @Test
    public void lightTogglesTheTorchAndATapOrLongPressOnThePreviewFocusesOnce() {
        MainActivity activity = startMain(true);
        surfaceAppears(activity);
        Camera camera = realCamera();
        ShadowCamera shadow = camera();

        click(activity, R.id.tvLight);
        // Each tap on the light flips the flash mode, first to torch and then back to off.
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera.getParameters().getFlashMode());
        click(activity, R.id.tvLight);
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, camera.getParameters().getFlashMode());

        shadow.invokeAutoFocusCallback(true, camera);
        // Completing the startup focus leaves no focus request pending, so the next check shows
        // only what the tap causes.
        assertFalse(shadow.hasRequestedAutoFocus());
        click(activity, R.id.svPreview);
        assertTrue(shadow.hasRequestedAutoFocus());
        // Completing the tap's focus first means the request seen after the long press is a new
        // one.
        shadow.invokeAutoFocusCallback(true, camera);
        activity.findViewById(R.id.svPreview).performLongClick();
        assertTrue(shadow.hasRequestedAutoFocus());
    }

    @Test
    public void backAsksForASecondPressThenCloses() {
        MainActivity activity = startMain(true);
        activity.onBackPressed();
        // The first back press only warns with a toast and leaves the screen open.
        assertEquals(activity.getString(R.string.press_again_exit), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void leavingTheScannerEndsItsFocusWatcher() throws Exception {
        shadowOf(app).grantPermissions(PERMISSIONS);
        ActivityController<MainActivity> controller = launch(MainActivity.class, null);
        MainPresenter presenter = ReflectionHelpers.getField(controller.get(), "mMainPresenter");
        // A fresh watcher put into the presenter lets the test check that pausing ends it; as a
        // daemon it cannot keep the test process alive if it never stops.
        ZHThread watcher = new ZHThread(presenter);
        watcher.setDaemon(true);
        ReflectionHelpers.setField(presenter, "zhThread", watcher);
        watcher.start();
        // If pause waits for a watcher that never ends, this interrupts that wait after 5 s.
        Thread test = Thread.currentThread();
        // A daemon timer, so a pending watchdog never holds the process open.
        Timer watchdog = new Timer(true);
        watchdog.schedule(new TimerTask() {
            @Override
            public void run() {
                test.interrupt();
            }
        }, 5000);
        controller.pause();
        watchdog.cancel();
        // Clears any interrupt the watchdog set, so it cannot break later waits in this thread.
        Thread.interrupted();
        // Liveness is read before the field is cleared, and the field is cleared before asserting,
        // so the presenter lets go of this watcher even when the assertion fails.
        boolean alive = watcher.isAlive();
        ReflectionHelpers.setField(presenter, "zhThread", null);
        assertFalse(alive);
    }

    @Test
    public void aboutOpensTheAboutScreen() {
        MainActivity activity = startMain(true);
        // The menu item starts the About screen; the intent it fires is then used to start that
        // screen for real.
        shadowOf(activity).clickMenuItem(R.id.action_about);
        Intent intent = nextStarted();
        assertEquals(AboutActivity.class.getName(), intent.getComponent().getClassName());
        AboutActivity about = start(AboutActivity.class, intent);
        assertEquals("关于", about.getSupportActionBar().getTitle());
    }
}
