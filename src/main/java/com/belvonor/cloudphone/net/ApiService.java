/*
 * Retrofit endpoints for getting and refreshing a Token. Each one POSTs its body and emits the
 * whole Response in an RxJava Observable, so callers can check the HTTP status as well as the
 * Token.
 */
package com.belvonor.cloudphone.net;

import com.belvonor.cloudphone.data.LoginReq;
import com.belvonor.cloudphone.data.Token;

import io.reactivex.rxjava3.core.Observable;

import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface ApiService {
    @POST("/api/tunny/token/get")
    Observable<Response<Token>> login(@Body LoginReq loginReq);

    @POST("/api/tunny/token/refresh")
    Observable<Response<Token>> refreshToken(@Body Token token);
}
