package com.prisaren.happyfamily.logupload.net.service;

import com.prisaren.happyfamily.logupload.bean.WhileListBean;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

public interface APIService {

    /** The white list: the signed pairs and the sign as query parameters. */
    @GET("log/whitelist")
    Call<WhileListBean> getMac(@QueryMap Map<String, String> params, @Query("sign") String sign);
}
