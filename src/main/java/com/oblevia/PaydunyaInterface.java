/*
 * Retrofit interface whose getStatus sends GET "status?token=<token>" and expects a list of
 * PayRetro.
 */
package com.oblevia;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

import java.util.List;

public interface PaydunyaInterface {

    @GET("status")
    Call<List<PayRetro>> getStatus(@Query("token") String token);
}
