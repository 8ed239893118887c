// Stand-in for the Aliyun VOD upload SDK's queue entry (com.alibaba.sdk.android.vod.upload.model.UploadFileInfo).
package com.alibaba.sdk.android.vod.upload.model;

import com.alibaba.sdk.android.vod.upload.common.UploadStateType;

/**
 * Keeps only path and status, unlike the SDK's fuller entry.
 */
public class UploadFileInfo {

    private final String filePath;
    protected volatile UploadStateType status = UploadStateType.INIT;

    protected UploadFileInfo(String filePath) {
        this.filePath = filePath;
    }

    public String getFilePath() {
        return filePath;
    }

    public UploadStateType getStatus() {
        return status;
    }
}
