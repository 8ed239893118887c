package com.alvovel.hxfiledownload;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

import standin.TestBackend;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest {
    private TestBackend backend;
    private Context ctx;
    private String folder;
    private final List<JSONObject> calls = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        backend = TestBackend.start();
        ctx = RuntimeEnvironment.getApplication();
        folder = new File(ctx.getCacheDir(), "dl").getPath();
        DownloadInit.mDownloadInit = null;
        DownloadHelper.mDownloadManager = null;
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    private static void waitFor(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.call()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(5);
        }
    }

    private boolean hasState(int state) {
        return calls.stream().anyMatch(j -> j.optInt("upatastate") == state);
    }

    private byte[] source() throws Exception {
        return Files.readAllBytes(backend.dataDir().resolve("files/download.txt"));
    }

    private void init() {
        DownloadInit.GetInstance().Init(ctx, json -> {
            try {
                calls.add(new JSONObject(json));
            } catch (Exception e) {
                throw new AssertionError(json, e);
            }
        });
    }

    @Test
    public void downloadReachesCallbackOnceWithWholeFile() throws Exception {
        init();
        DownloadInit.GetInstance().download("7", "story", backend.url() + "/files/download.txt", folder);
        // the same id again while the first is running is dropped
        DownloadInit.GetInstance().download("7", "story", backend.url() + "/files/download.txt", folder);
        waitFor(() -> hasState(DownloadHelper.FINISH));
        Field f = DownloadHelper.class.getDeclaredField("executorService");
        f.setAccessible(true);
        ExecutorService pool = (ExecutorService) f.get(DownloadHelper.GetInstance());
        pool.shutdown();
        assertTrue(pool.awaitTermination(10, TimeUnit.SECONDS));
        shadowOf(Looper.getMainLooper()).idle();

        JSONObject last = calls.get(calls.size() - 1);
        assertEquals(3, last.getInt("upatastate"));
        assertEquals(100, last.getInt("progress"));
        assertEquals("7", last.getString("id"));
        assertEquals(1, calls.stream().filter(j -> j.optInt("upatastate") != DownloadHelper.DOWNING).count());
        assertArrayEquals(source(), Files.readAllBytes(new File(last.getString("url")).toPath()));
        assertFalse(new File(last.getString("url") + ".tmp").exists());
    }

    @Test
    public void missingFileReportsError() throws Exception {
        init();
        DownloadInit.GetInstance().download("8", "gone", backend.url() + "/files/no-such-file.bin", folder);
        waitFor(() -> !calls.isEmpty());
        assertEquals(4, calls.get(0).getInt("upatastate"));
        assertEquals(0, calls.get(0).getInt("progress"));
    }

    @Test
    public void stoppedServiceDownloadResumesFromItsRow() throws Exception {
        String url = backend.url() + "/files/download.txt";
        Intent intent = new Intent(ctx, DownLoadService.class)
                .putExtra(DownloadInit.ACTION_KEY_URL, url)
                .putExtra(DownloadInit.ACTION_KEY_ID, "5")
                .putExtra(DownloadInit.ACTION_KEY_NAME, "story")
                .putExtra(DownloadInit.ACTION_KEY_SAVEFOLDER, folder);
        ThreadDAO dao = new ThreadDAOImpl(ctx);
        SQLiteDatabase db = DBHelper.getInstance(ctx).getWritableDatabase();
        // The open transaction holds the transfer thread at its first database call until the
        // service is destroyed, so it writes one chunk and stops.
        db.beginTransaction();
        try {
            ServiceController<DownLoadService> first = Robolectric.buildService(DownLoadService.class, intent).create().startCommand(0, 1);
            Field util = DownLoadService.class.getDeclaredField("downLoadUtil");
            util.setAccessible(true);
            waitFor(() -> util.get(first.get()) != null);
            first.destroy();
        } finally {
            db.endTransaction();
        }
        waitFor(() -> !dao.get(url).isEmpty() && dao.get(url).get(0).getNow() > 0);
        FileInfo row = dao.get(url).get(0);
        assertEquals(source().length, row.getLength());
        assertTrue(row.getNow() < row.getLength());
        int done = (int) row.getNow();
        assertArrayEquals(Arrays.copyOf(source(), done), Arrays.copyOf(Files.readAllBytes(new File(row.getSaveFilePath()).toPath()), done));
        // The part already done is marked on disk, so the next start must keep it and fetch only the rest.
        byte[] expected = source();
        Arrays.fill(expected, 0, done, (byte) '#');
        try (RandomAccessFile raf = new RandomAccessFile(row.getSaveFilePath(), "rw")) {
            raf.write(expected, 0, done);
        }

        ServiceController<DownLoadService> second = Robolectric.buildService(DownLoadService.class, intent).create().startCommand(0, 1);
        waitFor(() -> dao.get(url).isEmpty());
        second.destroy();
        assertArrayEquals(expected, Files.readAllBytes(new File(row.getSaveFilePath()).toPath()));
    }
}
