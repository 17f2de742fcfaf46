/*
 * Covers the result screen for HiCodes and for other scanned text. hiCode seeds the app's HiData
 * and builds the screen's intent; the screen then asks the server about the code, and its answer
 * decides between a link, a nothing-hidden notice and a file to download. Some tests swap the
 * app's DataManager by reflection to hold answers back or fail them, and confirm picks out the
 * mobile-data question from the other dialogs.
 */
package com.daldaren.ihcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import com.daimajia.numberprogressbar.NumberProgressBar;
import com.daldaren.ihcode.data.DataManager;
import com.daldaren.ihcode.data.EventPosterHelper;
import com.daldaren.ihcode.data.model.DecodeResult;
import com.daldaren.ihcode.data.model.HiData;
import com.daldaren.ihcode.data.model.HiResult;
import com.daldaren.ihcode.data.model.ProgressUpdateEvent;
import com.daldaren.ihcode.ui.main.MainActivity;
import com.daldaren.ihcode.ui.show.ShowActivity;
import com.daldaren.ihcode.ui.show.ShowPresenter;
import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.subjects.PublishSubject;

/** The result screen for a HiCode, against the stand-in server that the build starts. */
public class ShowTest extends AppDriver {

    private Intent hiCode(String code) {
        // The screen expects a scanned bitmap in HiData, so a small 8 x 8 one is set before each
        // start.
        app.setHiData(new HiData("Bitmap", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888), null, 0, 0));
        return new Intent(app, ShowActivity.class).putExtra("DECODE_RESULT", new DecodeResult(code, "HICODE"));
    }

    private static String text(ShowActivity show, int id) {
        return ((TextView) show.findViewById(id)).getText().toString();
    }

    private static int visibility(ShowActivity show, int id) {
        return show.findViewById(id).getVisibility();
    }

    /** The mobile-data confirmation, the one dialog besides the scanning one. */
    private static AlertDialog confirm() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Progress dialogs, a missing dialog and a dismissed one all count as no open question, so
        // null means none is waiting for an answer.
        return dialog instanceof ProgressDialog || dialog == null || !dialog.isShowing() ? null : dialog;
    }

    private static void answerConfirm(int button) {
        waitUntil(() -> confirm() != null);
        confirm().getButton(button).performClick();
        // The main loop runs once more so the button's effect is handled before the test checks
        // it.
        idle();
    }

    @Test
    public void aUrlUnderTheCodeShowsAsALinkThatOpensInTheBrowser() {
        ShowActivity show = start(ShowActivity.class, hiCode("000007"));
        // The lookup answers off the main thread, so the test polls until the link text arrives.
        waitUntil(() -> text(show, R.id.tvURL).equals("hicode.example.org/about"));
        assertEquals("URL", text(show, R.id.tvType));
        click(show, R.id.tvOpenBrowser);
        Intent browser = nextStarted();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://hicode.example.org/about", browser.getDataString());
    }

    @Test
    public void aCodeTheServerDoesNotHoldShowsThatNothingIsHidden() {
        ShowActivity show = start(ShowActivity.class, hiCode("000999"));
        waitUntil(() -> text(show, R.id.tvURL).equals(show.getString(R.string.hideNothing)));
        // With nothing to open, the browser button stays hidden and the progress dialog is closed.
        assertEquals(View.INVISIBLE, visibility(show, R.id.tvOpenBrowser));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void scannedTextWithMarkupShowsAsItIsAndLinksNowhereElse() {
        String markup = "<a href=\"http://elsewhere.example\">www.example.com</a>";
        ShowActivity show = start(ShowActivity.class, new Intent(app, ShowActivity.class)
                .putExtra("DECODE_RESULT", new DecodeResult(markup, "QRCODE")));
        // The text stays exactly the markup string, so it was not read as HTML and gained no link
        // of its own.
        assertEquals(markup, text(show, R.id.tvURL));
    }

    @Test
    public void aClosedScreenDropsEveryLookupAndTakesNoMoreEvents() {
        List<PublishSubject<HiResult>> answers = new ArrayList<>();
        ReflectionHelpers.setField(app, "mDataManager", new DataManager(app.getString(R.string.hicode_server)) {
            @Override
            public Observable<HiResult> decodeRequest(String code) {
                // Each lookup gets a subject that never answers, kept so the test can later see
                // whether anyone still listens.
                PublishSubject<HiResult> answer = PublishSubject.create();
                answers.add(answer);
                return answer;
            }
        });
        // Left out of controllers, since the test destroys this screen itself and teardown would
        // close it again.
        ActivityController<ShowActivity> controller = Robolectric.buildActivity(ShowActivity.class, hiCode("004095")).setup();
        ShowActivity show = controller.get();
        ((ShowPresenter) ReflectionHelpers.getField(show, "mShowPresenter")).decodeRequest("4095");
        // The screen's own lookup and the extra one both exist, and the second has a subscriber,
        // before the screen closes.
        waitUntil(() -> answers.size() == 2 && answers.get(1).hasObservers());

        controller.pause().stop().destroy();
        // Destroying the screen unsubscribes from both pending lookups.
        assertFalse(answers.get(0).hasObservers() || answers.get(1).hasObservers());
        EventPosterHelper.getInstance().postEventSafely(new ProgressUpdateEvent(1, 1, true));
        // A finished-download event after destroy does not reveal the open button, so the screen
        // no longer listens to the event bus.
        assertNotEquals(View.VISIBLE, visibility(show, R.id.tvOpenFile));
        assertTrue(show.isDestroyed() && show.isDestroyed());
    }

    @Test
    public void aHostThatDoesNotResolveAsksToCheckTheInternet() {
        ReflectionHelpers.setField(app, "mDataManager", new DataManager(app.getString(R.string.hicode_server)) {
            @Override
            public Observable<HiResult> decodeRequest(String code) {
                return Observable.error(new UnknownHostException("hicode.invalid"));
            }
        });
        ShowActivity show = start(ShowActivity.class, hiCode("000123"));
        // A host that cannot be resolved ends in a toast asking the user to check the connection.
        waitUntil(() -> show.getString(R.string.checkInternet).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void onMobileDataAFileDownloadsOnceConfirmedAndOpensAsItsKind() throws Exception {
        ShowActivity show = start(ShowActivity.class, hiCode("004095"));
        // Refusing the mobile-data question leaves the file shown by name with a re-download
        // button and no cancel button.
        answerConfirm(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(View.VISIBLE, visibility(show, R.id.rlFile));
        assertEquals("manual.pdf", text(show, R.id.tvFileName));
        assertEquals(View.VISIBLE, visibility(show, R.id.tvReDownload));
        assertEquals(View.INVISIBLE, visibility(show, R.id.tvCancel));

        click(show, R.id.tvReDownload);
        // Confirming this time lets the download run to the end.
        answerConfirm(DialogInterface.BUTTON_POSITIVE);
        waitUntil(() -> visibility(show, R.id.tvOpenFile) == View.VISIBLE);
        File file = new File(Environment.getExternalStorageDirectory(), "HiCode/manual.pdf");
        // The saved file has the same length as the file the server sends.
        assertEquals(new File("stubs/files/manual.pdf").length(), file.length());
        assertEquals("共0.04MB", text(show, R.id.tvTotal));
        assertEquals(100, ((NumberProgressBar) show.findViewById(R.id.npbDownload)).getProgress());
        // Cancel is hidden again once the download is complete.
        assertEquals(View.INVISIBLE, visibility(show, R.id.tvCancel));

        click(show, R.id.tvOpenFile);
        Intent open = nextStarted();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        // The file opens with the type that matches its pdf extension.
        assertEquals("application/pdf", open.getType());
        assertEquals(file.getPath(), open.getData().getPath());
    }

    @Test
    public void onWifiAFileDownloadsAtOnce() {
        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A connected Wi-Fi network makes the screen download without asking first.
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // An unpadded code also works here.
        ShowActivity show = start(ShowActivity.class, hiCode("2048"));
        waitUntil(() -> visibility(show, R.id.tvOpenFile) == View.VISIBLE);
        assertNull(confirm());
        click(show, R.id.tvOpenFile);
        assertEquals("text/plain", nextStarted().getType());
    }

    @Test
    public void aFileNamedOutsideTheHiCodeFolderIsNeitherFetchedNorOpened() {
        ShowActivity show = start(ShowActivity.class, hiCode("000999"));
        waitUntil(() -> text(show, R.id.tvURL).equals(show.getString(R.string.hideNothing)));
        // A server answer whose file name climbs out of the download folder is fed to the screen
        // directly.
        show.showResult(new Gson().fromJson("{\"type\":\"file\",\"filename\":\"../outside.txt\"}", HiResult.class));
        assertEquals(View.VISIBLE, visibility(show, R.id.rlFile));
        assertNull(confirm());
        click(show, R.id.tvOpenFile);
        // The file row shows, but nothing is downloaded, no question is asked, and tapping open
        // starts nothing.
        assertNull(nextStarted());
    }

    @Test
    public void backClosesTheDialogFirstThenCancelsTheDownloadAndReturnsToTheScanner() {
        ActivityController<ShowActivity> controller = Robolectric.buildActivity(ShowActivity.class, hiCode("004095"));
        // Added by hand because only create runs here, which launch's full setup would not allow.
        controllers.add(controller);
        ShowActivity show = controller.create().get();
        // Only created, the screen shows its dialog, and back closes that dialog instead of the
        // screen.
        show.onBackPressed();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(show.isFinishing());

        // The rest of the lifecycle runs so the lookup and the mobile-data question can follow.
        controller.start().postCreate(null).resume().visible();
        answerConfirm(DialogInterface.BUTTON_POSITIVE);
        show.onBackPressed();
        // Back during the confirmed download finishes the screen and returns to the scanner.
        assertTrue(show.isFinishing());
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
    }
}
