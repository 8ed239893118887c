/*
 * Runs downloads as a started service. Each start intent with a url gets a FileInfo whose save
 * path is the folder plus a Base64 form of name and id. A background MyThread then sends a GET,
 * reads the content length, creates the folder and sizes the file to that length. The thread posts
 * the FileInfo to mHandle, which builds a DownLoadUtil on the main thread and calls download().
 * Only the newest DownLoadUtil is kept in downLoadUtil, and onDestroy sets its pause flag so its
 * transfer stores its progress and stops.
 */
package com.alvovel.hxfiledownload;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownLoadService extends Service {
    public static final String ACTION_START = "ACTION_START";
    public static final String ACTION_STOP = "ACTION_STOP";
    public static final String ACTION_UPDATE = "ACTION_UPDATE";

    public String file_name = "hxhx";
    public String download_path = "/sdcard/save";
    private DownLoadUtil downLoadUtil = null;

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @SuppressLint("WrongConstant")
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Without an intent, or without a url in it, no thread is started and the service just
        // returns.
        if (intent != null) {
            String url = intent.getStringExtra(DownloadInit.ACTION_KEY_URL);
            String id = intent.getStringExtra(DownloadInit.ACTION_KEY_ID);
            String name = intent.getStringExtra(DownloadInit.ACTION_KEY_NAME);
            String savefolder = intent.getStringExtra(DownloadInit.ACTION_KEY_SAVEFOLDER);
            // These two fields keep the last request's folder and name; MyThread takes the folder
            // and name of the file it creates from its own fileInfo.
            download_path = savefolder;
            // name and id are joined as text, so a missing extra becomes "null". Two nulls give
            // "nullnull", which is not empty, so getBase64Name's fallback is never reached from
            // here.
            file_name = getBase64Name(name + id);
            String savefilepath = savefolder + "/" + file_name;
            FileInfo fileInfo = new FileInfo(url, id, file_name, savefolder, savefilepath, 0, 0, 0);

            if (url != null) {
                new MyThread(fileInfo).start();
            }
        }
        return Service.START_NOT_STICKY;
    }

    /**
     * Returns "123.apk" only for a null or empty argument; otherwise the name is the URL-safe
     * Base64 of the text's default-charset bytes.
     */
    public String getBase64Name(String filename) {
        if (TextUtils.isEmpty(filename)) {
            return "123.apk";
        }
        String encoded = Base64.encodeToString(filename.getBytes(), Base64.NO_WRAP | Base64.URL_SAFE);
        // The URL-safe alphabet has no '/' and NO_WRAP adds no newline, so the name stays in its
        // folder; this drops the last character. Example: "ab" encodes to "YWI=" and becomes "YWI".
        return encoded.substring(0, encoded.length() - 1);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (null != downLoadUtil) {
            downLoadUtil.isPause = true;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Built with no Looper argument, so it binds to the looper of the thread that creates the
     * service, the main thread. DownLoadUtil is therefore created and started there, while
     * MyThread does the network work.
     */
    Handler mHandle = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                FileInfo fileInfo = (FileInfo) msg.obj;
                downLoadUtil = new DownLoadUtil(DownLoadService.this, fileInfo);
                downLoadUtil.download();
            }

        }
    };

    class MyThread extends Thread {
        private FileInfo fileInfo = null;

        public MyThread(FileInfo fileInfo) {
            this.fileInfo = fileInfo;
        }

        @Override
        public void run() {
            HttpURLConnection conn = null;
            RandomAccessFile raf = null;
            try {
                URL url = new URL(fileInfo.getUrl());
                conn = (HttpURLConnection) url.openConnection();
                conn.setConnectTimeout(5000);
                conn.setRequestMethod("GET");
                long len = -1;
                // Any status other than 200, or a missing or zero length, leaves len at or below
                // zero, and the thread returns without creating a file or posting a message.
                if (conn.getResponseCode() == 200) {
                    len = conn.getContentLength();
                }
                if (len <= 0) {
                    return;
                }
                File f = new File(fileInfo.getSaveFolder() + "/");
                if (!f.exists()) {
                    f.mkdir();
                }
                File file = new File(f, fileInfo.getName());
                raf = new RandomAccessFile(file, "rw");
                // Sizing the file up front lets DownLoadUtil seek to any offset and write there;
                // setLength on the FileInfo gives DownLoadUtil the total for its percentage.
                raf.setLength(len);
                fileInfo.setLength(len);
                // what 0 is the only message mHandle acts on.
                mHandle.obtainMessage(0, fileInfo).sendToTarget();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    if (conn != null) {
                        conn.disconnect();
                    }

                    if (raf != null) {
                        raf.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
