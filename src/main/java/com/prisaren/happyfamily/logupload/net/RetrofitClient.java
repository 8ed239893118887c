package com.prisaren.happyfamily.logupload.net;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitClient {

    /** A service on the URL NetUtil holds at the time of the call, reading JSON with Gson. */
    public static <T> T getInstance(Class<T> service) {
        return new Retrofit.Builder()
                .baseUrl(NetUtil.getInstance().getUrl())
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(service);
    }
}
