/*
 * Copies one file into its target with a ranged GET on a worker thread, resuming from an entry
 * kept through ThreadDAO under the url. download() resumes the stored entry for the url if there
 * is one, else it starts from the given FileInfo. MyThread inserts an entry when none exists and
 * writes each chunk at its offset. It broadcasts progress about every half second, and on finish
 * it broadcasts 100 and deletes the entry. Setting isPause from another thread makes the loop
 * store the byte count and stop.
 */
package com.alvovel.hxfiledownload;

import android.content.Context;
import android.content.Intent;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

public class DownLoadUtil {
    public static final int ERR = 4;
    public static final int DOWNING = 2;
    public static final int FINISH = 3;
    private Context context = null;
    private FileInfo fileInfo = null;
    private ThreadDAO threadDAO = null;
    private long finished = 0;
    /**
     * volatile so that the flag set by DownLoadService.onDestroy on the main thread is seen by
     * MyThread, which reads it once per buffer written.
     */
    public volatile boolean isPause = false;

    public DownLoadUtil(Context context, FileInfo fileInfo) {
        this.context = context;
        this.fileInfo = fileInfo;
        this.threadDAO = new ThreadDAOImpl(context);
    }

    public void download() {
        List<FileInfo> threadInfo = threadDAO.get(fileInfo.getUrl());
        // When several entries come back for the url, only the first one is resumed.
        if (threadInfo.size() == 0) {
            new MyThread(fileInfo).start();
        } else {
            new MyThread(threadInfo.get(0)).start();
        }
    }

    private void sengIntent(int progress, int state) {
        Intent intent = new Intent(DownloadInit.BROADCAST_DOWNLOAD_ACTION);
        intent.setPackage(context.getPackageName());
        // The extra named for the url carries the local save path, not the remote address.
        intent.putExtra(DownloadInit.ACTION_KEY_URL, fileInfo.getSaveFilePath());
        intent.putExtra(DownloadInit.ACTION_KEY_ID, fileInfo.getId());
        intent.putExtra(DownloadInit.ACTION_KEY_NAME, fileInfo.getName());
        intent.putExtra(DownloadInit.ACTION_KEY_PROGRESS, progress);
        intent.putExtra(DownloadInit.ACTION_KEY_STATE, state);
        context.sendBroadcast(intent);
    }

    class MyThread extends Thread {
        private FileInfo info = null;


        public MyThread(FileInfo info) {
            this.info = info;
        }

        @Override
        public void run() {
            if (!threadDAO.isExits(info.getUrl())) {
                threadDAO.insert(info);
            }

            HttpURLConnection conn = null;
            RandomAccessFile raf = null;
            InputStream is = null;
            try {
                URL url = new URL(info.getUrl());
                conn = (HttpURLConnection) url.openConnection();
                conn.setConnectTimeout(5000);
                conn.setRequestMethod("GET");
                // The resume offset is start plus now from the entry; for example, start 0 and now
                // 4096 ask for bytes=4096-length.
                long start = info.getStart() + info.getNow();
                conn.setRequestProperty("Range", "bytes=" + start + "-" + info.getLength());
                conn.connect();
                // Folder and name come from the outer fileInfo, not from info, so a stored entry
                // resumes into the file this DownLoadUtil was built for.
                File file = new File(fileInfo.getSaveFolder() + "/", fileInfo.getName());
                raf = new RandomAccessFile(file, "rw");
                raf.seek(start);
                // finished begins at the bytes already held, so the percentage counts them too.
                finished += info.getNow();
                // A server that ignores Range answers 200 with the whole file, which is then
                // written from the beginning and counted from zero.
                if (conn.getResponseCode() == 200) {
                    raf.seek(0);
                    finished = 0;
                }
                is = conn.getInputStream();
                byte[] buffer = new byte[1024];
                int len = -1;
                long time = System.currentTimeMillis();
                while ((len = is.read(buffer)) != -1) {
                    raf.write(buffer, 0, len);
                    finished += len;
                    if (System.currentTimeMillis() - time > 500) {
                        time = System.currentTimeMillis();
                        // Example: with a length of 2000 and finished at 500, progress is 25.
                        int progress = (int) (finished * 100 / fileInfo.getLength());
                        sengIntent(progress, DOWNING);
                    }
                    // A pause stores the running total under the url and returns with no FINISH or
                    // ERR broadcast, so a later run can resume from it.
                    if (isPause) {
                        threadDAO.update(info.getUrl(), finished);
                        return;
                    }
                }
                sengIntent(100, FINISH);
                threadDAO.delete(info.getUrl());
            } catch (Exception e) {
                // Any failure, such as a bad url or a read error, reports progress 0 with state
                // ERR, and the stored entry stays in place.
                sengIntent(0, ERR);
                e.printStackTrace();
            } finally {
                try {
                    if (conn != null) {
                        conn.disconnect();
                    }
                    if (is != null) {
                        is.close();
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
