/*
 * Drives the app's NewTVPlayer, as MainActivity hands it out, against a local backend that serves
 * the catalog, ads and wav media and collects the player's logs. Each test starts a program and
 * then advances the fake main-looper clock with until or run in 100 ms steps. After every step,
 * settle runs due main-looper work, creates the surfaces of new SurfaceViews and drains the
 * player's worker loopers. Callbacks append to events, which tests compare with exact expected
 * sequences, and hostHolds lets a test suspend surface creation and image-load waiting to act as a
 * slow host.
 */
package tv.pelbevex.icntvplayersdk;

import static java.util.concurrent.TimeUnit.MILLISECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.prisaren.familybox.childrentv.MainActivity;
import com.prisaren.familybox.childrentv.wlds.LoginCallBack;
import com.prisaren.familybox.childrentv.wlds.WLDSLogin;
import com.prisaren.familybox.childrentv.wlds.player.NewTVPlayer;
import com.prisaren.familybox.childrentv.wlds.player.NewTVPlayerCallback;
import com.prisaren.familybox.newtv.R;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import standin.Host;
import standin.TestBackend;
import standin.WavMediaInfoProvider;

/**
 * Jobs 6 and 7 through MainActivity's NewTVPlayer as the Unity side drives it, against the stand-in
 * backend. The test is the host: it runs the main looper on the fake clock, waits (bounded) for the
 * player's worker loopers, and creates the surfaces of the SurfaceViews the player attaches.
 */
@RunWith(RobolectricTestRunner.class)
public class PelbevexPlayerTest {
    /**
     * Granularity of fake time: every 100 ms advanced is followed by a settle, so countdown ticks,
     * positions and timeouts are observed at this resolution, which is why position checks allow
     * about 600 ms of slack.
     */
    private static final long STEP = 100;
    private static final String APP_KEY = "appkey1", APP_SECRET = "secret1";

    private TestBackend backend;
    private MainActivity activity;
    private NewTVPlayer player;
    /**
     * Synchronized because callbacks may add from threads other than the test's while the test
     * reads the list.
     */
    private final List<String> events = Collections.synchronizedList(new ArrayList<>());
    /** While set, the host is slow: it neither creates surfaces nor waits for images to load. */
    private boolean hostHolds;

    @Before
    public void setUp() {
        backend = TestBackend.start();
        // Makes ShadowMediaPlayer report durations for the backend's wav files, for example 2000
        // ms for the ad video and 6000 ms for program1, as the worker test checks.
        WavMediaInfoProvider.install();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        WLDSLogin login = WLDSLogin.getInstance();
        // Initialisation reports success only through OnInitSuccess with the result "true", so the
        // next step waits for that exact event.
        login.LoginInit(RuntimeEnvironment.getApplication().getFilesDir().getPath(), 1, "ch1", APP_KEY, APP_SECRET, activity, new LoginCallBack() {
            public void OnLoginSuccess() {}
            public void OnLoginFailure(String code) {}
            public void OnInitSuccess(String result) { events.add("init " + result); }
            public void OnGetApkUpgraderInfoSuccess(String result) {}
            public void OnGetApkUpgraderInfoFaild(String result) {}
        });
        // A limit of 0 advances no fake time: the init work runs off the fake clock, so until only
        // settles and polls in real time, for at most 20 s.
        until("login init", () -> events.contains("init true"), 0);
        // Ad and log set-up must each answer "0" before any player is used.
        assertEquals("0", login.AdInit("", "ch1", APP_KEY, APP_SECRET));
        assertEquals("0", login.LogInit("ch1", APP_KEY, APP_SECRET));
        // Cleared so that tests see only player callbacks and can compare events as exact lists.
        events.clear();

        activity.ShowView(1);
        player = activity.GetNewtvPlayer();
        // Buffer and pause-replay callbacks are not recorded, so buffering never disturbs the
        // exact event sequences the tests assert.
        player.InitCallback(new NewTVPlayerCallback() {
            public void OnStart() { events.add("OnStart"); }
            public void OnStop() { events.add("OnStop"); }
            public void OnPrepared() { events.add("OnPrepared"); }
            public void OnError(int errId, int sourceId, String message) { events.add("OnError " + errId + " " + sourceId + " " + message); }
            public void OnComplete() { events.add("OnComplete"); }
            public void OnSeekComplete() { events.add("OnSeekComplete"); }
            public void OnBufferStarted(String info) {}
            public void OnBufferEnded(String info) {}
            public void OnTimeout() { events.add("OnTimeout"); }
            public void OnPauseReplay() {}
        });
    }

