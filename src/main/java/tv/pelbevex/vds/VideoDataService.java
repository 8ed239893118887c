package tv.pelbevex.vds;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.util.Log;

import java.lang.reflect.Method;
import java.util.LinkedHashMap;

/**
 * 视频数据服务入口
 */
public class VideoDataService {
    /**
     * 单例
     */
    private static VideoDataService instance = null;

    /**
     * 节目的类型：点播
     */
    @Deprecated
    public static final int PROGRAM_VOD = 0;
    /**
     * 节目的类型：直播
     */
    @Deprecated
    public static final int PROGRAM_LIVE = 1;
    /**
     * 节目类型:录制直播
     */
    @Deprecated
    public static final int PROGRAM_FILE = 2;

    /**
     * 定义未知节目类型
     */
    public static final int PROGRAM_TYPE_UNKNOWN = 100;

    /**
     * 定义直连媒资节目类型：直连媒资类型
     */
    public static final int PROGRAM_TYPE_DIRECT = 101;

    /**
     * 定义媒资节目类型：点播类型
     */
    public static final int PROGRAM_TYPE_VOD = 102;

    /**
     * 定义媒资节目类型：直播、回看类型
     */
    public static final int PROGRAM_TYPE_LIVE = 103;

    /**
     * 定义视频分辨率:未知
     */
    public static final String VIDEO_DEFINITION_UNKNOWN = "UNKNOWN";

    /**
     * 定义视频分辨率:标清
     */
    public static final String VIDEO_DEFINITION_SD = "SD";

    /**
     * 定义视频分辨率:高清
     */
    public static final String VIDEO_DEFINITION_HD = "HD";

    /**
     * 定义视频分辨率:全高清
     */
    public static final String VIDEO_DEFINITION_FHD = "FHD";

    /**
     * 定义视频分辨率：超高清
     */
    public static final String VIDEO_DEFINITION_UHD = "UHD";


    /**
     * 是否已经初始化
     */
    private boolean isInit = false;

    static {
        // These load in this fixed order when the class initialises, before any native method here
        // can run. A failed load throws, so later libraries are not loaded and the class cannot be
        // used.
        Log.e("log", "start load mv3_platform");
        System.loadLibrary("mv3_platform");
        Log.e("log", "load mv3_platform success");
        Log.e("log", "start load mv3_common");
        System.loadLibrary("mv3_common");
        Log.e("log", "load mv3_common success");
        Log.e("log", "start load acs_proxy");
        System.loadLibrary("acs_proxy");
        Log.e("log", "load acs_proxy success");
        Log.e("log", "start load vds");
        System.loadLibrary("VDS");
        Log.e("log", "load vds success");
    }

    /**
     * Native ares setup runs once, when the singleton is built. A failure there is swallowed, so
     * the instance still exists without it.
     */
    private VideoDataService() {
        initAres();
    }

    /**
     * Synchronized so that concurrent first calls build only one instance and run native init only
     * once.
     */
    public static synchronized VideoDataService getInstance() {
        if (instance == null) {
            instance = new VideoDataService();
        }
        return instance;
    }

    /**
     * 启动VDS
     *
     * @param appKey
     * @param appSecret
     * @param version
     * @param serviceAreaId
     * @param userId
     * @param appName
     * @param testCdnStrategy
     * @return
     */
    public synchronized native boolean start(String appKey, String appSecret, String version, String serviceAreaId, String userId, String appName, String testCdnStrategy);

    /**
     * 停止VDS
     *
     * @return true 停止成功，false 停止失败
     */
    public synchronized native boolean stop();

