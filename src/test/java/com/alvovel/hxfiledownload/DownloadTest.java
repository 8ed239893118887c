/*
 * Robolectric tests that drive the download library against a local TestBackend, and in two cases
 * a bare HttpServer, then check the callbacks, the saved files and the resume rows. setUp clears
 * the DownloadInit and DownloadHelper singletons so each test builds its own. init registers a
 * callback that parses every status JSON into calls. Downloads are started through
 * DownloadInit.download or by starting DownLoadService directly. waitFor then pumps the main
 * looper until the expected states, files or ThreadDAO rows appear.
 */
package com.alvovel.hxfiledownload;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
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
import java.net.InetSocketAddress;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

import com.sun.net.httpserver.HttpServer;

import standin.TestBackend;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest {
    /**
     * A new backend is started for each test in setUp and stopped in tearDown, so served files and
     * received data never carry over between tests.
     */
    private TestBackend backend;
    private Context ctx;
    private String folder;
    /**
     * Every status string the library hands to the callback, parsed as JSON, in the order
     * delivered; tests read states, progress, id and the saved path ("url") from it.
     */
    private final List<JSONObject> calls = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        backend = TestBackend.start();
        ctx = RuntimeEnvironment.getApplication();
        folder = new File(ctx.getCacheDir(), "dl").getPath();
        // Nulling both singletons makes GetInstance create fresh objects, so a callback or running
        // download from an earlier test is not reused.
        DownloadInit.mDownloadInit = null;
        DownloadHelper.mDownloadManager = null;
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /**
     * Polls every 5 ms for up to 10 s and fails with "timed out" after that; the condition is
     * checked only after the main looper has been idled, so callbacks posted there have run.
     */
    private static void waitFor(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Robolectric's main looper does not run by itself; idling it here delivers messages
            // posted by the download threads, including the status callbacks.
            shadowOf(Looper.getMainLooper()).idle();
            if (done.call()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(5);
        }
    }

    private boolean hasState(int state) {
        // optInt yields 0 when "upatastate" is missing, so a status without a state matches only a
        // state value of 0.
        return calls.stream().anyMatch(j -> j.optInt("upatastate") == state);
    }

    private byte[] source() throws Exception {
        // The exact bytes the backend serves for /files/download.txt, used as the expected content
        // of every finished download of that path.
        return Files.readAllBytes(backend.dataDir().resolve("files/download.txt"));
    }

    private void init() {
        DownloadInit.GetInstance().Init(ctx, json -> {
            try {
                calls.add(new JSONObject(json));
            } catch (Exception e) {
                // A status that is not valid JSON fails the test at once, with the raw string as
                // the message.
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
        // Reading the private executorService by reflection, shutting it down and awaiting
        // termination ensures no queued or running task, such as one for the duplicate id, can
        // still report after the checks start.
        Field f = DownloadHelper.class.getDeclaredField("executorService");
        f.setAccessible(true);
        ExecutorService pool = (ExecutorService) f.get(DownloadHelper.GetInstance());
        pool.shutdown();
        assertTrue(pool.awaitTermination(10, TimeUnit.SECONDS));
        // Delivers callbacks that tasks posted after the FINISH that waitFor saw.
        shadowOf(Looper.getMainLooper()).idle();

        JSONObject last = calls.get(calls.size() - 1);
        assertEquals(3, last.getInt("upatastate"));
        assertEquals(100, last.getInt("progress"));
        assertEquals("7", last.getString("id"));
        // Exactly one callback outside DOWNING shows the duplicate start produced no second finish
        // or error.
        assertEquals(1, calls.stream().filter(j -> j.optInt("upatastate") != DownloadHelper.DOWNING).count());
        assertArrayEquals(source(), Files.readAllBytes(new File(last.getString("url")).toPath()));
        // Once complete, the file at the reported path is whole and no ".tmp" file remains beside
        // it.
        assertFalse(new File(last.getString("url") + ".tmp").exists());
    }

    @Test
    public void missingFileReportsError() throws Exception {
        init();
        DownloadInit.GetInstance().download("8", "gone", backend.url() + "/files/no-such-file.bin", folder);
        waitFor(() -> !calls.isEmpty());
        // A path the backend does not serve yields state 4 with progress 0 as the first and only
        // awaited callback.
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
        // The DAO and the raw database both come from the shared DBHelper, so the transaction
        // below blocks the DAO used by the transfer thread.
        ThreadDAO dao = new ThreadDAOImpl(ctx);
        SQLiteDatabase db = DBHelper.getInstance(ctx).getWritableDatabase();
        // The open transaction holds the transfer thread at its first database call until the
        // service is destroyed, so it writes one chunk and stops.
        db.beginTransaction();
        try {
            ServiceController<DownLoadService> first = Robolectric.buildService(DownLoadService.class, intent).create().startCommand(0, 1);
            Field util = DownLoadService.class.getDeclaredField("downLoadUtil");
            util.setAccessible(true);
            // Waiting until downLoadUtil is set proves the transfer started before the service is
            // destroyed.
            waitFor(() -> util.get(first.get()) != null);
            first.destroy();
        } finally {
            db.endTransaction();
        }
        // After the transaction ends the stopped transfer can record its progress; a stored row
        // with a nonzero count means one partial chunk was written.
        waitFor(() -> !dao.get(url).isEmpty() && dao.get(url).get(0).getNow() > 0);
        FileInfo row = dao.get(url).get(0);
        assertEquals(source().length, row.getLength());
        assertTrue(row.getNow() < row.getLength());
        int done = (int) row.getNow();
        // Only the first getNow() bytes are compared; the rest of the file is not yet fetched.
        assertArrayEquals(Arrays.copyOf(source(), done), Arrays.copyOf(Files.readAllBytes(new File(row.getSaveFilePath()).toPath()), done));
        // The part already done is marked on disk, so the next start must keep it and fetch only the rest.
        byte[] expected = source();
        // Overwriting the finished part with '#' shows whether the restart reuses it: a fresh
        // download would replace the marks with source bytes, giving a file unequal to expected.
        Arrays.fill(expected, 0, done, (byte) '#');
        try (RandomAccessFile raf = new RandomAccessFile(row.getSaveFilePath(), "rw")) {
            raf.write(expected, 0, done);
        }

        ServiceController<DownLoadService> second = Robolectric.buildService(DownLoadService.class, intent).create().startCommand(0, 1);
        // The row for the url is removed once the download completes, so an empty result means the
        // second start has finished.
        waitFor(() -> dao.get(url).isEmpty());
        second.destroy();
        assertArrayEquals(expected, Files.readAllBytes(new File(row.getSaveFilePath()).toPath()));
    }

    /** A server that answers every GET with the whole file and 200, ignoring Range; chunked without a length. */
    private HttpServer wholeFileServer(boolean withLength) throws Exception {
        byte[] all = source();
        HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        s.createContext("/", ex -> {
            ex.sendResponseHeaders(200, withLength ? all.length : 0);
            ex.getResponseBody().write(all);
            ex.close();
        });
        s.start();
        return s;
    }

    /**
     * Builds the same four extras as the intent in stoppedServiceDownloadResumesFromItsRow, for
     * starting DownLoadService directly.
     */
    private Intent serviceIntent(String url, String id, String name) {
        return new Intent(ctx, DownLoadService.class).putExtra(DownloadInit.ACTION_KEY_URL, url)
                .putExtra(DownloadInit.ACTION_KEY_ID, id).putExtra(DownloadInit.ACTION_KEY_NAME, name)
                .putExtra(DownloadInit.ACTION_KEY_SAVEFOLDER, folder);
    }

    @Test
    public void stopDownloadStopsTheService() {
        init();
        DownloadInit.GetInstance().stopDownload();
        // Robolectric records stopService calls, so the next stopped intent shows stopDownload
        // addressed DownLoadService.
        Intent stopped = shadowOf((Application) ctx).getNextStoppedService();
        assertEquals(DownLoadService.class.getName(), stopped.getComponent().getClassName());
    }

    @Test
    public void nameWhoseBase64HasSlashStaysInFolder() throws Exception {
        init();
        // "???x9" encodes to "Pz8/eDk="
        DownloadInit.GetInstance().download("9", "???x", backend.url() + "/files/download.txt", folder);
        waitFor(() -> hasState(DownloadHelper.FINISH));
        // Starting the service again with the same id and name downloads the same file a second
        // time; the wait needs two FINISH states and no row left for the url.
        Robolectric.buildService(DownLoadService.class, serviceIntent(backend.url() + "/files/download.txt", "9", "???x")).create().startCommand(0, 1);
        waitFor(() -> calls.stream().filter(j -> j.optInt("upatastate") == DownloadHelper.FINISH).count() == 2
                && new ThreadDAOImpl(ctx).get(backend.url() + "/files/download.txt").isEmpty());
        for (JSONObject j : calls) {
            // Each reported path must sit directly in folder, not in a subfolder created by a '/'
            // in the encoded name.
            assertEquals(new File(folder), new File(j.getString("url")).getParentFile());
        }
        assertArrayEquals(source(), Files.readAllBytes(new File(calls.get(calls.size() - 1).getString("url")).toPath()));
    }

    @Test
    public void twoStartsReserveTheirOwnFiles() throws Exception {
        // Calling onStartCommand twice on one service instance puts both downloads in flight
        // together; file names come from getBase64Name of name plus id, here "a1" and "b2".
        DownLoadService s = Robolectric.buildService(DownLoadService.class).create().get();
        s.onStartCommand(serviceIntent(backend.url() + "/files/download.txt", "1", "a"), 0, 1);
        s.onStartCommand(serviceIntent(backend.url() + "/files/ad-before.png", "2", "b"), 0, 2);
        File a = new File(folder, s.getBase64Name("a1")), b = new File(folder, s.getBase64Name("b2"));
        long end = System.currentTimeMillis() + 10000;
        // the main looper is not run, so only the reserving threads touch the files
        while (a.length() != source().length || b.length() != Files.size(backend.dataDir().resolve("files/ad-before.png"))) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(5);
        }
        // The callback is registered only now; waitFor then idles the main looper and waits for
        // two FINISH states and no row left for download.txt.
        init();
        waitFor(() -> calls.stream().filter(j -> j.optInt("upatastate") == DownloadHelper.FINISH).count() == 2
                && new ThreadDAOImpl(ctx).get(backend.url() + "/files/download.txt").isEmpty());
        // File a holds exactly download.txt, so the second download did not write into it.
        assertArrayEquals(source(), Files.readAllBytes(a.toPath()));
    }

    @Test
    public void unknownLengthIsAnError() throws Exception {
        HttpServer server = wholeFileServer(false);
        try {
            init();
            DownloadInit.GetInstance().download("3", "chunked", "http://127.0.0.1:" + server.getAddress().getPort() + "/f", folder);
            waitFor(() -> !calls.isEmpty());
            // With no length in the response the first callback is ERR.
            assertEquals(DownloadHelper.ERR, calls.get(0).getInt("upatastate"));
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void resumeFromServerIgnoringRangeWritesFromStart() throws Exception {
        HttpServer server = wholeFileServer(true);
        try {
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/f";
            init();
            Files.createDirectories(new File(folder).toPath());
            // Places the first 100 source bytes in the ".tmp" file that download id 4 named
            // "whole" uses; since this server sends the whole file with 200, a result equal to
            // source shows it is written from the start, not appended after byte 100.
            Files.write(new File(folder, new DownLoadService().getBase64Name("whole4") + ".tmp").toPath(), Arrays.copyOf(source(), 100));
            DownloadInit.GetInstance().download("4", "whole", url, folder);
            waitFor(() -> hasState(DownloadHelper.FINISH));
            assertArrayEquals(source(), Files.readAllBytes(new File(calls.get(calls.size() - 1).getString("url")).toPath()));

            ThreadDAO dao = new ThreadDAOImpl(ctx);
            // Stores a row for this url before the service starts, so the start below finds saved
            // progress for a server that ignores Range.
            dao.insert(new FileInfo(url, "6", "x", folder, folder + "/x", source().length, 0, 100));
            Robolectric.buildService(DownLoadService.class, serviceIntent(url, "6", "whole")).create().startCommand(0, 1);
            waitFor(() -> dao.get(url).isEmpty());
            // The result is read from getBase64Name("whole6") in folder, not from the stored row's
            // own path folder + "/x", and must equal source.
            assertArrayEquals(source(), Files.readAllBytes(new File(folder, new DownLoadService().getBase64Name("whole6")).toPath()));
        } finally {
            server.stop(0);
        }
    }
}
