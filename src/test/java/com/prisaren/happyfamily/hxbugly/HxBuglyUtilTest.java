/*
 * Checks that after crash reporting is set up, an uncaught exception on a worker thread leaves
 * exactly one report under files/crashes. The report must hold the app id and the exception line,
 * and the exception must still reach the default handler that was there before.
 */
package com.prisaren.happyfamily.hxbugly;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class HxBuglyUtilTest {

    @Test
    public void aDyingThreadLeavesACrashReport() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        Throwable[] handedOn = new Throwable[1];
        // A recording handler is installed first so the test can see whether the crash handler
        // passes the throwable on to it.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> handedOn[0] = e);
        try {
            HxBuglyUtil.initCrashReport(app, "bugly-id", false);
            Thread dying = new Thread(() -> {
                throw new IllegalStateException("boom in worker");
            });
            dying.start();
            // The join waits up to 5 s so the report is on disk before the directory is listed.
            dying.join(5000);
            File[] reports = new File(app.getFilesDir(), "crashes").listFiles();
            assertEquals(1, reports.length);
            String report = new String(Files.readAllBytes(reports[0].toPath()), UTF_8);
            assertTrue(report, report.contains("bugly-id") && report.contains("IllegalStateException: boom in worker"));
            assertEquals("boom in worker", handedOn[0].getMessage());
        } finally {
            // The default handler is process-wide, so it is put back even if an assert fails.
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
    }
}
