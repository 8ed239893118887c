/*
 * Singleton facade over the login, log, ad and upgrade SDKs that reports results as status codes
 * or through a LoginCallBack. LoginInit stores the activity and callback, prepares the update
 * folder, and copies DeviceInfo.ini from assets on a background thread. It then runs MyTask_Init,
 * whose result sets isInit_login and reaches OnInitSuccess; StartLogin afterwards runs deviceLogin
 * in MyTask_Login. LogInit and AdInit refuse to run until isInit_login is set, and the log and ad
 * calls in turn check isInit_log or isInit_ad. The query methods call sdk_login directly, so
 * LoginInit must have run first.
 */
package com.prisaren.familybox.childrentv.wlds;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.prisaren.happyfamily.utils.DeviceUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import tv.pelbevex.adsdk.AdSDK;
import tv.pelbevex.logsdk.logSDK;
import tv.pelbevex.ottlogin.loginSDK;
import tv.newtv.upgradesdk.upgradeSDK;

public class WLDSLogin {

    ////////////////////////////变量
    boolean isInit_login = false;
    /**
     * Set only when logSDK.sdkInit succeeds in LogInit; LogUpload checks it along with
     * isInit_login.
     */
    boolean isInit_log = false;
    /**
     * Result of the last AdInit that got past the login check; gates SetValueByKey and GetLocalAd.
     */
    boolean isInit_ad = false;
    boolean isInit_upgrader = false;
    /**
     * Device MAC without colons and in upper case, filled by the thread started in LoginInit;
     * AdInit falls back to it.
     */
    String mac;
    String url;
    MyTask_Login task_login;
    MyTask_Init task_init;
    MyTask_Upgrader task_upgrader;
    /**
     * Set by LoginInit and read by every task's onPostExecute.
     */
    LoginCallBack mCallBack;
    Activity activity;
    Thread mInitThread;
    Thread mLoginThread;

    /////////////////////////////SDK对象
    loginSDK sdk_login;
    AdSDK sdk_ad;
    logSDK sdk_log;
    upgradeSDK sdk_upgrader;

    /**
     * Created when the class loads; all callers share this one instance and its flags.
     */
    private static final WLDSLogin ourInstance = new WLDSLogin();

    public static WLDSLogin getInstance() {
        return ourInstance;
    }

    private WLDSLogin() {
    }


