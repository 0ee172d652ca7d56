package com.duolingo.testcenter.networking;

import com.duolingo.testcenter.models.User;

import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;
import rx.Observable;

/**
 * Retrofit service of the test center (cert) server.
 */
public interface DuolingoCertService {

    /**
     * Signs in with email and password; with signUp, creates the account first. A success sets
     * the auth_tkt cookie.
     */
    @FormUrlEncoded
    @POST("/login")
    Observable<User> login(@Field("email") String email, @Field("password") String password,
                           @Field("signup") boolean signUp);

    /**
     * Signs in with a Google token, creating the account on its first use. A success sets the
     * auth_tkt cookie.
     */
    @FormUrlEncoded
    @POST("/login")
    Observable<User> loginWithGoogle(@Field("google_token") String token);
}
