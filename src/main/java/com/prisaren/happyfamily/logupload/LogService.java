/*
 * Background service that copies logcat output into time-named files in a per-device folder and
 * periodically uploads the finished files to OSS, deleting each one once its upload succeeds.
 * onStartCommand takes server and OSS settings from intent extras, hands them to NetUtil and
 * AliyunUploaderUtil, and replaces the uploader. A Timer created in onCreate uploads on every
 * tick, and on every other tick asks the server whether this device's MAC is whitelisted, which
 * starts or stops CollectLogThread. That thread writes each chunk through writeToFile, which rolls
 * over to a new file once MAX_TIME has passed. The volatile isRunning flag is how the whitelist
 * callback tells the collector thread to stop.
 */
package com.prisaren.happyfamily.logupload;

import android.Manifest;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.sdk.android.vod.upload.VODUploadCallback;
import com.alibaba.sdk.android.vod.upload.model.UploadFileInfo;
import com.prisaren.happyfamily.logupload.bean.WhileListBean;
import com.prisaren.happyfamily.logupload.net.Md5Utils;
import com.prisaren.happyfamily.logupload.net.NetUtil;
import com.prisaren.happyfamily.logupload.net.RetrofitClient;
import com.prisaren.happyfamily.logupload.net.service.APIService;
import com.prisaren.happyfamily.utils.DeviceUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 收集log，并上传服务器
 */
public class LogService extends Service {

    public static final String TAG = "LogService";

    /**
     * Stays empty until getNameFile first runs; until then uploadLog and checkIsDeleteFile build
     * new File(""), which does not exist, so they return early.
     */
    String fileDir = "";
    /**
     * 300 * 1000 = 300000 ms, so each log file covers about five minutes before getOutSteamLog
     * rolls over.
     */
    final long MAX_TIME = 300 * 1000;//5分钟创建
    final long WRITE_TIME = 300 * 1000;//5分钟创建
    /**
     * Starts at 0, so the first getOutSteamLog call always sees more than MAX_TIME elapsed and
     * opens a file.
     */
    long lastTime;
    /**
     * Written by the collector thread, replaced on each rollover and closed in onDestroy.
     */
    FileOutputStream logoutput = null;

    private Timer timer;
    private TimerTask timerTask;
    private String mac;
    private static final String path = "/log";

    private CollectLogThread thread = null;
    /**
     * Reused by uploadLog on every tick and cleared first each time.
     */
    private List<String> mPathString;
    /**
     * The file currently being written; uploadLog skips it so a half-written file is never queued.
     */
    private String currFileName = "";
    private String beforeFileName = "";
    /**
     * Volatile because the Retrofit callback sets it while the collector thread reads it in its
     * loop condition.
     */
    private volatile boolean isRunning = false;

    private AliyunUploaderUtil uploaderUtil;
    /**
     * Flipped after every tick, so the whitelist check runs on the first tick and then every
     * second one, about every ten minutes.
     */
    private boolean isCheckWhiteList = true;

    public LogService() {
        mPathString = new ArrayList<>();
    }

