package com.prisaren.happyfamily.hxbugly;

import android.content.Context;

import com.tencent.bugly.crashreport.CrashReport;

public class HxBuglyUtil {

    /**
     * @param context
     * @param appId buglyid
     * @param isDebug 是否debug
     */
    public static void initCrashReport(Context context, String appId, boolean isDebug){

        // Thin pass-through: appId and isDebug go to Bugly unchanged.
        CrashReport.initCrashReport(context, appId, isDebug);
    }

}