    public void LoginInit(final String path, int type, String channelCode, String appKey, String appSecret, Activity activity, LoginCallBack mCallBack) {

        // Neither argument may be null; otherwise nothing is set up and no callback fires.
        if (activity == null || mCallBack == null) {
            Log.e("LoginInit", "调用参数为空");
            return;
        }

        sdk_login = loginSDK.getInstance();
        this.mCallBack = mCallBack;
        this.activity = activity;
        final Context context = activity.getApplicationContext();


        // mkdir creates only the last folder, so path itself must already exist.
        File update = new File(path + "/update");
        if (!update.exists()) {
            update.mkdir();
        }

        // The copy runs off the calling thread, and MyTask_Init is started without waiting for it.
        mInitThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // For example aa:bb:cc:dd:ee:ff becomes AABBCCDDEEFF.
                mac = DeviceUtil.getMacAddress().replace(":", "").toUpperCase();
                File f = new File(path + "/ini/DeviceInfo.ini");
                // An existing DeviceInfo.ini is kept; only a missing one is copied from the app
                // assets.
                if (!f.exists()) {

                    Log.i("WLDSVerify:", "拷贝DeviceInfo.ini文件");

                    try {
                        InputStream is = context.getAssets().open("DeviceInfo.ini");

                        CopyDeviceInfo(is, path + "/ini", "DeviceInfo.ini");

                    } catch (IOException e) {

                        Log.e("WLDSVerify:", "copy:" + e.getMessage());
                        e.printStackTrace();

                    }

                }

            }
        });
        mInitThread.start();

        task_init = new MyTask_Init();


        // All init arguments travel to MyTask_Init in this holder because the task takes a single
        // parameter type.
        initPar par = new initPar();
        par.path = path;
        par.type = type;
        par.channelCode = channelCode;
        par.appKey = appKey;
        par.appSecret = appSecret;
        par.mac = mac;
        par.context = context;

        // The result reaches mCallBack.OnInitSuccess as "true" or "false".
        task_init.execute(par);


    }

    /**
     * Writes only when the target is absent, so an existing file is never overwritten. Errors are
     * printed and swallowed, and a partly written file is removed.
     */
    void CopyDeviceInfo(InputStream source, String path, String name) {
        try {

            byte[] buf = new byte[1024];
            int len = 0;
            FileOutputStream fos = null;

            // 文件夹不存在则创建
            new File(path).mkdirs();


            File file = new File(path + "/" + name);
            if (!file.exists()) {
                file.createNewFile();
                fos = new FileOutputStream(file);
                // Copies in 1024-byte chunks until read signals end of stream with -1.
                while ((len = source.read(buf)) != -1) {
                    fos.write(buf, 0, len);
                }
                fos.flush();

                source.close();
                fos.close();
            }

        } catch (Exception e) {
            e.printStackTrace();
            new File(path + "/" + name).delete();
        }
    }

    /**
     * 登录比较耗时
     *
     * @throws InterruptedException
     */
    public void StartLogin() throws InterruptedException {
        // Requires a completed LoginInit; otherwise it logs which piece is missing and returns
        // without any callback.
        if (sdk_login == null || mCallBack == null || activity == null) {
            Log.e("StartLogin", "sdk_login:" + sdk_login + "...mCallBack:" + mCallBack + "...activity:" + activity);
            return;
        }

        task_login = new MyTask_Login();
        // deviceLogin runs on the AsyncTask worker, and the outcome arrives through OnLoginSuccess
        // or OnLoginFailure.
        task_login.execute();

    }


    /**
     * 拷贝
     *
     * @param srcFile
     * @param destPath
     * @return
     */
    public boolean CopyFile(String srcFile, String destPath) {

        // Empty paths return false without touching the file system.
        if (srcFile.isEmpty() || destPath.isEmpty()) return false;

        try {
            //如果文件存在就不拷贝了
            File f = new File(srcFile);
            // Checks the destination, not the source: an existing target counts as success and the
            // source is left in place.
            if (new File(destPath).exists()) {
                Log.i("WLDSLogin..CopyFile", "文件已经存在");

                return true;
            }

            Log.i("WLDSLogin..CopyFile", "正在拷贝 Device.ini");
            InputStream inStream = new FileInputStream(srcFile);
            OutputStream outStream = new FileOutputStream(destPath);
            byte[] mbuffer = new byte[1024];
            int len = 0;
            while ((len = inStream.read(mbuffer)) > 0) {
                outStream.write(mbuffer, 0, len);
            }
            inStream.close();
            outStream.close();
            // The source is deleted after a full copy, so on success the file has in effect moved.
            f.delete();

            return true;

        } catch (Exception e) {
            // Any error, including a missing source, yields false.
            Log.e("WLDSLogin..CopyFile", e.getMessage());
            return false;
        }
    }


    //////////////////////////////////////////////////////////////////////////////////////
    ///////////////////////////////////////////查询//////////////////////////////////////
    ////////////////////////////////////////////////////////////////////////////////////

    /**
     * 登录状态
     *
     * @return String
     */
    public String GetLoginStatus() {
        // Passes straight through to sdk_login, which LoginInit assigns; the same holds for the
        // query methods below.
        return sdk_login.getLoginStatus();
    }


    /**
     * 登录状态转msg
     */
    public String LoginStatusToMsg(String status) {
        return sdk_login.loginStatusToMsg(status);
    }


    public String GetDeviceID() {
        int ret = 0;
        StringBuffer deviceID = new StringBuffer();
        // The SDK writes the ID into the buffer and returns 0 on success; a nonzero code is only
        // logged, and whatever the buffer holds, possibly empty, is returned.
        ret = sdk_login.getDeviceID(deviceID);

        if (ret != 0) {
            Log.e("WLDSLogin", "获取DeviceID失败");
        }

        return deviceID.toString();
    }


    public String GetAppKey(String appKey) {
        int ret = 0;
        StringBuffer sdkAppKey = new StringBuffer();
        // Returns the key held by the login SDK, read the same way as GetDeviceID.
        ret = sdk_login.getAppKey(sdkAppKey);

        if (ret != 0) {
            Log.e("WLDSLogin", "获取appKey(失败");
        }

        return sdkAppKey.toString();
    }


    public String GetTemplateID() {
        int ret = 0;
        StringBuffer templateID = new StringBuffer();
        // Same as GetValueByKey with the fixed key TEMPLATE_ID.
        ret = sdk_login.getValueByKey("TEMPLATE_ID", templateID);

        if (ret != 0) {
            Log.e("WLDSLogin", "获取TemplateID(失败");
        }

        return templateID.toString();
    }


    /**
     * 日志上传
     */
    public int LoginLogUpLoad() {
        return sdk_login.logUpload();
    }

    /**
     * 通过Key获取配置项
     */
    public String GetValueByKey(String key) {
        int ret = 0;
        StringBuffer value = new StringBuffer();
        ret = sdk_login.getValueByKey(key, value);

        if (ret != 0) {
            Log.e("WLDSLogin", "获取ValueByKey失败");
        }

        return value.toString();
    }

    /**
     * 通过Key获取服务器地址
     */


    public String GetServerAddress(String param) {
        int ret = 0;
        StringBuffer serverAddr = new StringBuffer();
        // param is a ServerType name, such as "USER_LOG" from ServerType.USER_LOG.toString().
        ret = sdk_login.getServerAddress(param, serverAddr);

        if (ret != 0) {
            Log.e("WLDSLogin", "GetServerAddress失败" + "...type:" + param);
        }

        return serverAddr.toString();
    }


    //////////////////////////////
    // ///////////////////////////初始化日志//////////////////////////////////////////////////////
    //////////////////////////////////////////////////////////////////////////////////////////

    public String LogInit(String channelCode, String appKey, String appSecret) {
        // Status codes: "1" when login init has not succeeded, "0" when the log SDK initialised,
        // "3" when its sdkInit returned false.
        if (!isInit_login) {
            return "1";
        }
        if (sdk_log == null) {
            sdk_log = logSDK.getInstance();
        }

        sdk_log.initAres(activity.getApplicationContext());

        boolean ret = false;
        String useIntTypeInitLogSDK = "true";

        // With the flag fixed at "true", channelCode goes as the third argument and an empty
        // string as the second.
        if ("true".equals(useIntTypeInitLogSDK)) {
            ret = sdk_log.sdkInit(GetServerAddress(WLDSLogin.ServerType.USER_LOG.toString()), "", channelCode, appKey, appSecret);
        } else {
            ret = sdk_log.sdkInit(GetServerAddress(WLDSLogin.ServerType.USER_LOG.toString()), channelCode, "", appKey, appSecret);
        }

        if (ret) {
            isInit_log = true;
            return "0";
        }
        return "3";
    }


    /**
     * 用户日志上传
     */


    public int LogUpload(int type, String logContent) {
        // 11 means login init has not succeeded and 22 means LogInit has not; otherwise the log
        // SDK's own result is returned.
        if (!isInit_login) {
            return 11;
        }
        if (!isInit_log) {
            return 22;
        }
        return sdk_log.logUpload(type, logContent);
    }

    //////////////////////////////
    // ///////////////////////////初始化广告//////////////////////////////////////////////////////
    //////////////////////////////////////////////////////////////////////////////////////////


    public String AdInit(String MAC, String ChannelCode, String Key, String Secret) {
        // sdk_ad is created before the login check, so it exists even when "1" is returned.
        if (sdk_ad == null) {
            sdk_ad = AdSDK.getInstance();
        }

        if (!isInit_login) {
            return "1";
        }

        sdk_ad.initAres(activity.getApplicationContext());
        // A nonempty MAC argument is used as given; otherwise the cached mac, and if that is also
        // empty, a fresh colon-free upper-case read from DeviceUtil. Returns "0" on success and
        // "2" on failure.
        isInit_ad = sdk_ad.init(GetServerAddress(WLDSLogin.ServerType.AD.toString()), MAC.isEmpty() ? ((mac.isEmpty() == true ? DeviceUtil.getMacAddress().replace(":", "").toUpperCase() : mac)) : MAC, ChannelCode, Key, Secret, activity.getApplicationContext());
        return isInit_ad ? "0" : "2";

    }


    /**
     * 广告相关
     */
    public String SetValueByKey(String key, String value) {
        if (!isInit_ad) {
            return "11";
        }
        // The SDK's int result is returned as its decimal string; "11" means AdInit has not
        // succeeded.
        return sdk_ad.setValueByKey(key, value) + "";

    }


    public String GetLocalAd(String index) {
        if (!isInit_ad) {
            return "11";
        }

        StringBuffer adSource = new StringBuffer();
        // Returns the ad source text on success, "22" when the SDK reports a nonzero code, and
        // "11" before AdInit succeeds.
        int ret = sdk_ad.getLocalAd(index, adSource);

        if (ret != 0) {
            return "22";
        }

        return adSource.toString();
    }


    //////////////////////////////
    // //////////////////////////////升级/////////////////////////////////////////////////////
    //////////////////////////////////////////////////////////////////////////////////////////

    public void UpgraderInit() {
        if (sdk_upgrader == null) {
            sdk_upgrader = upgradeSDK.getInstance();
        }

        // Platform is 1 when DeviceUtil reports MAC type 2, and 0 for any other type.
        int platform = DeviceUtil.getMacType() == 2 ? 1 : 0;
        sdk_upgrader.init(platform);
        sdk_upgrader.initAres(activity.getApplicationContext());
    }


    class UpgraderApkPras {
        String appKey;
        String channelCode;
        String versionCode;
    }


    public void J_getAppUpgradeInfo(String appKey, String channelCode, String versionCode) {
        if (sdk_upgrader == null) {
            sdk_upgrader = upgradeSDK.getInstance();
        }

        // UpgraderInit runs on every request, so init and initAres are repeated each time.
        UpgraderInit();
        UpgraderApkPras v = new UpgraderApkPras();
        v.appKey = appKey;
        v.channelCode = channelCode;
        v.versionCode = versionCode;

        task_upgrader = new MyTask_Upgrader();
        // The query runs in MyTask_Upgrader; its result reaches OnGetApkUpgraderInfoSuccess or
        // OnGetApkUpgraderInfoFaild.
        task_upgrader.execute(v);

    }


    //////////////////////////////////////////////////////////////////////////////////////////
    ///////////////////////////内部类///////////////////////////////////////////////////////
    ////////////////////////////////////////////////////////////////////////////////////////

    //初始化数据
    class initPar {
        String path;
        int type;

        String mac;
        String appKey;
        String appSecret;
        String channelCode;
        Context context;
    }


    class MyTask_Init extends AsyncTask<initPar, Void, String> {
        private final Lock lock = new ReentrantLock();

        @Override
        protected String doInBackground(initPar... pars) {


            // Covers a task started without LoginInit having set sdk_login.
            if (sdk_login == null)
                sdk_login = loginSDK.getInstance();

            try {
                boolean ret = false;

                String useIntTypeInitLoginSDK = "true";

                // With the flag fixed at "true", the five-argument sdkInit taking an int type is
                // looked up by reflection, and the mac and path fields are not passed.
                if ("true".equals(useIntTypeInitLoginSDK)) {
                    Method method = loginSDK.class.getMethod("sdkInit", int.class, String.class, String.class, String.class, Context.class);
                    method.setAccessible(true); //忽略访问权限修饰符的检查
                    ret = (Boolean) method.invoke(sdk_login, pars[0].type, pars[0].channelCode, pars[0].appKey, pars[0].appSecret, pars[0].context);
                } else {
                    Method method = loginSDK.class.getMethod("sdkInit", String.class, String.class, int.class, String.class, String.class, String.class, Context.class);
                    method.setAccessible(true); //忽略访问权限修饰符的检查
                    ret = (Boolean) method.invoke(sdk_login, pars[0].mac, pars[0].path, pars[0].type, pars[0].channelCode, pars[0].appKey, pars[0].appSecret, pars[0].context);
                }

                // The boolean from sdkInit becomes isInit_login; any reflection or SDK exception
                // sets it to false instead.
                isInit_login = ret;

            } catch (Exception e) {
                Log.i("LoginInit", "Exception" + e.toString());
                isInit_login = false;
            }

            Log.i("LoginInit", "SDK返回" + isInit_login);
            if (!isInit_login) {
                // The flag is returned as text because onPostExecute hands it to OnInitSuccess,
                // which takes a String.
                return "false";
            } else {
                return "true";
            }
        }

        @Override
        protected void onPostExecute(String s) {
            if (mCallBack != null) {
                //主线程
                mCallBack.OnInitSuccess(s);

            } else
                Log.e("MyTask_Init", "mCallBack is null");
        }
    }

    class MyTask_Login extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... voids) {
            // Only logged: deviceLogin is still called when init has not succeeded.
            if (!isInit_login)
                Log.e("MyTask_Login", "login没有初始化");
            String ret = sdk_login.deviceLogin();

            Log.i("MyTask_Login", "Login返回：：" + ret);
            return ret;
        }


        @Override
        protected void onPostExecute(String s) {

            // Only the exact result "1" counts as success; any other value, null included, is
            // handed to OnLoginFailure.
            if (mCallBack != null) {
                //主线程
                if ("1".equals(s))
                    mCallBack.OnLoginSuccess();
                else
                    mCallBack.OnLoginFailure(s);

            } else
                Log.e("MyTask_Login", "mCallBack is null");

        }
    }


    class MyTask_Upgrader extends AsyncTask<UpgraderApkPras, Void, Integer> {
        /**
         * Filled by the SDK on the worker thread and read in onPostExecute, which AsyncTask runs
         * after doInBackground finishes.
         */
        StringBuffer sb;

        @Override
        protected Integer doInBackground(UpgraderApkPras... upgraderApkPras) {
            if (!isInit_login)
                Log.e("MyTask_Login", "login没有初始化");

            sb = new StringBuffer();
            return sdk_upgrader.J_getAppUpgradeInfo(GetServerAddress(WLDSLogin.ServerType.APP_UPDATE.toString()), upgraderApkPras[0].appKey, upgraderApkPras[0].channelCode, upgraderApkPras[0].versionCode, sb);

        }

        @Override
        protected void onPostExecute(Integer integer) {
            // Status 0 delivers the buffer's text; any other status is passed on as its decimal
            // string.
            if (mCallBack != null) {
                //主线程
                if (integer == 0)
                    mCallBack.OnGetApkUpgraderInfoSuccess(sb.toString());

                else
                    mCallBack.OnGetApkUpgraderInfoFaild("" + integer);

            } else
                Log.e("MyTask_Login", "mCallBack is null");
        }
    }


    /**
     * Each constant's name, via toString, is the key handed to GetServerAddress.
     */
    public enum ServerType {
        /**
         * 应用相关
         */
        APP_UPDATE,

        /**
         * ROM升级
         */
        ROM_UPDATE,

        /**
         * 广告相关
         */
        AD,

        /**
         * 用户日志服务
         */
        USER_LOG,

        /**
         * 播放校验
         */
        PLAY_CHECK
    }


}
