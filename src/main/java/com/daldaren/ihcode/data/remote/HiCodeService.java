package com.daldaren.ihcode.data.remote;

import com.daldaren.ihcode.data.model.HiResult;

import retrofit2.http.GET;
import retrofit2.http.Query;
import rx.Observable;

/**
 * The HiCode server's lookup: what is hidden under a code.
 */
public interface HiCodeService {

    @GET("hicode")
    Observable<HiResult> decode(@Query("code") String code);
}