    @After
    public void tearDown() throws InterruptedException {
        player.StopPlayer();
        // Lets the stop's posted work run on the main and worker loopers before their threads are
        // joined.
        settle();
        // Waits, at most 5 s each, for the threads of the two named worker loopers to end, so no
        // player thread outlives the test into the next one.
        for (Looper looper : ShadowLooper.getAllLoopers()) {   // the player's threads end
            if (looper.getThread().getName().matches("VodPlayerControlThread|mVideoPlayerAsyncOpt.thread")) {
                looper.getThread().join(5000);
            }
        }
        backend.stop();
    }

    @Test
    public void playsAProgramWithItsBeforeAndMiddleAds() {
        // Uses the backend's default ads: a 2 s before video ad with item id 101, a 3 s before
        // image ad, and a middle ad with item id 201.
        start("program2");
        assertTrue(events.contains("OnStart"));

        // the before video ad, with the countdown over both before ads (2 s video + 3 s image)
        until("the before video ad", () -> player.IsADPlaying() && countdown() != null, 5_000);
        // The countdown covers both before ads: 2 s of video plus 3 s of image gives 5.
        assertEquals("广告剩余 5 秒", countdown().getText().toString());
        // the before image ad follows the video
        until("the before image ad", () -> frame().findViewWithTag("seriespicad") != null, 5_000);
        until("the program", () -> events.contains("OnPrepared"), 10_000);
        assertFalse(player.IsADPlaying());
        assertNull(countdown());
        // Matches the 13000 ms passed to StartPlayer by start.
        assertEquals(13_000, player.GetVideoDuration());

        // the middle ad comes 5 s after the program passed 5 s; the program waits under it
        until("the middle ad", player::IsADPlaying, 15_000);
        int at = player.GetCurrentTime();
        // The window runs from 5000 ms up to 11500 ms of program time: the 5 s delay plus 1.5 s of
        // slack over the 5 s mark.
        assertTrue("middle ad at " + at, at > 5_000 && at < 6_500 + 5_000);
        until("the middle ad's end", () -> !player.IsADPlaying(), 5_000);
        // The program must not advance while the ad plays; 600 ms covers the stepping.
        assertEquals(at, player.GetCurrentTime(), 600);
        // After the ad the program's surface is back at full width.
        assertEquals(FrameLayout.LayoutParams.MATCH_PARENT, programSurface().getLayoutParams().width);

        until("the program's end", () -> events.contains("OnComplete"), 15_000);
        // Exactly one OnPrepared: ads raise no player callbacks, and the program is not prepared
        // again after the middle ad.
        assertEquals(List.of("OnStart", "OnPrepared", "OnComplete"), events);

        // Log lines are URL-encoded; their fields are event code, list, program, then values. Ad
        // starts carry -1 where ad ends carry the played milliseconds (2000 here), followed by ad
        // type (1 before, 2 middle) and category item id (101, 201).
        String logs = URLDecoder.decode(backend.received("logs.txt"), StandardCharsets.UTF_8);
        assertTrue(logs, logs.contains("0,list1,program2,0,1,13000,"));       // start
        assertTrue(logs, logs.contains("18,list1,program2,13000,"));          // real duration
        assertTrue(logs, logs.contains("21,list1,program2,-1,1,101,1,0,"));   // before video ad start
        assertTrue(logs, logs.contains("22,list1,program2,2000,1,101,1,0,")); // its end
        assertTrue(logs, logs.contains("21,list1,program2,-1,2,201,1,0,"));   // middle ad start
    }

