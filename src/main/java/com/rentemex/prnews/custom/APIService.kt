/*
 * Declares Retrofit calls that each send one multipart POST with the given parts and return the
 * reply body as a String. Retrofit resolves each relative path against the base URL of the
 * instance that creates this interface. Each parameter is a finished MultipartBody.Part, so the
 * caller builds every field, including its form name and any file body, before calling. The
 * returned Call does nothing until it is executed or enqueued.
 */
package com.rentemex.prnews.custom

import okhttp3.MultipartBody
import retrofit2.Call
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part

interface APIService {

    /**
     * The parts go into the request body in the order of the parameters.
     */
    @Multipart
    @POST("upload_post.php")
    fun uploadNews(@Part fileimagevideo : MultipartBody.Part,
                      @Part type : MultipartBody.Part,
                      @Part title : MultipartBody.Part,
                      @Part content : MultipartBody.Part,
                      @Part user_id : MultipartBody.Part):Call<String>

    /**
     * Sends the same endpoint and the same six parts as uploadVideoToServer.
     */
    @Multipart
    @POST("videoUpload")
    fun uploadVideo(@Part app_key: MultipartBody.Part,
                 @Part id: MultipartBody.Part,
                 @Part title: MultipartBody.Part,
                 @Part description: MultipartBody.Part,
                 @Part video: MultipartBody.Part,
                 @Part product_id: MultipartBody.Part):Call<String>


    /**
     * The file part here is also the parameter called video, but its form name comes from the Part
     * the caller built.
     */
    @Multipart
    @POST("audioUpload")
    fun uploadAudioToServer(@Part app_key: MultipartBody.Part,
                            @Part id: MultipartBody.Part,
                            @Part title: MultipartBody.Part,
                            @Part description: MultipartBody.Part,
                            @Part video: MultipartBody.Part,
                            @Part product_id: MultipartBody.Part):Call<String>

    @Multipart
    @POST("videoUpload")
    fun uploadVideoToServer(@Part app_key: MultipartBody.Part,
                                       @Part id: MultipartBody.Part,
                                       @Part title: MultipartBody.Part,
                                       @Part description: MultipartBody.Part,
                                       @Part video: MultipartBody.Part,
                                       @Part product_id: MultipartBody.Part):Call<String>

}
