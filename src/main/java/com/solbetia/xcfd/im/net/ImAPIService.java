/*
 * Retrofit interface whose two methods both post one multipart file part to the relative upload
 * path and return an untyped Call.
 */
package com.solbetia.xcfd.im.net;

import okhttp3.MultipartBody;

import retrofit2.Call;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

/**
 * APIService
 */

public interface ImAPIService {

    @Multipart
    @POST("upload")
    Call<Object> updateImage(@Part MultipartBody.Part file);

    @Multipart
    @POST("upload")
    Call<Object> updateAudio(@Part MultipartBody.Part file);

}
