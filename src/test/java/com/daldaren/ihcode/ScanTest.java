/*
 * Runs whole scans end to end: codes in preview frames, in pictures the camera takes, and in
 * images the user picks, each ending with a request to start ShowActivity carrying a DecodeResult.
 * Helpers open a previewing scanner, wait for that request, draw QR codes into frames and read the
 * vibrator's state. Picture tests set PictureCamera.jpeg before tapping take-picture, and chosen
 * images go through a temporary file that MediaStoreImages decodes.
 */
package com.daldaren.ihcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.text.Spanned;
import android.text.style.UnderlineSpan;
import android.widget.TextView;

import com.daldaren.ihcode.data.model.DecodeResult;
import com.daldaren.ihcode.ui.main.MainActivity;
import com.daldaren.ihcode.ui.show.ShowActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BeepManager;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowToneGenerator;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

public class ScanTest extends AppDriver {

    /**
     * Grants permissions and shows the surface, so the camera is open and previewing when a test
     * begins.
     */
    private MainActivity scanning() {
        MainActivity activity = startMain(true);
        surfaceAppears(activity);
        return activity;
    }

    private DecodeResult waitForResult() {
        // Peeking leaves the intent queued, so a test can still take it with nextStarted and start
        // the result screen from it.
        waitUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent intent = shadowOf(app).peekNextStartedActivity();
        assertEquals(ShowActivity.class.getName(), intent.getComponent().getClassName());
        return intent.getParcelableExtra("DECODE_RESULT");
    }

    private byte[] qrFrame(String text) throws Exception {
        BitMatrix qr = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
        // The pattern reads the QR matrix at the square's own pixel coordinates, one matrix cell
        // per pixel, without scaling.
        return frameWith((x, y, side) -> qr.get(x, y));
    }

    private boolean vibrating() {
        return shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating();
    }

    @Test
    public void aQrCodeInAPreviewFrameShowsItsTextAsALinkForTheBrowser() throws Exception {
        scanning();
        camera().invokePreviewCallback(qrFrame("www.example.com/hi"));

        assertEquals("QRCODE", waitForResult().getType());
        assertFalse(ShadowToneGenerator.getPlayedTones().isEmpty());
        // With default settings a scan both beeps and vibrates.
        assertTrue(vibrating());
        ShowActivity show = start(ShowActivity.class, nextStarted());
        TextView url = show.findViewById(R.id.tvURL);
        assertEquals("www.example.com/hi", url.getText().toString());
        // The whole text carries exactly one underline span, which marks it as a link.
        assertEquals(1, ((Spanned) url.getText()).getSpans(0, url.length(), UnderlineSpan.class).length);
        assertEquals("URL", ((TextView) show.findViewById(R.id.tvType)).getText().toString());

        click(show, R.id.tvOpenBrowser);
        Intent browser = nextStarted();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        // Text with no scheme gets an http scheme in the browser intent's data.
        assertEquals("http://www.example.com/hi", browser.getDataString());
    }

    @Test
    public void withBeepAndVibrateTurnedOffAScanIsSilent() throws Exception {
        // commit writes synchronously, so the settings are in place before the scanner starts and
        // reads them.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean(BeepManager.KEY_PLAY_BEEP, false).putBoolean(BeepManager.KEY_VIBRATE, false).commit();
        scanning();
        camera().invokePreviewCallback(qrFrame("silent"));
        assertEquals("silent", waitForResult().getResult());
        assertTrue(ShadowToneGenerator.getPlayedTones().isEmpty());
        assertFalse(vibrating());
    }

