/*
 * Wraps a native ad library behind a process-wide singleton. The static initializer tries to load
 * the library from the system path. If that fails, init copies it out of the app package into a
 * private directory and loads it by absolute path. After loading, init configures the native side
 * with host and credentials, and the public query, report and key-value methods forward to native
 * calls. getAD, getLocalAd and report check mIsLoadLib first, so init must succeed before they do
 * any native work; native results come back through a TransferData holder and are copied into the
 * caller's StringBuffer.
 */
package tv.pelbevex.adsdk;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebView;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.net.NetworkInterface;
import java.net.SocketException;

import tv.pelbevex.adsdk.utils.SoLibManager;

public class AdSDK {
    static {
        // Runs once when the class loads; success sets mIsSysLoadLib, which initAider turns into
        // mIsLoadLib so the copy-and-load path is skipped. Any Throwable, such as
        // UnsatisfiedLinkError, is only logged.
        try {
            System.loadLibrary("adsdk");
            mIsSysLoadLib = true;
            Log.d("adsdk", "System loadLibrary.");
        }catch (Throwable ex) {
            Log.d("adsdk", "sysloadLib: " + ex.toString());
        }
    }

    /**
     * Created lazily by getInstance under the class lock, giving one instance per process.
     */
    private static AdSDK mInstance;
    private static boolean mIsSysLoadLib;
    public static final String LOG_LEVEL = "LOG_LEVEL";
    private Context mContext = null;
    private String LOG_TAG = "adsdk";
    private String JAR_VERSION = "V3.0.10";
    /**
     * Gate for the public wrappers: set by loadLib once System.load returns, or copied from
     * mIsSysLoadLib in initAider.
     */
    private boolean mIsLoadLib = false;
    /**
     * Returned by getAD and getLocalAd instead of calling native code when the library is not
     * loaded.
     */
    private int mNotLoadLib = -100;

    public static synchronized AdSDK getInstance(){
        if(mInstance == null){
            mInstance = new AdSDK();
        }

        return mInstance;
    }

    private AdSDK() {
    }

    /**
     * Does nothing once a library is loaded; a failed load is logged and leaves mIsLoadLib false,
     * so initAider and init return false.
     */
    private void loadLib(String soLib) {
        if (!mIsLoadLib) {
            try {
                System.load(soLib);
                mIsLoadLib = true;
                Log.d(LOG_TAG, "loadLib OK " + soLib);
            } catch (Throwable ex) {
                if (mIsLoadLib) {
                    mIsLoadLib = false;
                    Log.d(LOG_TAG, "set isLoadLib false");
                }
                Log.d(LOG_TAG, "loadLib: " + ex.toString());
            }
        }
    }

    /**
     * 初始化接口2
     */
    public synchronized boolean init(String host, String appId, String appKey, String appSecret, Context context) {
        // Variant without a channel: passes an empty livestatus to initSdk and, unlike the channel
        // variant, never calls initAres.
        Log.d(LOG_TAG, "AdSDK JAR_VERSION: " + JAR_VERSION);
        mContext = context;

        if (!initAider(context)) {
            return false;
        }
        // On API 24 and above the native side is told which interfaces exist through setMac; below
        // that setMac is not called.
        if (Build.VERSION.SDK_INT >= 24) {
            setMac("");
        }
        return initSdk("", host, appId, appKey, appSecret);
    }
    /**
     * 需要用户调用一次，初始化一些资源
     */
    public synchronized boolean init(String channel, String host, String appId, String appKey, String appSecret,
                                     Context context) {
        mContext = context;

        if (!initAider(context)) {
            return false;
        }

        // Hands the system ConnectivityManager to the native side before initSdk runs.
        initAres(context);
        if (Build.VERSION.SDK_INT >= 24) {
            setMac("");
        }
        return initSdk(channel, host, appId, appKey, appSecret);
    }
    private boolean initAider(Context context) {
        Log.e(LOG_TAG, "AdSDK JAR_VERSION: " + JAR_VERSION);
        // A library loaded by the static initializer counts as loaded, so the null-context check
        // and the copy below are skipped.
        if(mIsSysLoadLib){
            mIsLoadLib = true;
        }
        if (!mIsLoadLib) {
            if (context == null) {
                Log.e(LOG_TAG, "init context is null");
                return false;
            }
            // copy the bundled .so out of the package and load it from the app dir
            String dexPath = context.getPackageCodePath();
            // The .so is copied there and then loaded by absolute path.
            File appDir = context.getDir("newtvlib", Context.MODE_PRIVATE);
            String dexOutputDir = appDir.getAbsolutePath();

            SoLibManager soLibManager = new SoLibManager();
            // If the copy is absent or unreadable, System.load in loadLib throws, the error is
            // logged and init returns false.
            soLibManager.copyPluginSoLib(context, dexPath, dexOutputDir, "libadsdk.so");
            loadLib(dexOutputDir + "/" + "libadsdk.so");
        }
        return mIsLoadLib;
    }
    /**
     * 获取AD接口
     */
    private native int getAD(String packageName, String pkey, String pMac, String pAccount, String pMcryptType,
                             String pInfoRegionCenter, TransferData transResult);