    /**
     * 添加节目单
     *
     * @param programCode  用户的节目号码
     * @param verifyCode   接入AAA系统的验证码
     * @param program_Type 节目的类型
     * 定义PROGRAM_TYPE_UNKNOWN 未知节目类型
     * 定义PROGRAM_TYPE_DIRECT直连媒资节目类型：直连媒资类型
     * 定义PROGRAM_TYPE_VOD 媒资节目类型:点播类型
     * 定义PROGRAM_TYPE_LIVE媒资节目类型：直播、回看类型
     * @param response     返回值
     * @return 200：表示添加分发节目成功
     * 201：参数错误
     * 202：VDS系统未启动
     * 203：PCDN故障或其他内部错误
     * 204：节目已经存在
     * 205：软件未鉴权
     */
    private native int addProgram(String programCode, String verifyCode, int program_Type, TransferData response);

    /**
     * 移除节目单
     *
     * @return 200：表示成功；
     * 201：参数错误；
     * 202：VDS系统未启动；
     * 203：PCDN故障或其他内部错误；
     * 204：节目不存在；
     * 205：软件未鉴权
     */
    public native int removeProgram();

    /**
     * 开始播放
     *
     * @param baseUrl    原始播放地址
     * @param headerList 请求头参数
     * @return 结果码
     */
    public native int startPlay(String baseUrl, LinkedHashMap<String, String> headerList);

    /**
     * 停止播放接口：停止本次用户访问。
     *
     * @param playUrl 播放地址
     * @return 200：表示停止分发节目成功
     * 201：参数错误
     * 202：VDS系统未启动
     * 203：PCDN故障或其他内部错误
     * 204：节目不存在
     * 205：软件未鉴权
     */
    public native int stopPlay(String playUrl);

    /**
     * 初始化ares
     */
    @SuppressWarnings("unchecked")
    private void initAres() {
        // Gets the Application by reflection through the hidden ActivityThread.currentApplication,
        // so no Context has to be passed in. When it is null, nativeInitAres is skipped and the
        // caller gets no signal.
        try {
            Class atClass = Class.forName("android.app.ActivityThread");
            Method method = atClass.getMethod("currentApplication");
            Application app = (Application) method.invoke(null, (Object[]) null);
            if (app == null) {
                return;
            }
            ConnectivityManager cm = (ConnectivityManager) app.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            nativeInitAres(cm);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private native int nativeInitAres(ConnectivityManager connectivityManager);

    private native int getVersion(TransferData response);

    /**
     * 获取版本号
     *
     * @param result
     * @return 版本号
     */
    public int getVersion(StringBuffer result) {
        // A null buffer is replaced by a local one, so the caller then gets only the code. An
        // existing buffer is cleared first, so it never keeps text from an earlier call.
        if (result == null) {
            result = new StringBuffer();
        }
        result.delete(0, result.length());
        TransferData response = new TransferData();
        int code = getVersion(response);
        if (response != null && response.getResult() != null) {
            result.append(response.getResult());
        } else {
            result.append("");
        }
        return code;
    }

    /**
     * @param programCode  用户的节目号码
     * @param verifyCode   接入AAA系统的验证码
     * @param programType  节目的类型
     *                     定义PROGRAM_TYPE_UNKNOWN 未知节目类型
     *                     定义PROGRAM_TYPE_DIRECT直连媒资节目类型：直连媒资类型
     *                     定义PROGRAM_TYPE_VOD 媒资节目类型:点播类型
     *                     定义PROGRAM_TYPE_LIVE媒资节目类型：直播、回看类型
     * @param result       处理结果
     * @return 200：表示添加分发节目成功
     * 201：参数错误
     * 202：VDS系统未启动
     * 203：PCDN故障或其他内部错误
     * 204：节目已经存在
     * 205：软件未鉴权
     */
    public int addProgram(String programCode, String verifyCode, int programType, StringBuffer result) {
        // Same buffer rules as getVersion. The code comes straight from the native addProgram,
        // with 200 on success. The buffer holds whatever text native set, or stays empty.
        if (result == null) {
            result = new StringBuffer();
        }
        result.delete(0, result.length());
        TransferData response = new TransferData();
        int code = addProgram(programCode, verifyCode, programType, response);
        if (response != null && response.getResult() != null) {
            result.append(response.getResult());
        } else {
            result.append("");
        }
        return code;
    }

}
