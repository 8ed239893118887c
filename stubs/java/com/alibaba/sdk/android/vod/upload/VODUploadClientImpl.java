// Stand-in for the Aliyun VOD upload SDK's client (com.alibaba.sdk.android.vod.upload.VODUploadClientImpl):
// queued files are uploaded in turn on a worker thread, each by an HTTP PUT of its bytes to
// <endpoint>/<bucket>/<object> (the stand-in backend's PUT /oss/<bucket>/<object>).
package com.alibaba.sdk.android.vod.upload;

import android.content.Context;

import com.alibaba.sdk.android.vod.upload.common.UploadStateType;
import com.alibaba.sdk.android.vod.upload.model.UploadFileInfo;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

public class VODUploadClientImpl implements VODUploadClient {

    private final List<UploadFileInfo> queue = new ArrayList<>();
    private String accessKeyId, accessKeySecret, securityToken, expireTime;
    private VODUploadCallback callback;
    private Thread worker;
    private volatile boolean stopped;

    public VODUploadClientImpl(Context context) {
    }

    /**
     * The access keys, token and expiry are stored but never used when uploading, while the SDK
     * signs its OSS uploads with them.
     */
    @Override
    public void init(String accessKeyId, String accessKeySecret, String securityToken, String expireTime, VODUploadCallback callback) {
        this.accessKeyId = accessKeyId;
        this.accessKeySecret = accessKeySecret;
        this.securityToken = securityToken;
        this.expireTime = expireTime;
        this.callback = callback;
    }

    @Override
    public synchronized void addFile(String filePath, String endpoint, String bucket, String object) {
        queue.add(new Entry(filePath, endpoint + "/" + bucket + "/" + object));
    }

    @Override
    public synchronized void start() {
        stopped = false;
        if (worker == null) {
            worker = new Thread(this::uploadAll, "VODUpload");
            worker.start();
        }
    }

    /** Stops after the file being uploaded; start() goes on with the rest. */
    @Override
    public void stop() {
        stopped = true;
    }

    @Override
    public synchronized List<UploadFileInfo> listFiles() {
        return new ArrayList<>(queue);
    }

    @Override
    public synchronized void clearFiles() {
        queue.clear();
    }

    @Override
    public synchronized void deleteFile(int index) {
        queue.remove(index);
    }

    private synchronized Entry next() {
        for (UploadFileInfo info : queue) {
            if (!stopped && info.getStatus() == UploadStateType.INIT) {
                ((Entry) info).setStatus(UploadStateType.UPLOADING);
                return (Entry) info;
            }
        }
        worker = null;
        return null;
    }

    /**
     * Unlike the SDK, this stub never calls onUploadProgress, onUploadRetry or
     * onUploadTokenExpired, and each file goes in one unsigned PUT.
     */
    private void uploadAll() {
        for (Entry entry; (entry = next()) != null; ) {
            callback.onUploadStarted(entry);
            int status = 0;
            String message;
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(entry.url).openConnection();
                connection.setRequestMethod("PUT");
                connection.setDoOutput(true);
                try (OutputStream out = connection.getOutputStream()) {
                    Files.copy(Paths.get(entry.getFilePath()), out);
                }
                status = connection.getResponseCode();
                message = connection.getResponseMessage();
                connection.disconnect();
            } catch (Exception e) {
                message = e.toString();
            }
            if (status / 100 == 2) {
                entry.setStatus(UploadStateType.SUCCESS);
                callback.onUploadSucceed(entry);
            } else {
                entry.setStatus(UploadStateType.FAIlURE);
                callback.onUploadFailed(entry, String.valueOf(status), message);
            }
        }
    }

    private static class Entry extends UploadFileInfo {
        final String url;

        Entry(String filePath, String url) {
            super(filePath);
            this.url = url;
        }

        void setStatus(UploadStateType status) {
            this.status = status;
        }
    }
}
