/*
 * Callers must call init before run, because run reads mCode and mLocalPath. Results leave only
 * through the event bus: save posts progress, and failed posts a timeout exception itself, while
 * every other error is only logged. cancelCall acts on the call from the latest run.
 */
package com.daldaren.ihcode.data.remote;

import android.os.Environment;

import com.daldaren.ihcode.data.DataManager;
import com.daldaren.ihcode.data.EventPosterHelper;
import com.daldaren.ihcode.data.model.ProgressUpdateEvent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.SocketTimeoutException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import timber.log.Timber;

/**
 * Downloads the file hidden under a code into <external storage>/HiCode/ on OkHttp's own thread,
 * posting a ProgressUpdateEvent as bytes arrive and the SocketTimeoutException on a timeout.
 */
public class DownloadService {

    /**
     * One static client serves every instance, so all downloads share its connection pool and
     * dispatcher threads.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient();

    private String mCode;
    private String mLocalPath;
    private Call mCall;

    public void init(String url, String localPath) {
        // The value stored here is a code; run passes it to DataManager.fileUrl to build the
        // request.
        mCode = url;
        mLocalPath = localPath;
    }

    public void run() {
        final File file = new File(Environment.getExternalStorageDirectory(), "HiCode/" + mLocalPath);
        // Only the most recent call is kept, so cancelCall reaches the call from the last run and
        // no earlier one.
        mCall = CLIENT.newCall(new Request.Builder().url(DataManager.fileUrl(mCode)).build());
        mCall.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                failed(e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                // try-with-resources closes the body on every path, including the non-2xx one,
                // which releases the connection.
                try (ResponseBody body = response.body()) {
                    if (!response.isSuccessful()) {
                        // A non-2xx status becomes an IOException so it joins the same failure
                        // path; for example a 404 gives "HTTP 404", which is logged, not posted.
                        throw new IOException("HTTP " + response.code());
                    }
                    save(body, file);
                } catch (IOException e) {
                    failed(e);
                }
            }
        });
    }

    /**
     * A cancelled call ends either in onFailure or in an IOException inside save; both reach
     * failed and are only logged.
     */
    public void cancelCall() {
        if (mCall != null) {
            mCall.cancel();
        }
    }

    private static void save(ResponseBody body, File file) throws IOException {
        // The result of mkdirs is ignored, so a folder that can't be made shows up as
        // FileOutputStream throwing.
        file.getParentFile().mkdirs();
        long contentLength = body.contentLength();
        long bytesRead = 0;
        byte[] buffer = new byte[8192];
        try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(file)) {
            // One event per read of at most 8192 bytes: a 20000-byte body read in full chunks
            // gives events at 8192, 16384 and 20000, then the done event.
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
                bytesRead += n;
                EventPosterHelper.getInstance().postEventSafely(new ProgressUpdateEvent(bytesRead, contentLength, false));
            }
        }
        // Posted only after both streams have closed, so done means the file is fully written; an
        // exception earlier skips it.
        EventPosterHelper.getInstance().postEventSafely(new ProgressUpdateEvent(bytesRead, contentLength, true));
    }

    private static void failed(IOException e) {
        if (e instanceof SocketTimeoutException) {
            // The exception object is itself the event, so subscribers must take a
            // SocketTimeoutException parameter to see it.
            EventPosterHelper.getInstance().postEventSafely(e);
        } else {
            Timber.w(e, "Download stopped");
        }
    }
}