    private void getPermissions(){

        if (Build.VERSION.SDK_INT >= 23) {
            if (ContextCompat.checkSelfPermission(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED &&
                    ContextCompat.checkSelfPermission(this,
                            Manifest.permission.READ_LOGS)
                            == PackageManager.PERMISSION_GRANTED &&
                    ContextCompat.checkSelfPermission(this,
                            Manifest.permission.MOUNT_UNMOUNT_FILESYSTEMS)
                            == PackageManager.PERMISSION_GRANTED){

            }

        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is driven only by startService intents.
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        getPermissions();
        Log.i(TAG,"logservice启动");

        // Used both as the local subfolder name and as the remote folder for uploaded files.
        mac = DeviceUtil.getStandardizationMacAddress();

        Log.e(TAG, "mac=" + mac);
        timer = new Timer();
        timerTask = new TimerTask() {
            @Override
            public void run() {
                // With no server URL configured, nothing is uploaded or checked, but the flag
                // below still flips, so the check stays on alternate ticks.
                if (!TextUtils.isEmpty(NetUtil.getInstance().getUrl())) {
                    uploadLog();
                    if (isCheckWhiteList) {
                        checkWhiteList();
                    }
                }
                isCheckWhiteList = !isCheckWhiteList;
            }
        };
        // First run after 10 s, then every WRITE_TIME (300000 ms).
        timer.schedule(timerTask, 10 * 1000, WRITE_TIME);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        Log.d(TAG, "onStartCommand");
        if(intent != null) {
            String appKey = intent.getStringExtra("appKey");
            String appSecret = intent.getStringExtra("appSecret");
            String channel = intent.getStringExtra("channel");
            String url = intent.getStringExtra("url");
            String oss_app_key_id = intent.getStringExtra("oss_app_key_id");
            String oss_app_key_secret = intent.getStringExtra("oss_app_key_secret");
            String oss_end_point = intent.getStringExtra("oss_end_point");
            String oss_bucket_name = intent.getStringExtra("oss_bucket_name");
            String oss_expire_time = intent.getStringExtra("oss_expire_time");
            String oss_security_token = intent.getStringExtra("oss_security_token");

            // Ensures a trailing slash, e.g. "base" becomes "base/", so relative API paths join
            // correctly.
            if (!TextUtils.isEmpty(url) && !url.endsWith("/")) {
                url = url + "/";
            }

            NetUtil.getInstance().initLocalEvm(appKey, appSecret, channel, "", url);
            Log.d(TAG, "服务参数初始化成功" + " url=" + url + ";appkey=" + appKey + ";channel=" + channel);

            // Must precede init below, because init reads these static values when called.
            AliyunUploaderUtil.Setup(oss_app_key_id, oss_app_key_secret, oss_end_point, oss_bucket_name, oss_security_token, oss_expire_time);

            Log.d(TAG, "阿里云参数初始化成功" + " oss_app_key_id=" + oss_app_key_id + ";oss_end_point=" + oss_end_point + ";oss_bucket_name=" + oss_bucket_name);

            // The old client is stopped and its queue cleared so that a second start command does
            // not leave two clients uploading the same files.
            if (null != uploaderUtil) {
                uploaderUtil.stop();
                uploaderUtil.clear();
            }
            uploaderUtil = AliyunUploaderUtil.createUploader(this);
            uploaderUtil.init(callback);
        }
        // The system will not recreate the service after killing it; a new startService call is
        // needed.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Interrupting alone does not end the blocking read, so stopThread also clears isRunning;
        // the loop then exits after its next read returns.
        if (thread != null) {
            thread.interrupt();
        }
        stopThread();
        if (timer != null) {
            timer.cancel();
        }
        if (timerTask != null) {
            timerTask.cancel();
        }
        try {
            if (logoutput != null) {
                logoutput.close();
                logoutput = null;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        Log.e(TAG, "service close");
    }

    /**
     * Exceptions are swallowed so that one failed write does not end log collection; a null stream
     * drops the chunk.
     */
    private void writeToFile(int length, byte[] buffer) {
        try {
            FileOutputStream target = getOutSteamLog(); // 获取当前日志文件的输出流
            if (target != null) {
                target.write(buffer, 0, length);// 将接收到的byte[]写入到文件中
                target.flush();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * When more than MAX_TIME has passed since the last rollover, closes the current file, prunes
     * the folder, and opens a fresh file named by the current time; otherwise returns the open
     * stream.
     */
    private FileOutputStream getOutSteamLog() throws Exception {
        if (System.currentTimeMillis() - lastTime > MAX_TIME) {
            Log.e("TAG", "getOutSteamLog");
            if (logoutput != null) {
                logoutput.close();
                logoutput = null;
            }
            lastTime = System.currentTimeMillis();
            // Runs before the new file exists, so a pruning pass never deletes the file about to
            // be written.
            checkIsDeleteFile();//第一步检查日志是否需要删除
            File f = new File(getNameFile());
            // A name that already exists (two rollovers in the same second) is replaced with an
            // empty file.
            if (f.exists()) {
                f.delete();
            }
            f.createNewFile();
            logoutput = new FileOutputStream(f);
            return logoutput;
        } else {
            return logoutput;
        }
    }

    //删除log
    private void checkIsDeleteFile() {
        File dirFile = new File(fileDir);
        if (!dirFile.exists()) {
            return;
        }
        // Nothing is pruned until onStartCommand has created an uploader.
        if (uploaderUtil == null) {
            return;
        }
        File[] files = dirFile.listFiles();
        // With 10 or more files, every file in the folder is deleted and the upload queue is
        // cleared, so queued entries do not point at deleted files.
        if(files != null && files.length >= 10){
            //如果当前有文件，并且大于了10个，所有文件全部清理
            beforeFileName = "";
            uploaderUtil.clear();
            for (int index = 0; index < files.length; index++) {
                File f = files[index];
                f.delete();
            }
            Log.e(TAG,"文件超过10个，已全部删除成功");
        }
    }

    /**
     * Resolves the folder once, as the app files dir plus "/log/" plus the MAC; the contains check
     * keeps the MAC from being appended twice. Example: files dir "/d/files" and MAC "AABB" give
     * "/d/files/log/AABB/<time>.log". If the files dir is null it returns "", and creating that
     * file fails inside getOutSteamLog, where writeToFile catches the error.
     */
    private String getNameFile() {
        if (TextUtils.isEmpty(fileDir)) {
            File baseDir = getFilesDir();
            if (baseDir != null) {
                fileDir = baseDir.getAbsolutePath() + path;
            } else {
                return "";
            }
            File dirFile = new File(fileDir);
            if (!dirFile.exists()) {
                dirFile.mkdirs();
            }
            if (fileDir != null && !fileDir.contains(mac)) {
                fileDir = fileDir + "/" + mac;
            }
            dirFile = new File(fileDir);
            if (!dirFile.exists()) {
                dirFile.mkdirs();
            }
        }
        beforeFileName = currFileName;
        currFileName = fileDir + "/" + getTimeString() + ".log";
        Log.d("TAG", "create file::" + currFileName);
        return currFileName;
    }

    /**
     * Fixed-width fields from year down to second make string order match time order, which the
     * sort in uploadLog relies on.
     */
    public String getTimeString() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd-HHmmss");
        return sdf.format(new Date(System.currentTimeMillis()));
    }

    /**
     * A successful upload deletes the local file so that later ticks do not queue it again; after
     * a failure the file stays and is queued again on the next tick.
     */
    private VODUploadCallback callback = new VODUploadCallback() {
        @Override
        public void onUploadSucceed(UploadFileInfo uploadFileInfo) {
            String file = uploadFileInfo.getFilePath();
            Log.i(TAG, "-----upload success:" + file);
            File f = new File(file);
            if (f.exists()) {
                f.delete();
                Log.e(TAG, "delete" + uploadFileInfo.getFilePath());
            }else{
                Log.e(TAG,"file not exist");
            }
        }

        @Override
        public void onUploadFailed(UploadFileInfo uploadFileInfo, String code, String message) {
            Log.d(TAG, "----upload---failed" + uploadFileInfo.getFilePath() + ":" + code + ":" + message);
        }

        @Override
        public void onUploadProgress(UploadFileInfo uploadFileInfo, long uploadedSize, long totalSize) {

        }

        @Override
        public void onUploadTokenExpired() {
            Log.d(TAG, "----upload---onUploadTokenExpired");
        }

        @Override
        public void onUploadRetry(String code, String message) {

        }

        @Override
        public void onUploadRetryResume() {

        }

        @Override
        public void onUploadStarted(UploadFileInfo uploadFileInfo) {
            Log.d(TAG, "----upload---onUploadStarted" + uploadFileInfo.getFilePath());
        }
    };

    private void uploadLog() {
        Log.e(TAG, "--execute uploadLog::" + fileDir);
        File dirFile = new File(fileDir);
        if (!dirFile.exists()) {
            Log.e(TAG, "file exists fileDir::" + fileDir);
            return;
        }
        if (uploaderUtil == null) {
            Log.e(TAG, "uploaderUtil is null::");
            return;
        }
        // Paths are sorted so files are queued oldest first, following the timestamp in their
        // names.
        File[] files = dirFile.listFiles();
        int mFileSize = files.length;

        mPathString.clear();
        if(mFileSize > 0) {
            for (int i = 0; i < mFileSize; i++) {
                mPathString.add(files[i].getAbsolutePath());
            }
            Collections.sort(mPathString);//内部会自动按从小到大排序
        }else{
            Log.e(TAG,"mFileSize is 0");
        }

        if(mPathString.size() > 0) {
            // The queue is cleared first so files queued on the previous tick are not added twice.
            uploaderUtil.clear();
            for (int j = 0; j < mPathString.size(); j++) {
                if (!mPathString.get(j).equals(currFileName)) {
                    uploaderUtil.addFile(mPathString.get(j), mac);
                    // start is called after each add; the client is simply started again for each
                    // file added.
                    uploaderUtil.start();
                }
            }
        }else{
            Log.e(TAG,"mPathString is 0");
        }

    }

    /**
     * Queues one file for upload only if the log folder exists, path is non-empty, the file exists
     * and an uploader has been created.
     */
    private void upLoadLogWithPath(final String path) {
        File dirFile = new File(fileDir);
        Log.e(TAG, "uploadLog:path=" + path);
        if (!dirFile.exists()) {
            return;
        }
        if (TextUtils.isEmpty(path)) {
            return;
        }
        File file = new File(path);
        if (!file.exists()) {
            return;
        }
        if (uploaderUtil == null) {
            return;
        }
        uploaderUtil.addFile(path, mac);
        uploaderUtil.start();
    }


    private void stopThread() {
        isRunning = false;
        Log.e(TAG, "停止线程");
    }

    /**
     * Refuses to start a second collector while the flag is set or an earlier thread is still
     * alive, for example one still blocked in a read after stopThread.
     */
    private void startThread() {

        if (isRunning || (thread != null && thread.isAlive())) {
            Log.e("TAG", "thread isAlive");
            return;
        }
        Log.e(TAG, "启动线程");
        isRunning = true;
        thread = new CollectLogThread();
        thread.start();
    }

    /**
     * Sends appkey and channel with a signature; a null body or a non-zero code leaves collection
     * unchanged. With type 0, name is a comma-separated MAC list: colons and hyphens are removed
     * and letters uppercased, e.g. "aa:bb,cc-dd" becomes "AABB,CCDD". Collection starts if this
     * device's MAC is in the list and stops otherwise, while an empty list changes nothing. Any
     * other type starts collection on every device.
     */
    private void checkWhiteList() {
        Log.e(TAG, "checkWhiteList");
        TreeMap<String, String> map = new TreeMap<>();
        map.put("appkey", NetUtil.getInstance().getAppKey());
        map.put("channel", NetUtil.getInstance().getChannel());
        String sign = buildSign(map);
        Log.e(TAG, "sign=" + sign);
        RetrofitClient.getInstance(APIService.class).getMac(map, sign)
                .enqueue(new Callback<WhileListBean>() {
                    @Override
                    public void onResponse(Call<WhileListBean> call, Response<WhileListBean> response) {
                        WhileListBean bean = response.body();
                        if (bean != null) {
                            if (bean.getCode() == 0) {
                                if (bean.getData().getType() == 0) {
                                    String whiteList = bean.getData().getName().replaceAll("(:|-)", "").toUpperCase();
                                    Log.e(TAG, "whitelist=" + whiteList);
                                    if (!TextUtils.isEmpty(whiteList)) {
                                        String[] whiteArr = whiteList.split(",");
                                        List<String> whiteListArray = Arrays.asList(whiteArr);
                                        if (whiteListArray.contains(DeviceUtil.getStandardizationMacAddress())) {
                                            startThread();
                                        } else {
                                            stopThread();
                                        }
                                    }
                                } else {
                                    startThread();
                                }
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<WhileListBean> call, Throwable t) {
                        t.getMessage();
                        Log.e(TAG, "白名单检测失败" + t.getMessage());
                    }
                });
    }

    /**
     * The TreeMap iterates keys in sorted order and pairs are joined with no separator; e.g.
     * appkey "k1", channel "c1" and secret "s" give "appkey=k1channel=c1_s", which is then hashed
     * with Md5Utils.
     */
    public String buildSign(TreeMap<String, String> params) {

        StringBuffer content = new StringBuffer();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            content.append(entry.getKey());
            content.append('=');
            content.append(entry.getValue());
        }
        content.append('_');
        content.append(NetUtil.getInstance().getAppSecret());

        return Md5Utils.encrypt(content.toString());
    }

    /**
     * Runs "logcat -v time" and reads its output in chunks of up to 1024 * 30 = 30720 bytes,
     * writing each chunk through writeToFile. The loop ends when isRunning is false, at end of
     * stream, or on any exception, and the stream is closed either way.
     */
    private class CollectLogThread extends Thread {
        @Override
        public void run() {
            Log.e(TAG,"CollectLogThread");
            InputStream is = null;
            try {
                String[] commandLine = new String[]{"logcat", "-v", "time"};
                Process process = Runtime.getRuntime().exec(commandLine);//读取logcat输出，带时间格式
                is = process.getInputStream();
                byte[] buf = new byte[1024 * 30];
                int len = 0;
                while (isRunning && -1 != (len = is.read(buf))) { // 循环读取数据直到读完所有
                    Message msg = Message.obtain();
                    msg.obj = buf;
                    msg.what = len;
                    writeToFile(len, buf);
                }
            } catch (Exception e) {
                Log.d("writelog", "read logcat process failed. message: " + e.getMessage());
            } finally {
                if (null != is) {
                    try {
                        is.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }
}