    @Test
    public void aCountdownTickBetweenTwoAdsDoesNotReachTheNextAd() throws IOException {
        // Two 2 s videos followed by a 3 s image, giving item ids 101, 102 and 103.
        String video = "{\"type\":\"video\",\"url\":\"/files/ad-video.wav\",\"length\":2,\"playTime\":2,\"materialTypeId\":1}";
        ads("before", 1, video, video, "{\"type\":\"image\",\"url\":\"/files/ad-before.png\",\"length\":3,\"playTime\":3,\"materialTypeId\":2}");
        start("program2");
        until("the first video ad", () -> countdown() != null, 5_000);
        // 2 + 2 + 3 = 7 seconds over all three before ads.
        assertEquals("广告剩余 7 秒", countdown().getText().toString());

        // the host is slow to create the next ad's surface: the first ad's last tick falls due first
        hostHolds = true;
        until("the first video ad's end", () -> countdown() == null, 5_000);
        // 1.5 s of fake time pass while the second video's surface cannot be created, so the first
        // ad's pending tick fires with no ad showing.
        run(1_500);
        hostHolds = false;
        until("the second video ad", () -> countdown() != null, 1_000);
        // Still 5 (2 + 3): the stray tick did not take a second off the second ad.
        assertEquals("广告剩余 5 秒", countdown().getText().toString());

        // the image loads slowly: the second ad's last tick falls due before it shows
        ImageLoader.getInstance().pause();
        hostHolds = true;
        run(3_500);
        hostHolds = false;
        ImageLoader.getInstance().resume();
        // Records each distinct countdown text seen while the image ad is on screen, dropping
        // repeats of the same text.
        List<String> shown = new ArrayList<>();
        until("the program", () -> {
            if (frame().findViewWithTag("seriespicad") != null && countdown() != null) {
                String text = countdown().getText().toString();
                if (shown.isEmpty() || !shown.get(shown.size() - 1).equals(text)) {
                    shown.add(text);
                }
            }
            return events.contains("OnPrepared");
        }, 10_000);
        // The image ad counts its full 3 s once it shows, unaffected by the late tick.
        assertEquals(List.of("广告剩余 3 秒", "广告剩余 2 秒", "广告剩余 1 秒"), shown);
    }

    @Test
    public void anImageMiddleAdPausesTheProgramOnce() throws IOException {
        // One 2 s image as middle ad, item id 201.
        middleAds("{\"type\":\"image\",\"url\":\"/files/ad-before.png\",\"length\":2,\"playTime\":2,\"materialTypeId\":2}");
        start("program2");
        until("the middle image ad", () -> frame().findViewWithTag("seriespicad") != null, 20_000);
        int at = player.GetCurrentTime();
        until("the middle ad's end", () -> !player.IsADPlaying(), 5_000);
        // The program stays at the position it paused at, within 600 ms.
        assertEquals(at, player.GetCurrentTime(), 600);
        until("the program's end", () -> events.contains("OnComplete"), 10_000);
        // A single OnPrepared shows the program is paused and resumed, not started again.
        assertEquals(List.of("OnStart", "OnPrepared", "OnComplete"), events);
    }

    @Test
    public void middleAdsRunInTurnAndEachEndReportsItsOwnLength() throws IOException {
        // Two middle ads run one after the other: a video with item id 201 and an image with item
        // id 202.
        middleAds("{\"type\":\"video\",\"url\":\"/files/ad-video.wav\",\"length\":2,\"playTime\":2,\"materialTypeId\":1}",
                "{\"type\":\"image\",\"url\":\"/files/ad-before.png\",\"length\":2,\"playTime\":2,\"materialTypeId\":2}");
        start("program2");
        until("the middle image ad", () -> frame().findViewWithTag("seriespicad") != null, 20_000);
        until("the program's end", () -> events.contains("OnComplete"), 20_000);
        String logs = URLDecoder.decode(backend.received("logs.txt"), StandardCharsets.UTF_8);
        // The video's end log carries its own 2000 ms and its own item id 201.
        assertTrue(logs, logs.contains("22,list1,program2,2000,2,201,1,0,"));
    }

