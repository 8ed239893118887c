package com.prisaren.happyfamily.hxumeng;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

import java.util.Map;

/**
 * Static wrappers over the UMeng SDK; every method forwards its arguments unchanged.
 */
public class HxUMengUtil {

    /**
     * @param context
     * @param appkey   appkey在后台能找到
     * @param channed  渠道名称，自定义
     * @param type     设备类型， 设备类型 UMConfigure.DEVICE_TYPE_PHONE为手机、UMConfigure.DEVICE_TYPE_BOX为盒子，默认为手机
     * @param pushSecret 传入空""字符串或者null
     * @param isLog   设置日志开关  true为开启 false为关闭
     * @param encryptEnabled  设置日志加密  true为加密 false为不加密  一般用false
     */
    public static void Init(Context context, String appkey, String channed, int type, String pushSecret, boolean isLog, boolean encryptEnabled){

        // The log and encryption switches are set before UMConfigure.init, so keep new options
        // above the init call.
        UMConfigure.setLogEnabled(isLog);
        UMConfigure.setEncryptEnabled(encryptEnabled);
        UMConfigure.init(context, appkey, channed, type, pushSecret);
        // 1*60*1000 = 60000 ms: a return to the app within one minute counts as the same session.
        MobclickAgent.setSessionContinueMillis(1*60*1000);
        // The SDK also records uncaught exceptions, next to any other crash reporter the app sets
        // up.
        MobclickAgent.setCatchUncaughtExceptions(true);
    }

    //onPagePause实现，辅助 SDK 页面统计
    public static void onPause(Context context){
        // Call in each page's pause, paired with onResume, so page time is counted.
        MobclickAgent.onPause(context);
    }

    //onPageResume实现，辅助 SDK 页面统计
    public static void onResume(Context context){
        MobclickAgent.onResume(context);
    }

    //如若使用 SDK 的自定义页面统计功能，请在 App 被杀死前调用接口，避免出现自定义页面统计事件丢失。
    public static void onKillProcess(Context context){
        MobclickAgent.onKillProcess(context);
    }

    /**
     * 个性化自定义事件
     * @param context
     * @param eventID
     */
    public static void onEvent(Context context, String eventID){
        MobclickAgent.onEvent(context, eventID);
    }

    /**
     * 对自定义点击事件所属分组进行编辑
     * @param context
     * @param eventID
     * @param label
     */
    public static void onEvent(Context context, String eventID, String label){
        MobclickAgent.onEvent(context, eventID, label);
    }

    /**
     * 携带属性值（Key-Value）的自定义事件统计方法，用于该自定义事件统计发生的总次数和次数的分组属性统计
     * @param context
     * @param eventID
     * @param map
     */
    public static void onEvent(Context context, String eventID, Map<String,String> map){
        MobclickAgent.onEvent(context, eventID, map);
    }

    /**
     *
     * @param context
     * @param eventID
     * @param map
     * @param duration  数值
     */
    public static void onEventValue(Context context, String eventID, Map<String,String> map, int duration){
        // duration is passed through as the event's numeric value.
        MobclickAgent.onEventValue(context, eventID, map, duration);
    }

    /**
     * 自定义错误日志的接口
     * @param context
     * @param error
     */
    public static void reportError(Context context, String error){
        MobclickAgent.reportError(context, error);
    }

    /**
     * 自定义 Error 日志的接口
     * @param context
     * @param error
     */
    public static void reportError(Context context, Throwable error){
        MobclickAgent.reportError(context, error);
    }

}
