package com.talvabex.services;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

/**
 * Multipart upload of a file (the profile's resume) into a folder of the file server.
 */
public interface UploadApi {

    @Multipart
    @POST("upload_file")
    Call<ResponseBody> uploadFile(@Part("folderName") RequestBody folderName,
                                  @Part("fileName") RequestBody fileName,
                                  @Part MultipartBody.Part file);
}