    @Test
    public void aMiddleAdThatFailsOrTimesOutLeavesTheProgramWhereItWas() throws IOException {
        // the image is missing: the program plays on, it is not started again
        middleAds("{\"type\":\"image\",\"url\":\"/files/missing.png\",\"length\":2,\"playTime\":2,\"materialTypeId\":2}");
        start("program2");
        // Up to 30 s of fake time, covering the 13 s program and the middle ad's delay.
        until("the program's end", () -> events.contains("OnComplete"), 30_000);
        assertEquals(List.of("OnStart", "OnPrepared", "OnComplete"), events);

        // the video never prepares: after its timeout (about 11 s of real time) the program resumes where it waited
        player.StopPlayer();
        settle();
        events.clear();
        WavMediaInfoProvider wav = new WavMediaInfoProvider();
        // A MediaInfo with a preparation delay of -1 keeps stuck.wav from ever completing
        // preparation; every other source gets the wav provider's usual info.
        ShadowMediaPlayer.setMediaInfoProvider(source -> ReflectionHelpers.<String>getField(source, "dataSource").endsWith("/stuck.wav")
                ? new ShadowMediaPlayer.MediaInfo(2_000, -1) : wav.get(source));
        middleAds("{\"type\":\"video\",\"url\":\"/files/stuck.wav\",\"length\":2,\"playTime\":2,\"materialTypeId\":1}");
        start("program2");
        until("the middle ad", player::IsADPlaying, 20_000);
        int at = player.GetCurrentTime();
        // No fake time passes here, so the program cannot move; the ad's timeout runs in real time
        // and until polls up to 20 s for it.
        until("the middle ad's timeout", () -> !player.IsADPlaying(), 0);
        assertEquals(at, player.GetCurrentTime(), 600);
        until("the program's end", () -> events.contains("OnComplete"), 15_000);
        assertEquals(List.of("OnStart", "OnPrepared", "OnComplete"), events);
    }

    @Test
    public void aProgramTheCatalogLacksGivesAPlayCheckError() {
        // Records the permit count before playing so the check after stopping can compare against
        // it.
        int permits = Constants.mSemaphoreUnit.availablePermits();
        start("program9");
        until("the play check error", () -> events.size() > 1, 5_000);
        // The error carries code 10002, source 0, and the server's refusal code and message joined
        // by a space.
        assertEquals(List.of("OnStart", "OnError 10002 0 404 program program9 is not in the catalog"), events);
        // the player that never took the players' permit gives none back
        player.StopPlayer();
        settle();
        assertEquals(permits, Constants.mSemaphoreUnit.availablePermits());
    }

    @Test
    public void pauseStartSeekAndStopControlThePlayer() {
        start("program1");
        until("the program", () -> events.contains("OnPrepared"), 15_000);
        // One second of playback before pausing, so the position is past the start.
        run(1_000);
        assertTrue(player.IsPlaying());

        player.PauseVideo();
        run(500);
        assertFalse(player.IsPlaying());
        // Pausing shows a pause ad, tagged "imageView", in the player frame.
        assertNotNull("pause ad", frame().findViewWithTag("imageView"));
        int pausedAt = player.GetCurrentTime();
        run(1_000);
        // The position must not move at all while paused.
        assertEquals(pausedAt, player.GetCurrentTime());

        player.StartVideo();
        run(500);
        assertTrue(player.IsPlaying());
        assertNull(frame().findViewWithTag("imageView"));

        player.Seek(4_000);
        until("the seek", () -> events.contains("OnSeekComplete"), 2_000);
        run(500);
        // 4000 ms plus the 500 ms played since, within 600 ms.
        assertEquals(4_500, player.GetCurrentTime(), 600);

        player.StopPlayer();
        settle();
        assertEquals("OnStop", events.get(events.size() - 1));
        // Stopping removes the program's SurfaceView from the frame.
        assertNull(programSurface());

        events.clear();
        // The same player instance must be able to start again after a stop.
        start("program1");
        until("the program again", () -> events.contains("OnPrepared"), 15_000);
        assertTrue(player.IsPlaying());
    }

