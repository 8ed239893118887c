/*
 * Runs a background service that captures the device's logcat output into rotating files on
 * external storage and periodically uploads finished files through AliyunUploaderUtil. A worker
 * thread reads `logcat -v time` and writes each chunk to the current file. getOutSteamLog replaces
 * that file with a new timestamp-named one once 20 minutes have passed. A Timer ticks every 5
 * minutes: when NetUtil has a URL it queues every file except the one being written, and on
 * alternate ticks it asks the server whitelist whether capture should run on this device.
 * onStartCommand must supply the network and upload settings as intent extras, and a successful
 * upload deletes the local file.
 */
package com.prisaren.happyfamily.logupload;

import android.Manifest;
import android.app.Service;
import android.content.Context;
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
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LogTestService extends Service {

    public static final String TAG = "LogTestService";

    /**
     * Directory holding the log files; it stays empty until getNameFile resolves it on the first
     * rotation, and new File("") does not exist, so uploadLog and checkIsDeleteFile return early
     * until then.
     */
    String fileDir = "";

    /**
     * Timer period: 5 × 60 × 1000 = 300,000 ms between ticks.
     */
    final long MAX_TIME = 5 * 60 * 1000L;

    /**
     * Rotation interval of 1,200,000 ms, checked only when a logcat chunk arrives, so a new file
     * starts on the first write after 20 minutes.
     */
    final long WRITE_TIME = 20 * 60 * 1000L;

    /**
     * Stream of the file being written; opened and replaced only by getOutSteamLog and closed in
     * onDestroy.
     */
    FileOutputStream logoutput = null;

    private static final String path = "/log_test";

    /**
     * Time of the last rotation; starting at 0 makes the very first write open a file.
     */
    long lastTime;

    /**
     * Loop condition of the collector thread; volatile because other threads flip it through
     * startThread and stopThread while the collector reads it.
     */
    private volatile boolean isRunning = false;

    private CollectLogThread thread = null;

    private Timer timer;

    private TimerTask timerTask;

    /**
     * Absolute path of the file being written; uploadLog skips it so a file still growing is not
     * queued.
     */
    private String currFileName = "";

    /**
     * Path of the previously written file, set on each rotation and cleared by checkIsDeleteFile.
     */
    private String beforeFileName = "";

    /**
     * Flipped on every tick, so the whitelist is queried on the first, third, fifth tick and so
     * on, i.e. every 10 minutes.
     */
    private boolean isCheckWhiteList = true;

    /**
     * Read once in onCreate and sent along with every queued file.
     */
    private String mac;

    /**
     * Created in onStartCommand; null until a start intent has arrived.
     */
    private AliyunUploaderUtil uploaderUtil;

    /**
     * On success the local file is deleted so the next tick does not queue it again; a failure
     * only logs, leaving the file in place for a later uploadLog.
     */
    private VODUploadCallback callback = new VODUploadCallback() {
        @Override
        public void onUploadSucceed(UploadFileInfo uploadFileInfo) {
            String path = uploadFileInfo.getFilePath();
            Log.i(TAG, "-----upload success:" + path);
            File file = new File(path);
            if (file.exists()) {
                file.delete();
                Log.e(TAG, "delete" + uploadFileInfo.getFilePath());
            } else {
                Log.e(TAG, "file not exist");
            }
        }

        @Override
        public void onUploadFailed(UploadFileInfo uploadFileInfo, String code, String message) {
            Log.d("----upload---failed", uploadFileInfo.getFilePath() + ":" + code + ":" + message);
        }

        @Override
        public void onUploadProgress(UploadFileInfo uploadFileInfo, long uploadedSize, long totalSize) {

        }

        @Override
        public void onUploadTokenExpired() {

        }

        @Override
        public void onUploadRetry(String code, String message) {

        }

        @Override
        public void onUploadRetryResume() {

        }

        @Override
        public void onUploadStarted(UploadFileInfo uploadFileInfo) {

        }
    };

    /**
     * Scratch list reused by uploadLog for the sorted paths.
     */
    private List<String> mPathString = new ArrayList<>();

    /**
     * 权限
     */
    private void getPermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                    ContextCompat.checkSelfPermission(this,
                            Manifest.permission.READ_LOGS) == PackageManager.PERMISSION_GRANTED &&
                    ContextCompat.checkSelfPermission(this,
                            Manifest.permission.MOUNT_UNMOUNT_FILESYSTEMS) == PackageManager.PERMISSION_GRANTED) {
                //all permissions are granted, do nothing here.

            }
        }
    }
    /**
     * Binding is unsupported; the service is used only through startService.
     */
    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        getPermissions();
        Log.i(TAG, "logservice启动");
        mac = DeviceUtil.getStandardizationMacAddress();
        Log.e(TAG,"mac="+mac);
        timer = new Timer();
        timerTask = new TimerTask() {
            @Override
            public void run() {
                // Both network actions are skipped while NetUtil reports no URL.
                if (!TextUtils.isEmpty(NetUtil.getInstance().getUrl())) {
                    uploadLog();
                    if (isCheckWhiteList) {
                        checkWhiteList();
                    }
                }
                // Flips whether or not a URL was present, so the alternation keeps going while the
                // network is unconfigured.
                isCheckWhiteList = !isCheckWhiteList;
            }
        };
        // First run 10 s after creation, then every MAX_TIME.
        timer.schedule(timerTask, 10 * 1000, MAX_TIME);
        // isRunning starts false on a new instance, so capture always begins here and a later
        // whitelist check may stop it.
        if (isRunning) {
            stopThread();
        }
        startThread();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(TAG, "onStartCommand");
        if (intent != null) {
            String appKey = intent.getStringExtra("appKey");
            String appSecret = intent.getStringExtra("appSecret");
            String channel = intent.getStringExtra("channel");
            String url = intent.getStringExtra("url");
            String accessKeyId = intent.getStringExtra("oss_app_key_id");
            String accessKeySecret = intent.getStringExtra("oss_app_key_secret");
            String endpoint = intent.getStringExtra("oss_end_point");
            String bucketName = intent.getStringExtra("oss_bucket_name");
            String expireTime = intent.getStringExtra("oss_expire_time");
            String securityToken = intent.getStringExtra("oss_security_token");
            // Ensures a trailing slash, e.g. a base "api" becomes "api/".
            if (!TextUtils.isEmpty(url) && !url.endsWith("/")) {
                url = url + "/";
            }
            NetUtil.getInstance().initLocalEvm(appKey, appSecret, channel, "", url);
            Log.d(TAG, "服务参数初始化成功 url=" + url + ";appkey=" + appKey + ";channel=" + channel);
            // Upload credentials are set statically before the uploader is created and bound to
            // the callback; each start command builds a fresh uploader.
            AliyunUploaderUtil.Setup(accessKeyId, accessKeySecret, endpoint, bucketName, securityToken, expireTime);
            uploaderUtil = AliyunUploaderUtil.createUploader(this);
            uploaderUtil.init(callback);
            Log.d(TAG, "阿里云参数初始化成功 oss_app_key_id=" + accessKeyId + ";oss_end_point=" + endpoint + ";oss_bucket_name=" + bucketName);
        }
        // START_NOT_STICKY: if the process is killed, the system does not recreate the service
        // until it is started again.
        return Service.START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The collector re-checks the flag cleared by stopThread only after its blocking read
        // returns.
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
            // Releases the current log file; writeToFile skips writing while the stream is null.
            if (null != logoutput) {
                logoutput.close();
                logoutput = null;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        Log.e(TAG, "service close");
    }

    /**
     * Reads logcat output in chunks of up to 30 × 1024 = 30,720 bytes until isRunning is false or
     * the stream ends, writing each chunk to the current log file.
     */
    private class CollectLogThread extends Thread {
        @Override
        public void run() {
            Log.e(TAG, "CollectLogThread");
            InputStream ins = null;
            try {
                // "-v time" prefixes each logcat line with its date and time.
                String logcatArgs[] = {"logcat", "-v", "time"};
                Process mLogcatProc = null;
                mLogcatProc = Runtime.getRuntime().exec(logcatArgs);
                ins = mLogcatProc.getInputStream();
                byte[] data = new byte[1024 * 30];
                int count = 0;
                while (isRunning) {
                    count = ins.read(data);
                    // -1 means logcat closed its output; this thread then ends and only
                    // startThread can launch another.
                    if (-1 == count) {
                        break;
                    }
                    Message msg = Message.obtain();
                    msg.obj = data;
                    msg.what = count;
                    // Only the first count bytes of the buffer are valid, and the same buffer is
                    // overwritten by the next read.
                    writeToFile(count, data);
                }
            } catch (Exception e) {
                Log.d("writelog", "read logcat process failed. message: " + e.getMessage());
            } finally {
                try {
                    if (ins != null) {
                        ins.close();
                        ins = null;
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Each chunk is flushed at once, so a rotated file already holds everything read before
     * rotation; any failure is logged and that chunk is dropped.
     */
    private void writeToFile(int count, byte[] data) {
        try {
            FileOutputStream outSteamLog = getOutSteamLog();
            if (outSteamLog != null) {
                outSteamLog.write(data, 0, count);
                outSteamLog.flush();
            }
        } catch (Exception e) {
            Log.e(TAG, "writeToFile exception::" + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Rotates when more than WRITE_TIME has passed since lastTime: closes the old stream, resets
     * lastTime, deletes any same-named file and creates a new empty one. For example, a chunk
     * 1,000,000 ms after a rotation reuses the stream, while one at 1,200,001 ms rotates.
     */
    private FileOutputStream getOutSteamLog() throws Exception {
        long currTime = System.currentTimeMillis();
        if (currTime - lastTime > WRITE_TIME) {
            Log.e(TAG, "getOutSteamLog");
            if (null != logoutput) {
                logoutput.close();
                logoutput = null;
            }
            lastTime = currTime;
            File file = new File(getNameFile());
            if (file.exists()) {
                file.delete();
            }
            file.createNewFile();
            logoutput = new FileOutputStream(file);
            return logoutput;
        } else {
            return logoutput;
        }
    }

    /**
     * Deletes every file in the log directory, the one being written included, and resets
     * beforeFileName; returns early when the directory is missing or empty.
     */
    private void checkIsDeleteFile() {
        File file = new File(fileDir);
        if (!file.exists()) {
            return;
        }
        Log.e(TAG, "fileDir==" + fileDir);
        File[] files = file.listFiles();
        if (files == null || files.length < 1) {
            return;
        }
        beforeFileName = "";
        for (int i = 0; i < files.length; i++) {
            files[i].delete();
        }
        Log.e(TAG, "文件超过1个，delete success::" + files.length);
    }

    /**
     * Creates the log directory on first use, moves the current name into beforeFileName and
     * returns fileDir/<timestamp>.log; if storage is unmounted, fileDir stays empty and is looked
     * up again on the next rotation.
     */
    private String getNameFile() {
        if (TextUtils.isEmpty(fileDir)) {
            fileDir = getFileDir();
            File file = new File(fileDir);
            if (!file.exists()) {
                file.mkdirs();
            }
            file = new File(fileDir);
            if (!file.exists()) {
                file.mkdirs();
            }
        }
        beforeFileName = currFileName;
        currFileName = fileDir + "/" + getTimeString() + ".log";
        Log.d("TAG", "create file::" + currFileName);
        return currFileName;
    }

    /**
     * Returns the external storage root plus /log_test when storage is mounted, otherwise an empty
     * string.
     */
    public String getFileDir() {
        String sdcard = Environment.getExternalStorageState();
        String state = Environment.MEDIA_MOUNTED;
        File file = Environment.getExternalStorageDirectory();
        String dir = "";
        if (sdcard.equals(state)) {
            dir = file.getPath();
            dir = dir + path;
        } else {
            return "";
        }
        return dir;
    }

    /**
     * The fields run from year down to second, so the names sort in time order as plain strings;
     * two rotations in the same second give the same name.
     */
    public String getTimeString() {
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd-HHmmss");
        return df.format(new Date(System.currentTimeMillis()));
    }

    /**
     * Clears the uploader's earlier list, then adds every file except the current one, oldest
     * first, calling start after each addition.
     */
    private void uploadLog() {

        File file = new File(fileDir);

        if (!file.exists()) {
            return;
        }

        File[] files = file.listFiles();
        int len = files.length;
        mPathString.clear();
        if (len > 0) {
            for (int i = 0; i < len; i++) {
                mPathString.add(files[i].getAbsolutePath());
            }
            // All paths share one directory, so sorting them orders the files by their timestamp
            // names.
            Collections.sort(mPathString);
        }
        if (mPathString.size() > 0) {
            uploaderUtil.clear();
            for (int i = 0; i < mPathString.size(); i++) {
                if (!mPathString.get(i).equals(currFileName)) {
                    uploaderUtil.addFile(mPathString.get(i), mac);
                    uploaderUtil.start();
                }
            }
        }
    }

    /**
     * Queues one existing file; does nothing if the log directory or the file is missing, the path
     * is empty or no uploader exists yet.
     */
    private void upLoadLogWithPath(String path) {
        File file = new File(fileDir);
        Log.e("TAG", "uploadLog:path=" + path);
        if (!file.exists()) {
            return;
        }
        if (TextUtils.isEmpty(path)) {
            return;
        }
        file = new File(path);
        if (!file.exists()) {
            return;
        }
        if (uploaderUtil == null) {
            return;
        }
        uploaderUtil.addFile(path, mac);
        uploaderUtil.start();
    }

    /**
     * Only clears the flag; the collector exits after its current read returns.
     */
    private void stopThread() {
        isRunning = false;
        Log.e("TAG", "停止线程");
    }

    /**
     * A new collector starts only when the flag is false and the previous thread has finished; a
     * stopped thread still blocked in read sends control to the "thread isAlive" branch until it
     * exits.
     */
    private void startThread() {
        if (!isRunning && (thread == null || !thread.isAlive())) {
            Log.e("TAG", "启动线程");
            isRunning = true;
            thread = new CollectLogThread();
            thread.start();
        } else {
            Log.e("TAG", "thread isAlive");
        }
    }

    /**
     * 检查白名单
     */
    private void checkWhiteList() {
        // Sends appkey and channel with their signature. On code 0 and type 0 the name field is a
        // comma-separated MAC list, and capture runs only if this device's MAC is in it; any other
        // type starts capture. A null body, non-zero code, empty list or network failure leaves
        // the collector as it is.
        Log.e("TAG", "checkWhiteList");
        TreeMap<String, String> params = new TreeMap<>();
        params.put("appkey", NetUtil.getInstance().getAppKey());
        params.put("channel", NetUtil.getInstance().getChannel());
        String sign = buildSign(params);
        Log.e("TAG", "sign=" + sign);
        RetrofitClient.getInstance(APIService.class).getMac(params,sign).enqueue(new Callback<WhileListBean>() {
            @Override
            public void onResponse(Call<WhileListBean> call, Response<WhileListBean> response) {
                WhileListBean bean = response.body();
                if (bean != null) {
                    if (bean.getCode() == 0) {
                        if (bean.getData().getType() == 0) {
                            String whitelist = bean.getData().getName();
                            // Strips colons and dashes and upper-cases, e.g. "aa:bb-cc,dd" becomes
                            // "AABBCC,DD"; entries are split on commas without trimming and
                            // matched by exact equality.
                            whitelist = whitelist.replaceAll("(:|-)", "").toUpperCase();
                            Log.e("TAG", "whitelist=" + whitelist);
                            if (!TextUtils.isEmpty(whitelist)) {
                                // 判断当前设备是否在log白名单中
                                String currentMac = DeviceUtil.getStandardizationMacAddress();
                                String[] macArray = whitelist.split(",");
                                List<String> macList = Arrays.asList(macArray);
                                if (macList.contains(currentMac)) {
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
                Log.e("TAG", "白名单检测失败" + t.getMessage());
            }
        });
    }

    /**
     * 构造签名，签名时需要取key排序
     */
    public String buildSign(TreeMap<String, String> map) {
        // Joins key=value pairs in ascending key order with no separator between them, appends '_'
        // and the app secret, and hashes the result with Md5Utils.encrypt; for appkey K, channel C
        // and secret S the input is "appkey=Kchannel=C_S".
        final StringBuffer sb = new StringBuffer();
        Map.Entry<String, String> entry;
        Iterator<Map.Entry<String, String>> iterator = map.entrySet().iterator();
        while (iterator.hasNext()) {
            entry = iterator.next();
            sb.append(entry.getKey());
            sb.append('=');
            sb.append(entry.getValue());
        }
        sb.append('_');
        sb.append(NetUtil.getInstance().getAppSecret());
        return Md5Utils.encrypt(sb.toString());
    }

    /**
     * The intent carries no extras, so onStartCommand gets null for every setting and passes those
     * nulls on to NetUtil and AliyunUploaderUtil.
     */
    public static void startService(Context context) {
        Intent service = new Intent(context, LogTestService.class);
        context.startService(service);
    }
}
