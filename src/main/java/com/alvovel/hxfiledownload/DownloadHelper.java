/*
 * Downloads files on a cached thread pool without a service, at most one at a time per file id,
 * writing into a ".tmp" file that is renamed when complete. download() first runs a task that
 * opens the temp file and asks the server, with identity encoding, for the full content length. On
 * a 200 with a length, that task hands the open file to a DownloadRunnable on the same pool. The
 * runnable sends a Range request from the temp file's length, appends the body, broadcasts
 * progress, then renames the file and reports FINISH. Every end path stores false for the id in
 * idMap, so the file can be requested again.
 */
package com.alvovel.hxfiledownload;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Downloads into a ".tmp" file in the given folder and resumes from that file's current length.
 * The finished file takes the save path that the broadcasts report.
 */
public class DownloadHelper {
    /**
     * State codes sent in the broadcasts; they have the same values as in DownLoadUtil.
     */
    public static final int ERR = 4;
    public static final int DOWNING = 2;
    public static final int FINISH = 3;

    static DownloadHelper mDownloadManager = null;

    /**
     * The first call creates the instance and empties idMap; later calls return that same
     * instance.
     */
    static public DownloadHelper GetInstance() {
        if (mDownloadManager == null) {
            mDownloadManager = new DownloadHelper();
            idMap.clear();
        }
        return mDownloadManager;
    }

    /**
     * Maps a file id to true while a download for it runs. download() turns away an id whose entry
     * is true, and each finishing or failing path stores false.
     */
    public static volatile Map<String, Boolean> idMap = Collections.synchronizedMap(new HashMap<String, Boolean>());
    /**
     * Overwritten by each download() call; sengIntent uses whichever context was set last.
     */
    Context mContext;

    private ExecutorService executorService;// 线程池