    private void start(String programId) {
        // All tests play list1 on ch1 with the app key used at login set-up; only the program id
        // varies.
        player.StartPlayer(APP_KEY, APP_SECRET, "", "ch1", programId, "list1", "src1", 13_000, "SD", "uuid1", "col1", "");
    }

    /** Serves only middle ads, one category item (id 201, 202, ...) per medium. */
    private void middleAds(String... medias) throws IOException {
        ads("middle", 2, medias);
    }

    /** Serves only ads of one kind (before 1, middle 2), one category item (id 101 or 201, ...) per medium. */
    private void ads(String title, int type, String... medias) throws IOException {
        // Builds one category per medium with id type*100+1+i, so ads("middle", 2, a, b) gives ids
        // 201 and 202, all under one top-level entry with the given title.
        StringBuilder items = new StringBuilder();
        for (int i = 0; i < medias.length; i++) {
            items.append(i == 0 ? "" : ",").append("{\"id\":").append(type * 100 + 1 + i).append(",\"type\":").append(type).append(",\"items\":[").append(medias[i]).append("]}");
        }
        // Replaces ads.json in the backend's data directory; tests call this before start.
        Files.write(backend.dataDir().resolve("ads.json"), ("[{\"title\":\"" + title + "\",\"children\":[" + items + "]}]").getBytes(StandardCharsets.UTF_8));
    }

    private FrameLayout frame() {
        return activity.findViewById(R.id.newtv_player_view);
    }

    private TextView countdown() {
        return frame().findViewWithTag("text");
    }

    private SurfaceView programSurface() {
        return frame().findViewWithTag("SURFACEVIEW");
    }

    /**
     * Runs the host until cond holds: at most limitMs of fake time, then (for work on threads the
     * fake clock does not drive: network, image loading) at most 20 s of real time.
     */
    private void until(String what, BooleanSupplier cond, long limitMs) {
        // The real-time deadline counts from entry, so time spent in the fake-time phase also uses
        // up the 20 s.
        long deadline = System.nanoTime() + TimeUnit.SECONDS.toNanos(20);
        settle();
        // The condition is checked before each step, so nothing beyond one settle runs if it
        // already holds. With limitMs 5000 there are up to 50 fake steps before real-time polling
        // begins.
        for (long t = 0; !cond.getAsBoolean(); t += STEP) {
            if (t < limitMs) {
                run(STEP);
            } else if (System.nanoTime() < deadline) {
                sleep(10);
                settle();
            } else {
                fail("no " + what + " within " + limitMs + " ms; events " + events);
            }
        }
    }

