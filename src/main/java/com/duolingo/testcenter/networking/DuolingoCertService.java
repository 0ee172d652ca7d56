package com.duolingo.testcenter.networking;

import com.duolingo.testcenter.models.billing.PlayPayloadRequest;
import com.duolingo.testcenter.models.billing.PlayPayloadResponse;
import com.duolingo.testcenter.models.billing.PlayVerifyRequest;
import com.duolingo.testcenter.models.billing.PlayVerifyResponse;
import com.duolingo.testcenter.models.billing.StripeChargeResponse;
import com.duolingo.testcenter.models.session.ExamUploadCompleteResponse;
import com.duolingo.testcenter.models.session.S3UploadCredentials;
import com.duolingo.testcenter.upload2.UploadManager;

import retrofit.http.Body;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.Header;
import retrofit.http.POST;
import retrofit.http.Path;
import rx.Observable;

/**
 * Retrofit service of the test center (cert) server.
 */
public interface DuolingoCertService {

    @POST("/billing/play/payload")
    Observable<PlayPayloadResponse> getPlayPayload(@Body PlayPayloadRequest request);

    @POST("/billing/play/verify")
    Observable<PlayVerifyResponse> verifyPlayPurchase(@Body PlayVerifyRequest request);

    @FormUrlEncoded
    @POST("/billing/stripe/charge")
    Observable<StripeChargeResponse> chargeStripe(@Field("session_id") String sessionId,
                                                  @Field("card") String card,
                                                  @Field("currency_country") String currencyCountry,
                                                  @Header("Idempotency-Key") String idempotentKey);

    @GET("/uploads/{exam_id}/credentials")
    Observable<S3UploadCredentials> getUploadCredentials(@Path("exam_id") String examId);

    @FormUrlEncoded
    @POST("/uploads/{exam_id}/complete")
    Observable<ExamUploadCompleteResponse> uploadComplete(@Path("exam_id") String examId,
                                                          @Field("key_prefix") String keyPrefix);

    @GET("/uploads/{exam_id}/status")
    Observable<UploadManager.UploadStatus> getUploadStatus(@Path("exam_id") String examId);
}
