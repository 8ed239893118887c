// Stand-in for the Aliyun VOD upload SDK's upload states (com.alibaba.sdk.android.vod.upload.common.UploadStateType);
// FAIlURE is spelled as its callers spell it.
package com.alibaba.sdk.android.vod.upload.common;

public enum UploadStateType {
    INIT, UPLOADING, SUCCESS, FAIlURE
}
