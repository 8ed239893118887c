// Stand-in for UMeng analytics (com.umeng.analytics.MobclickAgent): each call is written with its
// arguments (the Context left out) as one line of the events file UMConfigure.record names.
package com.umeng.analytics;

import android.content.Context;

import com.umeng.commonsdk.UMConfigure;

import java.util.Map;

public class MobclickAgent {

    public static void setSessionContinueMillis(long millis) {
        UMConfigure.record("setSessionContinueMillis", millis);
    }

    /**
     * Only recorded, and no crash handler is installed, while in the UMeng SDK this setting
     * decides whether uncaught exceptions are caught.
     */
    public static void setCatchUncaughtExceptions(boolean enabled) {
        UMConfigure.record("setCatchUncaughtExceptions", enabled);
    }

    public static void onPause(Context context) {
        UMConfigure.record("onPause");
    }

    public static void onResume(Context context) {
        UMConfigure.record("onResume");
    }

    public static void onKillProcess(Context context) {
        UMConfigure.record("onKillProcess");
    }

    public static void onEvent(Context context, String eventID) {
        UMConfigure.record("onEvent", eventID);
    }

    public static void onEvent(Context context, String eventID, String label) {
        UMConfigure.record("onEvent", eventID, label);
    }

    public static void onEvent(Context context, String eventID, Map<String, String> map) {
        UMConfigure.record("onEvent", eventID, map);
    }

    public static void onEventValue(Context context, String eventID, Map<String, String> map, int value) {
        UMConfigure.record("onEventValue", eventID, map, value);
    }

    public static void reportError(Context context, String error) {
        UMConfigure.record("reportError", error);
    }

    public static void reportError(Context context, Throwable error) {
        UMConfigure.record("reportError", error);
    }
}