    /**
     * Runs a shell cat on the wlan0 address file and returns its first line trimmed; it returns
     * null when there is no output line or an IOException occurs. After a null read, the check at
     * the top of the loop breaks it.
     */
    public static String getMac(){
        String macSerial = "";
        Process process = null;

        try{
            process = Runtime.getRuntime().exec("cat /sys/class/net/wlan0/address ");
            InputStreamReader ir = new InputStreamReader(process.getInputStream());
            LineNumberReader input = new LineNumberReader(ir);

            while(true){
                if(macSerial == null) break;

                macSerial = input.readLine();

                if(macSerial != null){
                    return macSerial.trim();
                }
            }
        }catch (IOException ex){
            ex.printStackTrace();
        }finally {
            // Also closes the process's streams.
            if (process != null) {
                process.destroy();
            }
        }
        return null;
    }

    /**
     * 获取AD接口2
     */
    public int getAD(String packageName, String pkey, String pMac, String pAccount, String pMcryptType,
                      String pInfoRegionCenter, StringBuffer result) {
        // Order: check the gate, clear result, let native getAD fill a fresh TransferData, then
        // append its result or nothing. A null result is replaced by a local buffer, so then only
        // the return code reaches the caller.
        if (!mIsLoadLib) {
            Log.e(LOG_TAG, "getAD failed, need init");
            return mNotLoadLib;
        }
        if (result == null) {
            result = new StringBuffer();
        }
        // Clearing first means a reused buffer holds only this call's data, and it stays empty
        // when the native side sets no result.
        result.delete(0, result.length());

        int resultcode = 0;
        TransferData transData = new TransferData();
        resultcode = getAD(packageName, pkey, pMac, pAccount, pMcryptType, pInfoRegionCenter, transData);
        if (transData != null && transData.getResult() != null) {
            result.append(transData.getResult());
        } else {
            result.append("");
        }

        return resultcode;
    }

    private native int getLocalAd(String pkey, TransferData result);


    /**
     * Same flow as getAD, with the package name passed as the native pkey argument.
     */
    public int getLocalAd(String packageName, StringBuffer result) {
        if (!mIsLoadLib) {
            Log.e(LOG_TAG, "getLocalAd failed, need init");
            return mNotLoadLib;
        }

        if (result == null) {
            result = new StringBuffer();
        }
        result.delete(0, result.length());

        int resultcode = 0;
        TransferData transData = new TransferData();
        resultcode = getLocalAd(packageName, transData);
        if (transData != null && transData.getResult() != null) {
            result.append(transData.getResult());
        } else {
            result.append("");
        }

        return resultcode;
    }


    private native boolean adReport(String packageNameStr, String pKey, String pBoxCode,
                                    String pAccountCode, String pChannelCode, String pContentCode, String pStartTime);

    /**
     * Returns false without native work when the library is not loaded; otherwise returns the
     * native adReport result unchanged.
     */
    public boolean report(String packageNameStr, String pKey, String pBoxCode,
                          String pAccountCode, String pChannelCode, String pContentCode,
                          String pStartTime) {
        if (!mIsLoadLib) {
            Log.e(LOG_TAG, "report failed, need init");
            return false;
        }
        return adReport(packageNameStr, pKey, pBoxCode, pAccountCode, pChannelCode, pContentCode,
                pStartTime);
    }

    /**
     * 强制刷新热点广告接口
     *
     * @return
     */
    public native int updateHotAd();

    private synchronized native boolean initSdk(String livestatus, String host, String appId, String appKey, String appSecret);

    private static native int initAres(ConnectivityManager connectivityManager);

    /**
     * Static, so it works without the singleton; the manager is fetched with getSystemService and
     * passed to the native overload.
     */
    public static int initAres(Context context) {
        ConnectivityManager cManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return initAres(cManager);
    }

    private native void setNetInterfaceMac(int ethType);

    /**
     * Only an empty or null macStr does anything. For each name that exists, the native side gets
     * its array index, 0 for wlan0 and 1 for eth0, so both may be sent. A SocketException ends the
     * loop and is printed.
     */
    private void setMac(String macStr) {
        String[] ethCardList = {"wlan0", "eth0"};
        if (TextUtils.isEmpty(macStr)) {
            try {
                for (int i = 0; i < ethCardList.length; i++) {
                    NetworkInterface ntw = NetworkInterface.getByName(ethCardList[i]);
                    if (ntw != null) {
                        setNetInterfaceMac(i);
                    } else {
                        Log.e(LOG_TAG, "get NetworkInterface mac " + ethCardList[i] + " method fail");
                    }
                }
            } catch (SocketException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * 设置UserAgent
     *
     * @param mContext
     */
    public void setUserAgent(Context mContext) {
        // Reads the default WebView user agent and stores it under USER_AGENT via setValueByKey;
        // any Exception, for example from creating the WebView, is swallowed and nothing is
        // stored. The parameter shadows the mContext field.
        try {
            WebView wv;
            wv = new WebView(mContext);
            String userAgent = wv.getSettings().getUserAgentString();
            Log.i(LOG_TAG, "useragent is " + userAgent);
            setValueByKey("USER_AGENT", userAgent);
        } catch (Exception ex) {

        }
    }

    /**
     * 设置特殊点KEY，存储value值
     *
     * @param pKey
     * @param pValue
     * @return
     */
    public int setValueByKey(String pKey, String pValue) {


        try {
            // Catching Throwable turns an UnsatisfiedLinkError from an unloaded library into -1;
            // otherwise the native return value passes through.
            return setMarkByKey(pKey, pValue);
        } catch (Throwable ex) {
            Log.e(LOG_TAG, ".so need load");
            return -1;
        }

    }

    private native int setMarkByKey(String pKey, String pValue);
}
