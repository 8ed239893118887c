package com.prisaren.happyfamily.logupload;

import android.content.Context;
import android.content.Intent;

public class LogServiceUtil {

    /**
     * @param context
     * @param appKey    服务器分配给的appkey
     * @param appSecret 服务器分配的appsecret
     * @param channel   服务器分配的channel
     * @param url       上传服务器的链接（以http开头）
     * @param oss_app_key_id 阿里云秘钥id
     * @param oss_app_key_secret 阿里云秘钥密码
     * @param oss_end_point 地域endpoint
     * @param oss_bucket_name bucket名字
     */
    public static void startLogService(Context context,
                                       String appKey,
                                       String appSecret,
                                       String channel,
                                       String url,
                                       String oss_app_key_id,
                                       String oss_app_key_secret,
                                       String oss_end_point,
                                       String oss_bucket_name
    ){
        // Short form: passes "" for the security token and the expire time.
        startLogService(context,appKey,appSecret,channel,url,oss_app_key_id,oss_app_key_secret,oss_end_point,oss_bucket_name,"","");
    }

    /**
     * @param context
     * @param appKey    服务器分配给的appkey
     * @param appSecret 服务器分配的appsecret
     * @param channel   服务器分配的channel
     * @param url       上传服务器的链接（以http开头）
     * @param oss_app_key_id 阿里云秘钥id
     * @param oss_app_key_secret 阿里云秘钥密码
     * @param oss_end_point 地域endpoint
     * @param oss_bucket_name bucket名字
     * @param oss_security_token
     * @param oss_expire_time
     */
    public static void startLogService(Context context,
                                       String appKey,
                                       String appSecret,
                                       String channel,
                                       String url,
                                       String oss_app_key_id,
                                       String oss_app_key_secret,
                                       String oss_end_point,
                                       String oss_bucket_name,
                                       String oss_security_token,
                                       String oss_expire_time
    ){
        // The extra keys must match the names read in LogService.onStartCommand.
        Intent intent = new Intent(context, LogService.class);
        intent.putExtra("appKey",appKey);
        intent.putExtra("appSecret",appSecret);
        intent.putExtra("channel",channel);
        intent.putExtra("url",url);
        intent.putExtra("oss_app_key_id",oss_app_key_id);
        intent.putExtra("oss_app_key_secret",oss_app_key_secret);
        intent.putExtra("oss_end_point",oss_end_point);
        intent.putExtra("oss_bucket_name",oss_bucket_name);
        intent.putExtra("oss_expire_time",oss_expire_time);
        intent.putExtra("oss_security_token",oss_security_token);
        // On a running service this only delivers a new onStartCommand, which replaces the
        // uploader. The timer from onCreate keeps going.
        context.startService(intent);
    }

}
