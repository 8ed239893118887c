/*
 * Robolectric tests of MainActivity, the MainApplication it runs in, and LogTestService. They
 * cover the start-up layout of the Unity and player views, and the services and receiver
 * registered at start. They also check how ShowView moves the two views, that memory callbacks
 * reach only a live activity, that mute keys are not consumed, and that restart sets an alarm
 * before exiting. Two tests exercise the log service writing device logs to external storage and
 * uploading an earlier log file to the test backend.
 */
package com.prisaren.familybox.childrentv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.example.appservicelib.receiver.NetStateChangeReceiver;
import com.example.appservicelib.service.BabyDynamicService;
import com.prisaren.happyfamily.logupload.LogTestService;
import com.prisaren.happyfamily.utils.DeviceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.security.Permission;
import java.util.ArrayList;
import java.util.List;
import java.util.TimerTask;

import standin.TestBackend;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Robolectric creates the application from the manifest, so the cast fails if it is not
     * MainApplication.
     */
    private final MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();

    @Test
    public void startLaysOutUnityAndPlayerAndStartsServices() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        FrameLayout unity = activity.findViewById(R.id.unity_view);
        View player = activity.findViewById(R.id.player_view);
        assertEquals("Unity", ((TextView) unity.getChildAt(0)).getText().toString());
        assertEquals(0f, unity.getTranslationX(), 0f);
        // The player starts moved right by the full screen width, leaving only the Unity view
        // visible.
        assertEquals(activity.getResources().getDisplayMetrics().widthPixels, player.getTranslationX(), 0f);
        assertTrue(player == activity.GetNewtvPlayer());

        List<String> started = new ArrayList<>();
        Intent intent;
        // Drains every service start recorded during setup; BabyDynamicService must carry
        // EXTRA_FLAG false, and the default of true makes a missing extra fail.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            started.add(intent.getComponent().getClassName());
            if (BabyDynamicService.class.getName().equals(intent.getComponent().getClassName())) {
                assertFalse(intent.getBooleanExtra(BabyDynamicService.EXTRA_FLAG, true));
            }
        }
        assertTrue(started.contains(BabyDynamicService.class.getName()));
        assertTrue(started.contains(LogTestService.class.getName()));

        boolean registered = false;
        // A NetStateChangeReceiver must be registered with a filter for CONNECTIVITY_ACTION.
        for (ShadowApplication.Wrapper wrapper : shadowOf(app).getRegisteredReceivers()) {
            registered |= wrapper.broadcastReceiver instanceof NetStateChangeReceiver
                    && wrapper.intentFilter.hasAction(ConnectivityManager.CONNECTIVITY_ACTION);
        }
        assertTrue(registered);
    }

    @Test
    public void showViewMovesTheOtherViewOffScreen() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View unity = activity.findViewById(R.id.unity_view);
        View player = activity.findViewById(R.id.player_view);
        int width = activity.getResources().getDisplayMetrics().widthPixels;

        activity.ShowView(1);
        // ShowView(1) shows the player and moves the Unity view to width - 1, one pixel short of
        // fully off-screen.
        assertEquals(width - 1, unity.getTranslationX(), 0f);
        assertEquals(0f, player.getTranslationX(), 0f);

        activity.ShowView(7);
        // An unlisted value such as 7 moves only the player off-screen and leaves the Unity view
        // where it was.
        assertEquals(width - 1, unity.getTranslationX(), 0f);
        assertEquals(width, player.getTranslationX(), 0f);

        activity.ShowView(0);
        assertEquals(0f, unity.getTranslationX(), 0f);
        assertEquals(width, player.getTranslationX(), 0f);
    }

    @Test
    public void memoryHooksReachTheLiveActivityAndMuteIsNotPassedOn() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        ShadowLog.clear();
        app.onLowMemory();
        app.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW);
        // While the activity is alive, the application's memory callbacks produce these messages
        // under the "MainActivity" tag.
        assertTrue(logged("---onLowMemory---"));
        assertTrue(logged("----onTrimMemory----" + ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW));

        KeyEvent mute = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_MUTE);
        // A mute key is not consumed by any of the three key handlers.
        assertFalse(activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_MUTE, mute));
        assertFalse(activity.onKeyUp(KeyEvent.KEYCODE_VOLUME_MUTE, mute));
        assertFalse(activity.onKeyMultiple(KeyEvent.KEYCODE_VOLUME_MUTE, 2, mute));

        controller.pause().stop().destroy();
        ShadowLog.clear();
        app.onLowMemory();
        // After the activity is destroyed the application no longer passes low memory on, so
        // nothing is logged.
        assertFalse(logged("---onLowMemory---"));
    }

    @Test
    public void restartSetsAnAlarmForMainActivityThenExits() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        SecurityManager before = System.getSecurityManager();
        // checkExit turns System.exit into a SecurityException carrying the status, so the test
        // survives the exit; the empty checkPermission lets all other checks, including restoring
        // the old manager, pass.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        long now = System.currentTimeMillis();
        try {
            activity.restartApplication();
            throw new AssertionError("restartApplication returned without exiting");
        } catch (SecurityException expected) {
            assertEquals("exit 0", expected.getMessage());
        } finally {
            System.setSecurityManager(before);
        }
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE))
                .getNextScheduledAlarm();
        assertNotNull(alarm);
        assertEquals(AlarmManager.RTC, alarm.getType());
        long ahead = alarm.getTriggerAtMs() - now;
        // The alarm must be an RTC alarm set between 100 ms and 2 s after the call.
        assertTrue("alarm " + ahead + " ms ahead", ahead >= 100 && ahead < 2000);
        // The alarm's PendingIntent relaunches MainActivity.
        Intent relaunch = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(MainActivity.class.getName(), relaunch.getComponent().getClassName());
    }

    @Test
    public void logcatCaptureWritesTheDeviceLogUnderExternalStorage() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        android.util.Log.e("MainActivityTest", "a line for the device log");
        ServiceController<LogTestService> service = Robolectric.buildService(LogTestService.class).create();
        File dir = new File(Environment.getExternalStorageDirectory(), "log_test");
        String text = "";
        // Polls up to 100 times at 50 ms, reading the first file in log_test until it holds the
        // line logged above.
        for (int i = 0; i < 100 && !text.contains("a line for the device log"); i++) {
            Thread.sleep(50);
            File[] files = dir.listFiles();
            text = files == null || files.length == 0 ? "" : new String(Files.readAllBytes(files[0].toPath()));
        }
        service.destroy();
        assertTrue(text.contains("a line for the device log"));
    }

    @Test
    public void logcatCaptureSchedulesItsTimerWhichUploadsFinishedLogs() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        TestBackend backend = TestBackend.start();
        File dir = new File(Environment.getExternalStorageDirectory(), "log_test");
        // A log from before this run, named by date and time, that the timer should upload and
        // delete.
        File old = new File(dir, "2000-01-01-000000.log");
        // mkdirs must create the directory, so log_test must not exist before the test.
        assertTrue(dir.mkdirs());
        Files.write(old.toPath(), "an earlier log".getBytes());
        Intent start = new Intent(app, LogTestService.class).putExtra("appKey", "k").putExtra("appSecret", "demo-app-secret")
                .putExtra("channel", "c").putExtra("url", backend.url())
                .putExtra("oss_end_point", backend.url() + "/oss").putExtra("oss_bucket_name", "logs");
        ServiceController<LogTestService> service = Robolectric.buildService(LogTestService.class, start).create().startCommand(0, 1);
        try {
            Field field = LogTestService.class.getDeclaredField("timerTask");
            field.setAccessible(true);
            TimerTask tick = (TimerTask) field.get(service.get());
            // cancel returns true only for a task that was scheduled and has not run; cancelling
            // keeps the timer from running it so the test controls when it runs.
            assertTrue("the timer task was never scheduled", tick.cancel()); // the test runs it itself
            // Waits until the collector has created its own file beside the old one; each wait
            // also writes a log line to the device log.
            for (int i = 0; i < 300 && dir.list().length < 2; i++) { // until the collector writes its own file
                android.util.Log.i("MainActivityTest", "waiting");
                Thread.sleep(50);
            }
            tick.run(); // uploads the finished log, not the one being written
            // The old file is deleted after its upload, so its absence marks the upload as done.
            for (int i = 0; i < 300 && old.exists(); i++) Thread.sleep(50);
            assertEquals("an earlier log",
                    backend.received("oss/logs/" + DeviceUtil.getStandardizationMacAddress() + "/" + old.getName()));
            assertFalse(old.exists());
        } finally {
            service.destroy();
            backend.stop();
        }
    }

    /**
     * True only if some log entry under the "MainActivity" tag has exactly this message.
     */
    private static boolean logged(String message) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MainActivity")) {
            if (item.msg.equals(message)) {
                return true;
            }
        }
        return false;
    }
}
