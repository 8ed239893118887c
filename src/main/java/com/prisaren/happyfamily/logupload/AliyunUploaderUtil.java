/*
 * Wraps an Alibaba VOD upload client so that local files can be queued and uploaded to an OSS
 * bucket. Credentials, endpoint and bucket live in static fields that Setup overwrites, so every
 * instance shares them. The call order is createUploader, then init with a callback, then addFile
 * and start; init and addFile read the static fields at call time, so Setup must run before them.
 * Queued entries are looked up and removed by matching their local path without regard to case.
 */
package com.prisaren.happyfamily.logupload;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.sdk.android.vod.upload.VODUploadCallback;
import com.alibaba.sdk.android.vod.upload.VODUploadClient;
import com.alibaba.sdk.android.vod.upload.VODUploadClientImpl;
import com.alibaba.sdk.android.vod.upload.common.UploadStateType;
import com.alibaba.sdk.android.vod.upload.model.UploadFileInfo;

import java.io.File;
import java.util.List;

public class AliyunUploaderUtil {

    //认证信息
    private static String APP_KEY_ID = "YOUR_ACCESS_KEY_ID";
    private static String APP_KEY_SECRET = "YOUR_ACCESS_KEY_SECRET";

    private static String OSS_ADDR = "http://oss-cn-beijing.aliyuncs.com";
    private static String OSS_BUCKET = "vr-log";
    private static String OSS_SECURITY_TOKEN = "";
    private static String OSS_EXPIRETIME = "";

    /**
     * Only createUploader assigns this; an instance made with the plain constructor keeps it null,
     * which clear and deleteFile check before use.
     */
    private VODUploadClient aliyunUploader;

    /**
     * Changes only take effect for instances that call init or addFile afterwards, since those
     * read the fields when called.
     */
    public static void Setup(String app_key_id, String app_key_secret, String oss_addr, String oss_bucket, String oss_security_token, String oss_expiretime){
        APP_KEY_ID = app_key_id;
        APP_KEY_SECRET = app_key_secret;
        OSS_ADDR = oss_addr;
        OSS_BUCKET = oss_bucket;
        OSS_SECURITY_TOKEN = oss_security_token;
        OSS_EXPIRETIME = oss_expiretime;
    }

    public static AliyunUploaderUtil createUploader(Context context) {
        AliyunUploaderUtil uploaderUtil = new AliyunUploaderUtil();
        uploaderUtil.aliyunUploader = new VODUploadClientImpl(context);
        return uploaderUtil;
    }

    public void init(VODUploadCallback callback) {
        aliyunUploader.init(AliyunUploaderUtil.APP_KEY_ID, AliyunUploaderUtil.APP_KEY_SECRET, AliyunUploaderUtil.OSS_SECURITY_TOKEN, AliyunUploaderUtil.OSS_EXPIRETIME, callback);
    }

    public void addFile(String filePath, String remotePath) {
        // Keeps the text after the last separator, e.g. "/a/log/x.log" gives "x.log"; with no
        // separator lastIndexOf is -1, so the whole path is kept.
        String fileName = filePath.substring(filePath.lastIndexOf(File.separator) + 1);
        Log.d("AliyunUploaderUtil addFile path::",filePath);
        // Colons become underscores, e.g. "AA:BB" gives "AA_BB". An empty remotePath yields the
        // key "/x.log", and a null one yields "null/x.log" through string concatenation.
        if(!TextUtils.isEmpty(remotePath)){
            remotePath = remotePath.replaceAll(":","_");
        }
        aliyunUploader.addFile(filePath, OSS_ADDR, OSS_BUCKET, remotePath + "/" + fileName);
    }

    public void start() {
        aliyunUploader.start();
    }

    public void stop() {
        aliyunUploader.stop();
    }

    /**
     * Returns the first queued entry whose path equals file ignoring case, or null when none
     * matches.
     */
    public UploadFileInfo fileAdded(String file) {
        List<UploadFileInfo> list = aliyunUploader.listFiles();
        for (UploadFileInfo uploadFileInfo : list) {
            if (uploadFileInfo.getFilePath().equalsIgnoreCase(file)){
                return uploadFileInfo;
            }
        }
        return null;
    }

    public void fileResume(String file) {
        List<UploadFileInfo> list = aliyunUploader.listFiles();
        for (UploadFileInfo uploadFileInfo : list) {
            if (uploadFileInfo.getFilePath().equalsIgnoreCase(file)){
                uploadFileInfo.getStatus();
                UploadStateType type = UploadStateType.FAIlURE;
                break;
            }
        }
    }

    /**
     * Empties the client's queue only when the client exists and reports a list.
     */
    public void clear(){
        if(aliyunUploader != null && aliyunUploader.listFiles() != null) {
            aliyunUploader.clearFiles();
        }
    }

    /**
     * Removes queued entries by their index in the client's list when their non-empty path equals
     * file ignoring case; the list is fetched again on each check.
     */
    public void deleteFile(String file){
        if(aliyunUploader != null && aliyunUploader.listFiles() != null) {
            for (int index = 0; index < aliyunUploader.listFiles().size(); index++) {
                if(!TextUtils.isEmpty(aliyunUploader.listFiles().get(index).getFilePath()) && aliyunUploader.listFiles().get(index).getFilePath().equalsIgnoreCase(file)) {
                    aliyunUploader.deleteFile(index);
                }
            }
        }
    }

}
