/*
 * Shows what a scanned code holds: the scan bitmap as a background, then either a link or a
 * downloadable file. onCreate reads a DecodeResult from the intent. A QRCODE result is shown at
 * once, while a HICODE result is sent to ShowPresenter, which answers through showResult or
 * ShowResultError. A file result starts a download whose progress, completion and timeouts arrive
 * as bus events on the subscriber methods. mProgress, isDownload and mHiResult are shared among
 * the lifecycle, click and event handlers, and the bus registration made in onCreate is undone in
 * onDestroy.
 */
package com.daldaren.ihcode.ui.show;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.daimajia.numberprogressbar.NumberProgressBar;
import com.daldaren.ihcode.HiCodeApplication;
import com.daldaren.ihcode.R;
import com.daldaren.ihcode.data.EventPosterHelper;
import com.daldaren.ihcode.data.model.DecodeResult;
import com.daldaren.ihcode.data.model.HiData;
import com.daldaren.ihcode.data.model.HiResult;
import com.daldaren.ihcode.data.model.ProgressUpdateEvent;
import com.daldaren.ihcode.ui.base.BaseActivity;
import com.daldaren.ihcode.ui.main.MainActivity;
import com.daldaren.ihcode.util.NetworkUtils;
import com.daldaren.ihcode.util.OpenFileUtils;
import com.squareup.otto.Subscribe;

import java.io.File;
import java.io.IOException;
import java.net.SocketTimeoutException;

import javax.inject.Inject;

public class ShowActivity extends BaseActivity implements ShowMvpView {
    @Bind(R.id.appBar) Toolbar appBar;
    @Bind(R.id.tvURL) TextView tvURL;
    @Bind(R.id.tvType) TextView tvType;
    @Bind(R.id.cvShow) CardView cvShow;

    /**
     * Set by getActivityComponent().inject in onCreate, before any use below.
     */
    @Inject ShowPresenter mShowPresenter;
    @Bind(R.id.rlFile) RelativeLayout rlFile;
    @Bind(R.id.tvFileName) TextView tvFileName;
    @Bind(R.id.npbDownload) NumberProgressBar npbDownload;
    @Bind(R.id.tvTotal) TextView tvTotal;
    @Bind(R.id.tvGot) TextView tvGot;
    @Bind(R.id.tvOpenFile) TextView tvOpenFile;
    @Bind(R.id.tvCancel) TextView tvCancel;
    @Bind(R.id.tvReDownload) TextView tvReDownload;
    @Bind(R.id.tvOpenBrowser) TextView tvOpenBrowser;
    @Bind(R.id.rlURL) RelativeLayout rlURL;
    @Bind(R.id.llBitmap) LinearLayout llBitmap;

    /**
     * Shown from onCreate until a result or error arrives; while it shows, the back key only
     * closes it.
     */
    private ProgressDialog mProgress;

    private HiData mHiData;
    private HiResult mHiResult;
    /**
     * Read from the intent extra "DECODE_RESULT". It picks the branch in onCreate and
     * onOpenBrowser, and its result string is what downloadFile passes to the presenter.
     */
    private DecodeResult mDecodeResult;
    /**
     * True once a download has been requested from the presenter. onBackPressed uses it to cancel
     * before leaving, and the cancel and timeout handlers clear it.
     */
    private boolean isDownload = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection must run before attachView uses mShowPresenter. ButterKnife.bind needs the
        // layout set first because it looks views up by id.
        getActivityComponent().inject(this);
        setContentView(R.layout.activity_show);
        ButterKnife.bind(this);
        mShowPresenter.attachView(this);

        // Creates mProgress, so it must come before the QRCODE branch below dismisses it.
        initView();

        // Registered before the presenter calls, so the subscriber methods are in place while
        // those calls run.
        EventPosterHelper.getInstance().getBus().register(this);

        mHiData = HiCodeApplication.get(this).getHiData();
        mShowPresenter.showScanBitmap(mHiData);

        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        // With no extras bundle or no such key this stays null, no branch below runs, and the
        // progress dialog stays up until back is pressed.
        mDecodeResult = (bundle == null ? null : (DecodeResult) bundle.getParcelable("DECODE_RESULT"));

