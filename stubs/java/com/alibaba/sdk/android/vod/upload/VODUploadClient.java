// Stand-in for the Aliyun VOD upload SDK's client interface (com.alibaba.sdk.android.vod.upload.VODUploadClient):
// the members AliyunUploaderUtil calls.
package com.alibaba.sdk.android.vod.upload;

import com.alibaba.sdk.android.vod.upload.model.UploadFileInfo;

import java.util.List;

public interface VODUploadClient {

    void init(String accessKeyId, String accessKeySecret, String securityToken, String expireTime, VODUploadCallback callback);

    void addFile(String filePath, String endpoint, String bucket, String object);

    void start();

    void stop();

    List<UploadFileInfo> listFiles();

    void clearFiles();

    void deleteFile(int index);
}