    /** Whether a thread of the image loader is busy with a load (its idle threads wait in the pool). */
    private static boolean imageLoading() {
        // Each call thus costs at least 1 ms, which bounds settle's wait loop of up to 5000 calls
        // at roughly 5 s or more.
        sleep(1);
        for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
            // A pool thread counts as busy only while a frame of the loader's core package,
            // outside its .assist. helpers, is on its stack.
            if (thread.getKey().getName().startsWith("uil-pool-")) {
                for (StackTraceElement frame : thread.getValue()) {
                    if (frame.getClassName().startsWith("com.nostra13.universalimageloader.core.")
                            && !frame.getClassName().contains(".assist.")) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // An interruption fails the test instead of letting it run on.
            throw new AssertionError(e);
        }
    }

    /** Runs the host for ms of fake time, in steps. */
    private void run(long ms) {
        // Rounds up to whole steps: run(1_500) is 15 steps, and any positive value below 100 still
        // runs one.
        for (long t = 0; t < ms; t += STEP) {
            ShadowLooper.idleMainLooper(STEP, MILLISECONDS);
            settle();
        }
    }

    /**
     * Runs what is due: the main looper, the surfaces Android would create, the worker loopers, and
     * waits for the image loader's threads, so that no fake time passes while an image loads.
     */
    private void settle() {
        // Three rounds because each part can post work for the others: main-looper work attaches
        // views, surface creation calls into the player, and worker loopers post back to the main
        // looper.
        for (int i = 0; i < 3; i++) {
            // Waits while an image loads, so no fake time passes during the load; hostHolds skips
            // the wait so a test can let time pass while an image is loading.
            for (int wait = 0; wait < 5000 && !hostHolds && imageLoading(); wait++) {
            }
            ShadowLooper.idleMainLooper();
            if (!hostHolds) {
                Host.createSurfaces(activity.getWindow().getDecorView());
            }
            for (Looper looper : ShadowLooper.getAllLoopers()) {
                CountDownLatch done = new CountDownLatch(1);
                // A looper runs messages in order, so the countdown means work already queued
                // there has run; a looper that refuses the post, such as one that has quit, is
                // skipped.
                if (looper != Looper.getMainLooper() && new Handler(looper).post(done::countDown)) {
                    try {
                        // Bounded at 2 s so a blocked worker does not hang the test.
                        done.await(2, TimeUnit.SECONDS);
                    } catch (InterruptedException e) {
                        throw new AssertionError(e);
                    }
                }
            }
        }
        // Runs what the last round of worker loopers posted to the main looper.
        ShadowLooper.idleMainLooper();
    }

    /** One worker, as a caller reusing it: a video ends in an error, the next plays to its end, then a new source. */
    @Test
    public void aWorkerPlaysTheNextVideoAfterAnErrorAndThenANewSource() {
        // The 2 s ad video and the 6 s program, both served by the backend.
        String ad = backend.url() + "/files/ad-video.wav", program = backend.url() + "/files/program1.wav";
        System.setProperty("robolectric.shadowMediaPlayer.invalidStateBehavior", "EMULATE"); // a released player refuses, as on a device
        // Its thread name matches the pattern tearDown joins.
        VideoPlayerAsyncOpt worker = new VideoPlayerAsyncOpt("mVideoPlayerAsyncOpt.thread", false);
        try {
            worker.setCallback(new iPelbeVexPlayInterface() {
                public void onCompletion() { events.add("completion"); }
                public void onPrepared() { events.add("prepared"); }
                public void onError(int what, int extra, String statusCode) { events.add("error " + what); }
                public void onTimeout() {}
                public void onBufferStart(String type) {}
                public void onBufferEnd(String type) {}
            });
            worker.startPlayVideo(ad, null);
            until("the first video", () -> events.contains("prepared"), 1_000);

            // the decoder fails; the caller releases and starts the next video while the worker is busy
            CountDownLatch busy = new CountDownLatch(1);
            // Blocks the worker's looper so the error, the release and the new start are all
            // queued before any of them is handled.
            new Handler(worker.getLooper()).post(() -> { try { busy.await(); } catch (InterruptedException e) { } });
            // MEDIA_ERROR_UNKNOWN is 1, which appears below as "error 1".
            org.robolectric.Shadows.shadowOf(worker.mediaPlayer).invokeErrorListener(android.media.MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
            worker.releasePlayback();
            worker.startPlayVideo(program, null);
            // Unblocks the worker so it handles the queued calls in order.
            busy.countDown();
            until("the second video", () -> Collections.frequency(events, "prepared") == 2, 5_000);
            assertEquals(6_000, worker.getDuration());
            until("the second video's end", () -> events.contains("completion"), 10_000);
            // The error is reported once, and the second video plays to completion without
            // leftovers from the first.
            assertEquals(List.of("prepared", "error 1", "prepared", "completion"), events);

            // Posted to the worker's looper so setDataSource runs on the worker's own thread.
            new Handler(worker.getLooper()).post(() -> worker.setDataSource(ad));
            until("the new source", () -> Collections.frequency(events, "prepared") == 3, 5_000);
            assertEquals(2_000, worker.getDuration());
        } finally {
            // Cleared so the emulated invalid-state behaviour does not reach other tests.
            System.clearProperty("robolectric.shadowMediaPlayer.invalidStateBehavior");
            worker.releasePlayback();
            // Ends the worker's looper thread after the player is released.
            worker.requestQuit();
        }
    }
}
