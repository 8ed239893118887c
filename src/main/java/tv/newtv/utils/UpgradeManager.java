/*
 * Checks a server's upgrade reply against the installed version code, downloads the newer APK on a
 * background thread into an app-private folder, verifies its MD5 and hands the file to the system
 * installer. A caller passes the reply text to handleServerInfo, and only if that returns true
 * calls upgradeTread, which runs downloadFile on a new thread. The download thread reports only by
 * posting codes to mHandler, and handleMessage, on the handler's thread, restarts the download on
 * network errors, clears state on failure or interruption, and starts the install on success. Many
 * of these paths set mIsCheckFinish, which callers poll through isCheckFinish.
 */
package tv.newtv.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/****************************
 * 功能描述：智能插件的应用app的检测和升级
****************************/
public class UpgradeManager {

    private static final String LOG_TAG = "upgradeManager";;

    /**
     * Used only as the starting capacity of the path builder in getApkFilePath.
     */
    private static final int BUFFER_SIZE_256 = 0x00000100;
    /**
     * Size of each chunk read per pass of the download loop.
     */
    private static final int BUFFER_SIZE_2K = 0x00000800;
    protected static final int BUFFER_SIZE_1K = 0x00000400;

    private static final String APK_NAME = "ifa.apk";
    private static final String APK_FOLDER_NAME = "ifap";
    private static final int HTTP_CONNECT_OK = 200;
    private static final int HTTP_NOT_FOUND = 404;

    /**
     * Posted with the whole percentage in arg1.
     */
    public static final int MSG_UPDATE_DWNLD_PROGRESS = 2;

    /**
     * Codes the download thread posts to mHandler, chosen in handleMessage.
     */
    private static final int MSG_GET_UPGRADE_INFO = 1;
    private static final int MSG_DOWNLOAD_SUCCESS = 4;
    private static final int MSG_NET_WORK_ERROR = 3;
    private static final int MSG_DOWNLOAD_FAILED = 5;
    private static final int MSG_INTERRUPT_DOWNLOAD = 6;
    private static final int MSG_GET_INFO_FROM_SERVER_ERROR = -1;

    /**
     * 超时重试次数
     */
    private static final int DEFAULT_DOWNLOAD_RETRY_TIMES = 10;

    /**
     * 重试次数，初始化等于默认的超时重试次数
     */
    private int mRetryTime = DEFAULT_DOWNLOAD_RETRY_TIMES;

    private Context mContext;
    /**
     * Stays -1 when the package lookup in the constructor fails.
     */
    private int mLocalVersionCode = -1;

    // apk文件的下载url
    private String mPackageUrl;
    // 服务器上获取的版本号
    private String mRemVersionCode;
    // 远程端得到的apk的MD5值
    private String mMD5Code;
    // 一秒
    private static final int ONE_SECOND = 1000;

    private AlertDialog mAlertDialog;

    // 上次发送UI以便更新下载进度
    private long mLastSendUpdateProgressTime;
    /**
     * Together with mLastSendUpdateProgressTime, throttles progress messages; neither is reset
     * between retries.
     */
    private int mLastProgress;
    // 安装包下载后保存到本地的地址
    private String mPckgAddress;
    /**
     * Set once the output stream is open, so retry, stop and clear can delete a partial file.
     */
    private File mDownloadFile;

    /**
     * Polled by callers; true once this check or download has ended on one of the paths that set
     * it.
     */
    private boolean mIsCheckFinish;

    private boolean mEnbleUpgrade;
    /**
     * True only while the read loop runs.
     */
    private boolean mIsDownloading;

    /**
     * The running download thread; the read loop checks its interrupt flag.
     */
    private Thread mDownloadThread;

    public interface OnDownloadResultListener {
        void onDownloadResult(Message msg);
    }

    private Handler mHandler;