        if (mDecodeResult != null) {
            switch (mDecodeResult.getType()){
                // QR content is shown directly without a lookup; htmlEncode escapes it, so any
                // markup in the scanned text appears literally under the underline.
                case "QRCODE":
                    tvType.setText("URL");
                    tvURL.setVisibility(View.VISIBLE);
                    tvOpenBrowser.setVisibility(View.VISIBLE);
                    rlFile.setVisibility(View.GONE);
                    rlURL.setVisibility(View.VISIBLE);
                    tvURL.setText(Html.fromHtml("<u>" + TextUtils.htmlEncode(mDecodeResult.getResult()) + "</u>"));
                    tvURL.setAutoLinkMask(Linkify.ALL);
                    tvURL.setMovementMethod(LinkMovementMethod.getInstance());
                    mProgress.dismiss();
                    break;
                case "HICODE":
                    // Leading zeros are stripped before the lookup, e.g. "000123" becomes "123".
                    mShowPresenter.decodeRequest(mDecodeResult.getResult().replaceAll("^0*", ""));
                    break;
                default:break;
            }
        }
    }


    /**
     * Makes the toolbar's back arrow act like the back key, then creates and shows the
     * non-cancelable progress dialog.
     */
    private void initView(){
        setSupportActionBar(appBar);
        appBar.setNavigationIcon(R.mipmap.ic_back_48);
        appBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        mProgress = new ProgressDialog(this);
        mProgress.setMessage(getResources().getString(R.string.scanning));
        mProgress.setCancelable(false);
        mProgress.show();
        // Because setCancelable(false) keeps back from closing the dialog, this listener closes it
        // on key-down; returning false leaves the event unconsumed.
        mProgress.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                    dismissDialog();
                }
                return false;
            }
        });
    }

    private void dismissDialog(){
        // Skips the dismiss when the activity is finishing or the dialog is absent or already
        // hidden.
        if (!isFinishing() && mProgress != null && mProgress.isShowing()){
            mProgress.dismiss();
        }
    }

    @Override
    public void onBackPressed() {
        // A back press while the dialog is up only closes it and keeps this screen open; a later
        // press leaves.
        if (mProgress != null && mProgress.isShowing()){
            dismissDialog();
        } else {
            // The presenter is asked to cancel only when a download was started.
            if (isDownload) {
                mShowPresenter.cancelDownload();
            }
            // 销毁本活动
            finish();
            // Returns to MainActivity only when the shared HiData still holds a scan bitmap.
            if (HiCodeApplication.get(this).getHiData().getBitmap() != null){
                Intent intent = new Intent(this, MainActivity.class);
                startActivity(intent);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Unregisters from the bus once, and drops a lookup that is still running.
        EventPosterHelper.getInstance().getBus().unregister(this);
        mShowPresenter.detachView();
        super.onDestroy();
    }

    @Override
    public void showResult(HiResult hiResult){
        // A null result or null type is handled like the hideNothing error: a message in the URL
        // panel, with the browser button and type label hidden.
        if (hiResult == null || hiResult.getType() == null){
            rlFile.setVisibility(View.GONE);
            rlURL.setVisibility(View.VISIBLE);
            tvURL.setText(getResources().getString(R.string.hideNothing));
            tvOpenBrowser.setVisibility(View.INVISIBLE);
            tvType.setVisibility(View.INVISIBLE);
            if (mProgress != null && mProgress.isShowing()) mProgress.dismiss();
            return;
        }

        mHiResult = hiResult;

        // Only "url" and "file" change the panels; any other type just stores the result and
        // closes the dialog.
        if (hiResult.getType().equals("url")) {
            tvURL.setText(Html.fromHtml("<u>" + hiResult.getContent() + "</u>"));
            tvURL.setAutoLinkMask(Linkify.ALL);
            tvURL.setMovementMethod(LinkMovementMethod.getInstance());
            tvType.setText("URL");
            rlFile.setVisibility(View.GONE);
            rlURL.setVisibility(View.VISIBLE);
        }
        else if (hiResult.getType().equals("file")) {
            rlFile.setVisibility(View.VISIBLE);
            rlURL.setVisibility(View.GONE);
            tvTotal.setVisibility(View.VISIBLE);
            tvGot.setVisibility(View.VISIBLE);
            npbDownload.setVisibility(View.VISIBLE);
            tvCancel.setVisibility(View.VISIBLE);
            tvType.setText("FILE");
            tvFileName.setText(hiResult.getFilename());
            // Starts the download right after the file panel and its progress widgets are made
            // visible.
            downloadFile(hiResult);
        }

        if (mProgress != null && mProgress.isShowing()) mProgress.dismiss();
    }

    @Override
    public void ShowResultError(String message){
        // The known keys are checkInternet, which shows a toast, and hideNothing, which shows the
        // empty-result panel; any other key only closes the dialog.
        switch (message){
            case "checkInternet":
                Toast.makeText(this, getResources().getString(R.string.checkInternet),
                        Toast.LENGTH_LONG).show();
                break;
            case "hideNothing":
                rlFile.setVisibility(View.GONE);
                rlURL.setVisibility(View.VISIBLE);
                tvURL.setText(getResources().getString(R.string.hideNothing));
                tvOpenBrowser.setVisibility(View.INVISIBLE);
                tvType.setVisibility(View.INVISIBLE);
                break;
        }
        if (mProgress != null && mProgress.isShowing()) mProgress.dismiss();
    }

    @Subscribe
    public void answerProgressUpdate(ProgressUpdateEvent pue){
        // Byte counts are divided by 1024 twice, e.g. a total of 2097152 and 1048576 read give
        // "共2.00MB", "1.00MB," and progress 50.
        double total = pue.getContentLength() * 1.0  / 1024 / 1024;
        double got = pue.getBytesRead() * 1.0 / 1024 / 1024;
        tvTotal.setText(String.format("共%.2fMB", total));
        tvGot.setText(String.format("%.2fMB,", got));
        int progress = (int) (got * 100 / total);
        npbDownload.setProgress(progress);
        // On completion the progress widgets and cancel button are hidden and only the open-file
        // button is shown.
        if (pue.isDone()){
            tvOpenFile.setVisibility(View.VISIBLE);
            tvTotal.setVisibility(View.INVISIBLE);
            tvGot.setVisibility(View.INVISIBLE);
            npbDownload.setVisibility(View.INVISIBLE);
            tvCancel.setVisibility(View.INVISIBLE);
        }
    }

    @Subscribe
    public void answerBitmap(Bitmap bitmap){
        llBitmap.setBackground(new BitmapDrawable(getResources(), bitmap));
    }

    /**
     * A timeout is handled like a user cancel: the presenter cancels, isDownload clears and the
     * re-download button replaces cancel.
     */
    @Subscribe
    public void answerSocketTimeoutException(SocketTimeoutException e){
        Toast.makeText(this, R.string.socketTimeOut, Toast.LENGTH_LONG).show();
        mShowPresenter.cancelDownload();
        isDownload = false;
        tvCancel.setVisibility(View.INVISIBLE);
        tvReDownload.setVisibility(View.VISIBLE);
    }

    @OnClick(R.id.tvOpenBrowser)
    public void onOpenBrowser(View v){
        String res = "";
        // QRCODE opens the scanned text and HICODE the looked-up content; any other type leaves
        // res empty.
        switch (mDecodeResult.getType()) {
            case "QRCODE": res = mDecodeResult.getResult(); break;
            case "HICODE": res = mHiResult.getContent(); break;
            default:break;
        }
        if (!res.startsWith("http")) res = "http://" + res;
        Uri uri = Uri.parse(res);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(intent);
    }

    @OnClick(R.id.tvCancel)
    public void onCancelClick(View v){
        // Also reached from the mobile-data prompt's No button with a null view, which this method
        // does not use.
        mShowPresenter.cancelDownload();
        isDownload = false;
        tvCancel.setVisibility(View.INVISIBLE);
        tvReDownload.setVisibility(View.VISIBLE);
    }

    @OnClick(R.id.tvReDownload)
    public void onReDownloadClick(View v){
        // Swaps the buttons back and reruns downloadFile, which checks the path and the network
        // again.
        tvCancel.setVisibility(View.VISIBLE);
        tvReDownload.setVisibility(View.INVISIBLE);
        downloadFile(mHiResult);
    }

    @OnClick(R.id.tvOpenFile)
    public void onOpenFileClick(View v){
        // The name is resolved under the HiCode folder. A null or escaping name, or a path that is
        // not an existing regular file, ends the click with no action.
        File currentPath = getDownloadedFile(mHiResult.getFilename());
        if (currentPath == null || !currentPath.isFile()) return;
        Intent intent;
        // Categories are tried in this order and the first matching ending wins; a name with no
        // listed ending opens nothing.
        String fileName = currentPath.toString();
        // 图像文件
        if (checkEndsWithInStringArray(fileName, getResources().getStringArray(R.array.fileEndingImage))) {
            intent = OpenFileUtils.getImageFileIntent(currentPath);
            startActivity(intent);
        }
        // Web文件
        else if (checkEndsWithInStringArray(fileName, getResources().getStringArray(R.array.fileEndingWebText))) {
            intent = OpenFileUtils.getHtmlFileIntent(currentPath);
            startActivity(intent);
        }
        // 软件文件
        else if (checkEndsWithInStringArray(fileName, getResources().getStringArray(R.array.fileEndingPackage))) {
            intent = OpenFileUtils.getApkFileIntent(currentPath);
            startActivity(intent);
        }
        // 音频文件
        else if (checkEndsWithInStringArray(fileName, getResources().getStringArray(R.array.fileEndingAudio))) {
            intent = OpenFileUtils.getAudioFileIntent(currentPath);
            startActivity(intent);
        }
        // 视频文件
        else if (checkEndsWithInStringArray(fileName, getResources().getStringArray(R.array.fileEndingVideo))) {
            intent = OpenFileUtils.getVideoFileIntent(currentPath);
            startActivity(intent);
        }
        // 文本文件
        else if (checkEndsWithInStringArray(fileName, getResources().getStringArray(R.array.fileEndingText))) {
            intent = OpenFileUtils.getTextFileIntent(currentPath);
            startActivity(intent);
        }
        // PDF文件
        else if (checkEndsWithInStringArray(fileName, getResources().getStringArray(R.array.fileEndingPdf))) {
            intent = OpenFileUtils.getPdfFileIntent(currentPath);
            startActivity(intent);
        }
        // Word文件
        else if (checkEndsWithInStringArray(fileName, getResources().getStringArray(R.array.fileEndingWord))) {
            intent = OpenFileUtils.getWordFileIntent(currentPath);
            startActivity(intent);
        }
        // Excel文件
        else if (checkEndsWithInStringArray(fileName, getResources().getStringArray(R.array.fileEndingExcel))) {
            intent = OpenFileUtils.getExcelFileIntent(currentPath);
            startActivity(intent);
        }
        // PPT文件
        else if (checkEndsWithInStringArray(fileName, getResources().getStringArray(R.array.fileEndingPPT))) {
            intent = OpenFileUtils.getPPTFileIntent(currentPath);
            startActivity(intent);
        }
    }

    /**
     * Builds <external storage>/HiCode/<fileName> and returns it only if its canonical path stays
     * inside the canonical HiCode folder. For example, "a.pdf" passes while "../a.pdf" resolves
     * outside and gives null; an IOException also gives null.
     */
    private File getDownloadedFile(String fileName) {
        if (fileName == null) return null;
        File folder = new File(Environment.getExternalStorageDirectory() + "/HiCode");
        File file = new File(Environment.getExternalStorageDirectory()
                + String.format("/HiCode/%s", fileName));
        try {
            // Appending the separator keeps a sibling folder such as HiCode2 from matching the
            // prefix.
            String base = folder.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(base) ? file : null;
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * A plain, case-sensitive suffix check; an empty array gives false.
     */
    private boolean checkEndsWithInStringArray(String checkItsEnd, String[] fileEndings) {
        for (String aEnd : fileEndings) {
            if (checkItsEnd.endsWith(aEnd))
                return true;
        }
        return false;
    }

    private void downloadFile(final HiResult hiResult){
        // Does nothing when the file name is null or resolves outside the HiCode folder.
        if (getDownloadedFile(hiResult.getFilename()) == null) return;
        // Off Wi-Fi the download waits for confirmation; answering No behaves like the cancel
        // button and shows re-download.
        if (!NetworkUtils.isWiFi(this)){
            new AlertDialog.Builder(this)
                    .setTitle("您正在使用移动数据流量")
                    .setMessage("确定下载吗？")
                    .setPositiveButton("是", new DialogInterface.OnClickListener(){
                        @Override
                        public void onClick(DialogInterface dialog, int which){
                            // Passes the unstripped decode result, not the zero-trimmed string
                            // used for the lookup, together with the file name.
                            mShowPresenter.downloadFile(mDecodeResult.getResult(), hiResult.getFilename());
                            isDownload = true;
                        }
                    }).setNegativeButton("否", new DialogInterface.OnClickListener(){
                @Override
                public void onClick(DialogInterface dialog, int which){
                    onCancelClick(null);
                }
            })
                    .show();
        }
        else {
            mShowPresenter.downloadFile(mDecodeResult.getResult(), hiResult.getFilename());
            isDownload = true;
        }
    }

}
