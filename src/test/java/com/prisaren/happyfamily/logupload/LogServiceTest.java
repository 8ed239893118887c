package com.prisaren.happyfamily.logupload;

import android.app.Application;
import android.content.Intent;
import android.util.Log;

import com.prisaren.happyfamily.logupload.net.NetUtil;
import com.prisaren.happyfamily.utils.DeviceUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;
import java.util.function.BooleanSupplier;

import standin.TestBackend;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LogServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private TestBackend backend;
    private ServiceController<LogService> controller;

    @After
    public void tearDown() {
        if (controller != null) controller.destroy();
        if (backend != null) backend.stop();
    }

    @Test
    public void whiteListStartsAndStopsCollectionAndRolledLogsAreUploadedThenDeleted() throws Exception {
        backend = TestBackend.start();
        String mac = DeviceUtil.getStandardizationMacAddress();
        assertFalse("no MAC on eth0 or wlan0 to put on the white list", mac.isEmpty());
        whiteList(DeviceUtil.getMacAddress());
        controller = Robolectric.buildService(LogService.class, start("demo-app-secret")).create().startCommand(0, 1);
        LogService service = controller.get();
        ((Timer) field(service, "timer")).cancel(); // the test runs the timer's ticks itself
        TimerTask tick = (TimerTask) field(service, "timerTask");

        tick.run(); // 10 s: nothing to upload yet; the white list names this device, so collection starts
        File dir = new File(app.getFilesDir(), "log/" + mac);
        waitUntil(() -> count(dir) == 1);
        String first = dir.list()[0];
        waitUntil(() -> !(service.getTimeString() + ".log").equals(first)); // next file gets a new name
        service.lastTime = 0; // as if 5 minutes had passed: the next chunk rolls into a new file
        waitUntil(() -> count(dir) == 2);
        String text = new String(Files.readAllBytes(new File(dir, first).toPath()), UTF_8);

        tick.run(); // 5 min later: the rolled file is uploaded, the one being written is not
        waitUntil(() -> !new File(dir, first).exists());
        assertEquals(text, backend.received("oss/logs/" + mac + "/" + first));
        assertEquals(1, count(dir));

        whiteList("11:22:33:44:55:66");
        tick.run(); // checks the list again: this device is no longer on it
        Thread collector = (Thread) field(service, "thread");
        waitUntil(() -> !collector.isAlive());

        whiteList(DeviceUtil.getMacAddress());
        controller.withIntent(start("wrong-secret")).startCommand(0, 2);
        tick.run();
        tick.run(); // the bad sign is refused: still not collecting
        long end = System.currentTimeMillis() + 1500;
        while (System.currentTimeMillis() < end && field(service, "thread") == collector) Thread.sleep(50);
        assertSame(collector, field(service, "thread"));

        controller.withIntent(start("demo-app-secret")).startCommand(0, 3);
        tick.run();
        tick.run();
        // startThread sets the field just before it starts the thread: wait for both.
        waitUntil(() -> field(service, "thread") != collector && ((Thread) field(service, "thread")).isAlive());
    }

    @Test
    public void buildSignIsMd5OfSortedPairsAndSecret() {
        LogService service = new LogService();
        TreeMap<String, String> map = new TreeMap<>();
        map.put("channel", "c");
        map.put("appkey", "k");
        NetUtil.getInstance().initLocalEvm("k", "demo-app-secret", "c", "", "http://127.0.0.1/");
        assertEquals("b053dc21b10de1a5a0b3e8807f816fed", service.buildSign(map));
        map.put("channel", "tv");
        map.put("appkey", "box-key");
        NetUtil.getInstance().initLocalEvm("box-key", "s3cret", "tv", "", "http://127.0.0.1/");
        assertEquals("b380456a07d3f89cc5a638f2d4420444", service.buildSign(map));
    }

    /** Calls startLogService as the app does and returns the intent it asked the host to start. */
    private Intent start(String secret) {
        String url = backend.url();
        LogServiceUtil.startLogService(app, "k", secret, "c", url, "id", "key", url + "/oss", "logs");
        return shadowOf(app).getNextStartedService();
    }

    private void whiteList(String names) throws Exception {
        Files.write(backend.dataDir().resolve("whitelist.json"),
                ("{\"appSecret\":\"demo-app-secret\",\"type\":0,\"name\":\"" + names + "\"}").getBytes());
    }

    private static int count(File dir) {
        String[] names = dir.list();
        return names == null ? 0 : names.length;
    }

    /** Polls (logging a line each time, which the logcat stand-in passes to the collector) for at most 15 s. */
    private static void waitUntil(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Log.i("LogServiceTest", "waiting");
            Thread.sleep(50);
        }
    }

    private static Object field(Object o, String name) {
        try {
            Field f = LogService.class.getDeclaredField(name);
            f.setAccessible(true);
            return f.get(o);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
