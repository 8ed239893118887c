package com.prisaren.happyfamily.logupload.net;

/**
 * Holds the server settings LogService is started with.
 */
public class NetUtil {

    private static final NetUtil instance = new NetUtil();

    private String appKey;
    private String appSecret;
    private String channel;
    private String url;

    public static NetUtil getInstance() {
        return instance;
    }

    /** The fourth argument is given "" by its only caller and kept nowhere. */
    public void initLocalEvm(String appKey, String appSecret, String channel, String unused, String url) {
        this.appKey = appKey;
        this.appSecret = appSecret;
        this.channel = channel;
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public String getAppKey() {
        return appKey;
    }

    public String getChannel() {
        return channel;
    }

    public String getAppSecret() {
        return appSecret;
    }
}