    /**
     * path is the remote url and download_path the local folder. The save path is built from the
     * folder and the Base64 form of name and file_id, so the same name and id always give the same
     * file, and a later call resumes it.
     */
    public void download( Context context,String file_id, final String name, final String path, final String download_path) {
        if (executorService == null) {
            executorService = Executors.newCachedThreadPool();
        }
        Log.e("DownloadHelper", "======start=======");
        mContext=context;
        String file_name = getBase64Name(name + file_id);
        final String SaveFilePath = download_path + "/" + file_name;

        // A second call for an id whose download is still running only logs and returns.
        Boolean isconnecting = idMap.get(file_id);
        if (isconnecting != null && isconnecting == true) {
            Log.e("DownloadHelper", "======connecting=======");
            return;
        }
        idMap.put(file_id, true);
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection conn = null;
                RandomAccessFile raf = null;

                try {
                    Log.e("DownloadHelper", "======startrun=======");
                    long filelength;//下载文件总长度

                    // mkdir creates one folder level; if the parent is missing, createNewFile
                    // throws and the catch reports ERR.
                    File f = new File(download_path + "/");
                    if (!f.exists()) {
                        f.mkdir();
                    }
                    File file = new File(f, file_name + ".tmp");
                    if (!file.exists()) {
                        file.createNewFile();
                    }
                    raf = new RandomAccessFile(file, "rw");
                    // The temp file's length is the resume point; here it is only logged, and
                    // DownloadRunnable reads it again.
                    long lastPostion = raf.length();//上次下载位置
                    Log.e("DownloadHelper", "======lastPostion=======" + lastPostion);
                    URL url = new URL(path);
                    conn = (HttpURLConnection) url.openConnection();
                    //设置编码格式
                    conn.setRequestProperty("contentType", "UTF-8");
                    //连接超时时间
                    conn.setConnectTimeout(10000);
                    //设置连接方式GET
                    conn.setRequestMethod("GET");
                    conn.setReadTimeout(10000);
                    //规定请求接口返回的内容类型，如果不写，可能返回值采用gzip压缩，这样您获得的长度就不是真正的下载文件的长度。
                    conn.setRequestProperty("Accept-Encoding", "identity");
                    //请求连接
                    conn.connect();
                    //联网成功. Without a content length the file cannot be told whole, so that is an error.
                    if (conn.getResponseCode() == 200 && conn.getContentLength() >= 0) {
                        Log.e("DownloadHelper", "======startconnect=======");
                        //获取服务器返回的文件的总长度
                        filelength = conn.getContentLength();
                        // raf is handed over here; DownloadRunnable writes to it and closes it, so
                        // the finally below closes it only when it was not handed over.
                        executorService.execute(new DownloadRunnable(path, filelength, raf, file_id, file_name, SaveFilePath));
                        raf = null;

                    } else {
                        // A status other than 200, or no length: the id is cleared and ERR is
                        // reported with progress 0.
                        idMap.put(file_id, false);
                        Log.e("DownloadHelper", "======conn.getResponseCode()=======" + conn.getResponseCode());
                        Log.e("DownloadHelper", "http连接失败");
                        sengIntent(0, ERR, file_id, file_name, SaveFilePath);
                    }

                } catch (Exception e) {
                    idMap.put(file_id, false);
                    Log.e("DownloadHelper", "error=" + e.getMessage());
                    sengIntent(0, ERR, file_id, file_name, SaveFilePath);
                    e.printStackTrace();
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                    if (raf != null) {
                        try {
                            raf.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
    }

    /**
     * 下载线程
     */
    private class DownloadRunnable implements Runnable {
        //RandomAccessFile可以移动指针，便于从中断位置下载数据
        private RandomAccessFile accessFile;
        //下载连接
        private String urlstr;
        /**
         * Total size from the first request; the runnable treats the download as done once the
         * temp file reaches it.
         */
        private long filelength;
        private String fileName;
        private String fileId;
        private String saveFilePath;


        /**
         * Takes ownership of accessFile and closes it when the download ends.
         */
        public DownloadRunnable(String urlstr, long filelength, RandomAccessFile accessFile, String fileId, String fileName, String saveFilePath) {
            this.urlstr = urlstr;
            this.filelength = filelength;
            this.accessFile = accessFile;
            this.fileId = fileId;
            this.fileName = fileName;
            this.saveFilePath = saveFilePath;
        }

        @Override
        public void run() {
            HttpURLConnection conn = null;
            try {
                URL url = new URL(urlstr);
                conn = (HttpURLConnection) url.openConnection();
                conn.setConnectTimeout(10000);//设置请求超时10秒钟
                conn.setRequestMethod("GET");
                conn.setReadTimeout(10000);
                // Example: a temp file of 3000 bytes and a total of 10000 send bytes=3000- and
                // continue at offset 3000. A total of 0 skips the request body and goes straight
                // to the rename.
                long lastPostion = accessFile.length();
                Log.e("DownloadHelper", "lastPostion=" + lastPostion + ",filelength=" + filelength);
                // The Range header must be set before getInputStream, because that call sends the
                // request.
                if (lastPostion < filelength) {// 已下载的文件不完整，需要下载
                    // 判断完整性的技术手段就是判断已下载文件的长度和目标文件的长度
                    // 设置从什么位置开始读取数据,未下载的部分，区间下载
                    conn.setRequestProperty("Range", "bytes=" + lastPostion + "-");// 请求头属性
                    // 获取输入流,得到是未下载的部分
                    InputStream is = conn.getInputStream();
                    // A server that ignores Range answers 200 with the whole file, which is then
                    // written from the beginning.
                    if (conn.getResponseCode() == 200) {
                        lastPostion = 0;
                    }
                    // 移动到最后一次未下完的位置
                    accessFile.seek(lastPostion);
                    // 开始读取数据并写入
                    byte[] buffer = new byte[2048];
                    int len;
                    long total = 0;
                    long time = System.currentTimeMillis();
                    while ((len = is.read(buffer)) != -1) {
                        total += len;
                        //随机写入
                        accessFile.write(buffer, 0, len);
                        // Progress goes out about every 100 ms; for example, 3000 bytes resumed
                        // plus 2000 read, out of 10000, give 50.
                        if (System.currentTimeMillis() - time > 100) {
                            time = System.currentTimeMillis();
                            int progress = (int) ((lastPostion + total) * 100 / filelength);
                            Log.e("DownloadHelper", "=======startloading=========" + progress+",threadId:"+Thread.currentThread().getId());
                            sengIntent(progress, DOWNING, fileId, fileName, saveFilePath);
                        }

                    }
                    Log.e("DownloadHelper", "=======download finish.=========");
                    idMap.put(fileId, false);
                    is.close();
                    accessFile.close();
                    // The temp path equals the save path plus ".tmp", since both come from the
                    // same folder and Base64 name; FINISH is sent whatever renameTo returns.
                    new File(saveFilePath + ".tmp").renameTo(new File(saveFilePath));
                    sengIntent(100, FINISH, fileId, fileName, saveFilePath);

                } else {
                    idMap.put(fileId, false);
                    if (accessFile != null) {
                        accessFile.close();
                    }
                    // The temp file already holds at least the full length, so it is renamed and
                    // reported finished without reading the body.
                    new File(saveFilePath + ".tmp").renameTo(new File(saveFilePath));
                    sengIntent(100, FINISH, fileId, fileName, saveFilePath);
                }
            } catch (Exception e) {
                idMap.put(fileId, false);
                Log.e("DownloadHelper", "=======download stop=========");
                sengIntent(0, ERR, fileId, fileName, saveFilePath);
                e.printStackTrace();
            } finally {
                if (conn != null) {
                    conn.disconnect();
                }
                try {
                    // Runs after every path, including those that already closed the file; a
                    // second close of a RandomAccessFile has no effect.
                    accessFile.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * The url extra carries the local save path; the receiver in DownloadInit turns these extras
     * into JSON.
     */
    private void sengIntent(int progress, int state, String fileId, String name, String saveFilePath) {
        Intent intent = new Intent(DownloadInit.BROADCAST_DOWNLOAD_ACTION);
        intent.setPackage(mContext.getPackageName());
        intent.putExtra(DownloadInit.ACTION_KEY_URL, saveFilePath);
        intent.putExtra(DownloadInit.ACTION_KEY_ID, fileId);
        intent.putExtra(DownloadInit.ACTION_KEY_NAME, name);
        intent.putExtra(DownloadInit.ACTION_KEY_PROGRESS, progress);
        intent.putExtra(DownloadInit.ACTION_KEY_STATE, state);
        mContext.sendBroadcast(intent);
    }

    /**
     * Same naming as DownLoadService.getBase64Name, so both give one file name for the same name
     * and id.
     */
    private String getBase64Name(String filename) {
        if (TextUtils.isEmpty(filename)) {
            return "123.apk";
        }
        String encoded = Base64.encodeToString(filename.getBytes(), Base64.NO_WRAP | Base64.URL_SAFE);
        return encoded.substring(0, encoded.length() - 1);
    }
}