    @Test
    public void aHiCodeInAPreviewFrameShowsTheScannedSquareUprightBehindTheResult() {
        scanning();
        // 123 leaves rings 1 to 7 light; a dark patch in the frame's first corner shows the turn.
        camera().invokePreviewCallback(frameWith((x, y, side) -> ring(123).dark(x, y, side)
                || (x * 32 / side >= 2 && x * 32 / side < 6 && y * 32 / side >= 2 && y * 32 / side < 6)));

        DecodeResult result = waitForResult();
        // The value is padded with zeros to six digits, so 123 becomes 000123.
        assertEquals("000123", result.getResult());
        assertEquals("HICODE", result.getType());
        ShowActivity show = start(ShowActivity.class, nextStarted());
        waitUntil(() -> show.findViewById(R.id.llBitmap).getBackground() instanceof BitmapDrawable);
        Bitmap shown = ((BitmapDrawable) show.findViewById(R.id.llBitmap).getBackground()).getBitmap();
        assertEquals(300, shown.getWidth());
        // cell = 300 / 32 = 9, so the probes at 36 and 299 - 36 = 263 sit inside the four-cell
        // band near the top-left and top-right corners, where ring 123 is light; only the turned
        // patch can darken one of them.
        int cell = 300 / 32;
        assertEquals(0xff, shown.getPixel(4 * cell, 4 * cell) & 0xff);
        assertTrue((shown.getPixel(299 - 4 * cell, 4 * cell) & 0xff) < 64);
    }

    @Test
    public void takePictureDecodesTheCroppedAndTurnedPicture() throws Exception {
        MainActivity activity = scanning();
        // The picture's square, not the preview's, since taken pictures are 1280 x 960.
        Rect square = app.getCameraManager().get43PicRect();
        // Like frameWith, the square's top is passed as x and its left as y; value 2048 sets bit
        // 11, so only ring 14 - 11 = 3 is dark besides the border.
        PictureCamera.jpeg = jpeg(ringBitmap(1280, 960, 2048, square.top, square.left, square.width()));

        click(activity, R.id.tvTakePic);
        // A dialog stays open while the picture is decoded and is closed once the result is in.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        DecodeResult result = waitForResult();
        assertEquals("002048", result.getResult());
        assertEquals("HICODE", result.getType());
        // The stored bitmap is exactly as wide as the picture's square, which shows the picture
        // was cropped.
        assertEquals(square.width(), app.getHiData().getBitmap().getWidth());
        assertTrue(activity.isFinishing());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aPictureWithoutAHiCodeToastsAndTheScanGoesOn() throws Exception {
        MainActivity activity = scanning();
        // A side of 0 draws nothing, so the picture is plain white.
        PictureCamera.jpeg = jpeg(ringBitmap(1280, 960, 0, 0, 0, 0));
        Object request = previewCallback();

        click(activity, R.id.tvTakePic);
        waitUntil(() -> activity.getString(R.string.scanFalied).equals(ShadowToast.getTextOfLatestToast()));
        // A new frame request shows that preview scanning resumed after the failure.
        assertNotSame(request, previewCallback());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void aChosenImageWithAHiCodeOpensTheResultAndAnUnreadableOneToasts() throws Exception {
        MainActivity activity = scanning();
        click(activity, R.id.tvImages);
        Intent chooser = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps an intent for any image type.
        assertEquals("image/*", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getType());

        // Three bytes are no image, so decoding fails and only the toast follows.
        choose(activity, chooser, new byte[] {1, 2, 3});
        waitUntil(() -> activity.getString(R.string.scanFalied).equals(ShadowToast.getTextOfLatestToast()));

        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // Value 4095 sets bits 0 to 11, so rings 3 to 14 are dark; the 300 square at x = 50 fills
        // the height and leaves 50 pixels each side of a 400 x 300 image.
        ringBitmap(400, 300, 4095, 50, 0, 300).compress(Bitmap.CompressFormat.PNG, 100, png);
        choose(activity, chooser, png.toByteArray());
        assertEquals("004095", waitForResult().getResult());
        // A successful pick also closes the scanner.
        assertTrue(activity.isFinishing());
    }

    /**
     * Writes the bytes to a temporary file and hands its file URI back as the chooser's OK result,
     * as a gallery would.
     */
    private static void choose(Activity activity, Intent chooser, byte[] image) throws Exception {
        File file = File.createTempFile("chosen", ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(image);
        }
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
    }

    private static byte[] jpeg(Bitmap picture) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Quality 100 keeps JPEG loss low, so the code's dark and light cells stay apart.
        picture.compress(Bitmap.CompressFormat.JPEG, 100, out);
        return out.toByteArray();
    }
}
