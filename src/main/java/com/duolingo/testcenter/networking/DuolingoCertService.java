package com.duolingo.testcenter.networking;

import com.duolingo.testcenter.models.session.ExamUploadCompleteResponse;
import com.duolingo.testcenter.models.session.S3UploadCredentials;
import com.duolingo.testcenter.upload2.UploadManager;

import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Path;
import rx.Observable;

/**
 * Retrofit service of the test center (cert) server.
 */
public interface DuolingoCertService {

    @GET("/uploads/{exam_id}/credentials")
    Observable<S3UploadCredentials> getUploadCredentials(@Path("exam_id") String examId);

    @FormUrlEncoded
    @POST("/uploads/{exam_id}/complete")
    Observable<ExamUploadCompleteResponse> uploadComplete(@Path("exam_id") String examId,
                                                          @Field("key_prefix") String keyPrefix);

    @GET("/uploads/{exam_id}/status")
    Observable<UploadManager.UploadStatus> getUploadStatus(@Path("exam_id") String examId);
}