    public UpgradeManager(Context ctx) {
        mContext = ctx;

        mIsCheckFinish = false;
        mEnbleUpgrade = true;
        // A Handler built without a Looper binds to the constructing thread's Looper, so this
        // object must be created on a thread that has one, and all message handling runs there.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                UpgradeManager.this.handleMessage(msg);
            }
        };

        // On lookup failure the check is marked finished and the local version stays -1.
        try {
            mLocalVersionCode = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionCode;
            Log.i(LOG_TAG, "local version code : " + mLocalVersionCode);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            Log.e(LOG_TAG, "获取当期应用版本号异常");
            mIsCheckFinish = true;
        }

        // Computed once; null when the context is null or the canonical path fails.
        mPckgAddress = getApkFilePath();
    }

    /**
     * 取缓存目录
     *
     * @return
     */
    private String getApkFilePath() {
        if (null != mContext) {
            StringBuilder apkFilePath = new StringBuilder(BUFFER_SIZE_256);
            try {
                // getCanonicalPath may throw IOException, which makes this method return null.
                apkFilePath.append(mContext.getFilesDir().getCanonicalPath());
                apkFilePath.append(File.separator).append(UpgradeManager.APK_FOLDER_NAME);
                apkFilePath.trimToSize();
                return apkFilePath.toString();
            } catch (java.io.IOException ee) {
                ee.printStackTrace();
            }
        }
        return null;
    }

    /**
     * 功能描述：处理各种消息
     *
     * @param msg 消息
     */
    private void handleMessage(Message msg) {
        // Runs on the handler's thread, never on the download thread.
        switch (msg.what) {
            case MSG_INTERRUPT_DOWNLOAD: // 发生中断异常
            case MSG_DOWNLOAD_FAILED: // 下载失败
                doClearWork();
                break;

            case MSG_DOWNLOAD_SUCCESS: {
                mIsDownloading = false;
                procDwnldPckgComplete();
            }
            break;

            case MSG_NET_WORK_ERROR: // 启动连接重试机制
                // Post-decrement tests the old value: from 10 it passes at 10 down to 1, giving
                // ten restarts, and at 0 it clears instead; the log shows the count after
                // decrement.
                if (mRetryTime-- >= 1) {
                    Log.e(LOG_TAG, "剩余重试次数 : " + mRetryTime);
                    // 删除原始文件
                    if (mDownloadFile != null && mDownloadFile.exists()) {
                        mDownloadFile.delete();
                    }

                    // 回收原来的线程，并清空引用
                    if (mDownloadThread != null) {
                        // The previous thread has already posted its last message, so dropping the
                        // reference is enough.
                        mDownloadThread = null;
                    }

                    // 开启新的线程下载升级包
                    mDownloadThread = new Thread(() -> downloadFile(mPackageUrl, mPckgAddress, APK_NAME));

                    // Same URL and folder as the first attempt, unless a write failure reset
                    // mPckgAddress.
                    mDownloadThread.start();
                } else {
                    this.doClearWork();
                    break;
                }
                break;
            case MSG_GET_UPGRADE_INFO:
                break;
        }
    }

    /**
     * Throws JSONException on malformed text; handleServerInfo catches it.
     */
    public JSONObject getJSON(String json) throws JSONException {
        return new JSONObject(json);
    }

    public boolean isCheckFinish() {
        return mIsCheckFinish;
    }

    /**
     * interrupt only sets a flag that the read loop checks between chunks, so the thread stops
     * after its next read returns, then posts MSG_INTERRUPT_DOWNLOAD.
     */
    public void stopDownload() {
        if (mDownloadThread != null)
            mDownloadThread.interrupt();

        if (mDownloadFile != null) {
            mDownloadFile.delete();
            mDownloadFile = null;
        }
    }

    /**
     * removeCallbacksAndMessages(null) drops every message already queued, such as a pending retry
     * or install; messages posted afterwards are still delivered.
     */
    public void unInit(){
        if(mAlertDialog != null)
            mAlertDialog.dismiss();
        mIsCheckFinish = true;
        if(mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
            Log.e(LOG_TAG, "UI插件handler不再处理异步消息");
        }
    }

    /**
     * 功能描述：获取升级包地址并开启一个线程下载升级包。
     */
    public void upgradeTread() {

        // mPackageUrl comes from procUpgradeInfo, so call this only after handleServerInfo
        // returned true.
        if (mEnbleUpgrade) {
            // 开启异步线程下载apk升级包
            mDownloadThread = new Thread(() -> downloadFile(mPackageUrl, mPckgAddress, APK_NAME));
            mDownloadThread.start();
        } else {
            Log.e(LOG_TAG, "没有可用的安装包更新");
        }
    }

    /**
     * 功能描述：检测当前设备是否接入网络
     *
     * @return 联网标志
     */
    public boolean isConnected() {
        ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when no network is active.
        NetworkInfo info = cm.getActiveNetworkInfo();
        if (info != null && info.isConnected())
            return true;
        else {
            Log.e(LOG_TAG, "当前设备未接入网络，取消系统更新检测");
            return false;
        }
    }

    /**
     * 处理服务器返回的升级信息
     *
     * @param jsUpgradeInfo
     * @throws Exception
     */
    private boolean procUpgradeInfo(JSONObject jsUpgradeInfo) throws Exception {
        if (jsUpgradeInfo == null) {
            mIsCheckFinish = true;
            return false;
        }

        // getString throws if the key is missing and parseInt throws on non-digits; both reach
        // handleServerInfo, which returns false without setting mIsCheckFinish.
        mRemVersionCode = jsUpgradeInfo.getString(ATTR_VERSION_CODE);

        // 通过版本号判断此次是否升级
        if (Integer.parseInt(mRemVersionCode) > mLocalVersionCode) {
            // 如果要升级，获取url，如果url为空就放弃更新，然后取消
            mPackageUrl = jsUpgradeInfo.getString(ATTR_PACKAGE_ADDR);
            // Example: remote "12" against local 11 gives an upgrade; "11" or lower finishes the
            // check with false.
            Log.i(LOG_TAG, "packageUrl is " + mPackageUrl);

            // A missing key has already thrown at getString above.
            if (mPackageUrl != null) {
                // 获取此次更新APK的MD5值
                mMD5Code = jsUpgradeInfo.getString(ATTR_PACKAGE_MD5);
                // Compared case-insensitively with the downloaded file's digest; a null value
                // makes every download fail.
                Log.i(LOG_TAG, "MD5Code is " + mMD5Code);
            } else {
                mIsCheckFinish = true;
                return false;
            }
        } else {
            mIsCheckFinish = true;
            return false;
        }
        return true;
    }

    /**
     * Runs on the handler's thread after the MD5 matched; a missing file shows a toast and returns
     * without setting mIsCheckFinish.
     */
    private void procDwnldPckgComplete() {
        mIsDownloading = false;
        final String APK_TYPE = "application/vnd.android.package-archive";

        String path = mPckgAddress + File.separator + APK_NAME;

        File apkFile = new File(path);
        if (!apkFile.exists()) {
            Toast.makeText(mContext, "procDwnldPckgComplete---> 安装更新的apk时发现该文件不存在", Toast.LENGTH_SHORT).show();
            return;
        }

        try {
            // Makes the file readable by the installer, which runs as another user and must read
            // it from this app's private folder.
            Runtime.getRuntime().exec("chmod 644 " + path);
        } catch (IOException e) {
            e.printStackTrace();
        }

        // 通过intent请求语意活动打开apk完成安装任务
        Intent installIntent = new Intent(Intent.ACTION_VIEW);
        installIntent.setDataAndType(Uri.fromFile(apkFile), APK_TYPE);
        // Required because mContext may not be an Activity.
        installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(installIntent);
        mIsCheckFinish = true;
    }

    /**
     * 功能描述：更新ui显示进度和安装包安装
     *
     * @param strUrl   // apk升级文件的下载url
     * @param filePath // 升级文件要保存在本地的位置
     * @param fileName //保存升级文件在本地的名称
     */
    private void downloadFile(String strUrl, String filePath, String fileName) {
        FileOutputStream output = null;
        InputStream inputStream = null;

        try {
            File file = new File(filePath);

            // Result of mkdirs is ignored; a failure surfaces as an IOException when the stream
            // opens.
            if (!file.exists()) {
                file.mkdirs();
            }

            // Grants search permission on the folder to all users so the installer can reach the
            // APK inside.
            file.setExecutable(true, false);

            File apkFile = new File(file, fileName);

            // 若文件存在，删除之
            if (apkFile.exists()) {
                apkFile.delete();
            }

            output = new FileOutputStream(apkFile);
            // The body comes from this stream, a separate request from conIT below, which only
            // supplies the status code and length.
            inputStream = (new URL(strUrl)).openStream();
            int nFileSize;
            int nDwnld = 0;

            // Set before the status check so a retry can delete the empty file.
            mDownloadFile = apkFile;

            URL url = new URL(strUrl);
            HttpURLConnection conIT;
            conIT = (HttpURLConnection) url.openConnection();
            // 超时响应时间为5秒
            conIT.setConnectTimeout(5 * ONE_SECOND);

            Log.i(LOG_TAG, "get responseCode:");
            int nResponseCode = conIT.getResponseCode();
            Log.e(LOG_TAG, "responseCode = " + nResponseCode);
            if (nResponseCode != HTTP_CONNECT_OK) {
                conIT.disconnect();
                mHandler.sendEmptyMessage(MSG_NET_WORK_ERROR);
                Log.e(LOG_TAG, "状态码 : " + nResponseCode + " 发送网络异常消息");
                return;
            }

            // 得到要下载文件的大小
            nFileSize = conIT.getContentLength();
            conIT.disconnect();
            Log.e(LOG_TAG, "待下载文件大小 : " + nFileSize);

            byte[] cbBuffer = new byte[BUFFER_SIZE_2K];
            int numread;
            mIsDownloading = true;

            // 循环如果发现下载线程被中断则主动抛出异常
            while ((numread = inputStream.read(cbBuffer)) != -1) {
                // Checked once per chunk, so stopDownload takes effect only between reads.
                if (mDownloadThread != null && mDownloadThread.isInterrupted()) {
                    Log.e(LOG_TAG, "发现线程被中断");
                    throw new InterruptedException();
                }

                // 写入失败时改用应用内部目录作为下次下载的保存位置
                try {
                    output.write(cbBuffer, 0, numread);
                } catch (java.io.IOException io) {
                    io.printStackTrace();
                    // Resets to the internal files folder, then the rethrown IOException leads to
                    // a retry.
                    this.mPckgAddress = this.getApkFilePath();
                    Log.e(LOG_TAG, "IO异常, 下载app文件至" + mPckgAddress);
                    throw new IOException();
                }
                nDwnld += numread;
                long now = System.currentTimeMillis();
                // Example: 1,048,576 of 4,194,304 bytes read gives 25.
                int nDwnldPcntg = ((int) ((((float) nDwnld) / nFileSize) * 100.0f));
                // 每秒至多发送一次进度更新
                if ((now - mLastSendUpdateProgressTime) >= ONE_SECOND && mLastProgress != nDwnldPcntg) {
                    Message.obtain(mHandler, MSG_UPDATE_DWNLD_PROGRESS, nDwnldPcntg, 0).sendToTarget();
                    mLastSendUpdateProgressTime = now;
                    mLastProgress = nDwnldPcntg;
                }
            }

            // Unknown size counts as complete; a stream that ended short is retried like a network
            // error.
            if (nFileSize < 0 || nDwnld == nFileSize) // 下载大小等于文件大小(或大小未知)，校验md5后异步消息报告主线程
            {
                Log.e(LOG_TAG, "下载大小已经满足了, 下面检测md5值");
                Log.e(LOG_TAG, "md5 : " + FileUtils.getFileMD5String(apkFile));
                // A mismatch posts a failure, which clears state without any retry.
                if ((mMD5Code != null) && (mMD5Code.equalsIgnoreCase(FileUtils.getFileMD5String(apkFile)))) {
                    Message.obtain(mHandler, MSG_DOWNLOAD_SUCCESS).sendToTarget();
                } else {
                    Message.obtain(mHandler, MSG_DOWNLOAD_FAILED).sendToTarget();
                }
            } else { // 数据流提前结束, 按网络异常重试
                mHandler.sendEmptyMessage(MSG_NET_WORK_ERROR);
            }
        } catch (IOException ioe) {
            ioe.printStackTrace();
            Log.e(LOG_TAG, "网络异常");
            mHandler.sendEmptyMessage(MSG_NET_WORK_ERROR);
        } catch (InterruptedException ee) {
            ee.printStackTrace();
            Log.e(LOG_TAG, "捕获线程中断异常");
            mHandler.sendEmptyMessage(MSG_INTERRUPT_DOWNLOAD);
        } finally {
            // Runs on every path, including the early return on a bad status code.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (output != null) {
                try {
                    output.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Resets the retry count so the next download gets the full ten attempts; interrupting a
     * finished thread has no effect.
     */
    private void doClearWork() {
        mRetryTime = DEFAULT_DOWNLOAD_RETRY_TIMES;
        mIsDownloading = false;

        if (mDownloadFile != null && mDownloadFile.exists()) {
            mDownloadFile.delete();
            mDownloadFile = null;
        }

        if (mDownloadThread != null) {
            mDownloadThread.interrupt();
        }

        mIsCheckFinish = true;
    }

    /**
     *
     * @param server
     * @return true if need download
     */
    public boolean handleServerInfo(String server) {
        // Returns true only when the remote version is newer and a URL and MD5 were read; errors
        // return false.
        if (server == null) {
            mIsCheckFinish = true;
            return false;
        }

        try {
            return procUpgradeInfo(getJSON(server));
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /***************************
     * JSON 属性定义
     ****************************/
    private static final String ATTR_STATUS_CODE = "statusCode";
    private static final String ATTR_STATUS_MSG = "statusMsg";
    private static final String ATTR_APP_ID = "appId";
    /**
     * procUpgradeInfo reads versionCode, packageAddr and packageMD5.
     */
    private static final String ATTR_VERSION_CODE = "versionCode";
    private static final String ATTR_VERSION_NAME = "versionName";
    private static final String ATTR_VERSION_DESCRIPTION = "versionDescription";
    private static final String ATTR_PACKAGE_MD5 = "packageMD5";
    private static final String ATTR_PACKAGE_SIZE = "packageSize";
    private static final String ATTR_PACKAGE_ADDR = "packageAddr";
    private static final String ATTR_UPGRADE_TYPE = "upgradeType";
}
