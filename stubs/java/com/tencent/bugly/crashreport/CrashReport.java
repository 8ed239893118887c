// Stand-in for Bugly's crash report (com.tencent.bugly.crashreport.CrashReport): initCrashReport installs
// an uncaught-exception handler that writes each crash into a local folder, the System property
// bugly.crashDir (default <app files>/crashes), then hands the crash to the handler that was there before.
package com.tencent.bugly.crashreport;

import android.content.Context;

import java.io.File;
import java.io.PrintWriter;

public class CrashReport {

    public static void initCrashReport(Context context, String appId, boolean isDebug) {
        File dir = new File(System.getProperty("bugly.crashDir", new File(context.getFilesDir(), "crashes").getPath()));
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, error) -> {
            dir.mkdirs();
            File report = new File(dir, "crash-" + System.currentTimeMillis() + "-" + thread.getId() + ".txt");
            try (PrintWriter out = new PrintWriter(report, "UTF-8")) {
                out.println("appId: " + appId + ", debug: " + isDebug + ", thread: " + thread.getName());
                error.printStackTrace(out);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (previous != null) {
                previous.uncaughtException(thread, error);
            } else {
                error.printStackTrace();
            }
        });
    }
}
