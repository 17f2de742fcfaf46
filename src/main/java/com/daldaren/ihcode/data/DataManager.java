package com.daldaren.ihcode.data;

import com.daldaren.ihcode.data.model.HiResult;
import com.daldaren.ihcode.data.remote.HiCodeService;

import okhttp3.HttpUrl;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import rx.Observable;

/**
 * The app's one way to the HiCode server, whose base address is the string resource
 * hicode_server.
 */
public class DataManager {

    private static HttpUrl sServer;

    private final HiCodeService mHiCodeService;

    public DataManager(String server) {
        sServer = HttpUrl.get(server);
        mHiCodeService = new Retrofit.Builder()
                .baseUrl(sServer)
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(HiCodeService.class);
    }

    /**
     * Where the server serves the file hidden under a code.
     */
    public static HttpUrl fileUrl(String code) {
        return sServer.newBuilder().addPathSegment("file").addQueryParameter("code", code).build();
    }

    public Observable<HiResult> decodeRequest(String code) {
        return mHiCodeService.decode(code);
    }
}
