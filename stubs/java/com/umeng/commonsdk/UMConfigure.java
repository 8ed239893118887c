// Stand-in for UMeng's configuration entry (com.umeng.commonsdk.UMConfigure): each call, and each
// analytics call of the MobclickAgent stand-in, is written with its arguments as one line of a local
// events file, the System property umeng.events (default <tmp>/umeng-events.txt).
package com.umeng.commonsdk;

import android.content.Context;

import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;

public class UMConfigure {

    public static void setLogEnabled(boolean enabled) {
        record("setLogEnabled", enabled);
    }

    public static void setEncryptEnabled(boolean enabled) {
        record("setEncryptEnabled", enabled);
    }

    public static void init(Context context, String appkey, String channel, int deviceType, String pushSecret) {
        record("init", appkey, channel, deviceType, pushSecret);
    }

    /** Appends "call arg1 arg2 ..." (tab-separated) to the events file. */
    public static synchronized void record(String call, Object... args) {
        StringBuilder line = new StringBuilder(call);
        for (Object arg : args) {
            line.append('\t').append(arg);
        }
        String file = System.getProperty("umeng.events", System.getProperty("java.io.tmpdir") + "/umeng-events.txt");
        try (Writer out = new FileWriter(file, true)) {
            out.write(line.append('\n').toString());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
