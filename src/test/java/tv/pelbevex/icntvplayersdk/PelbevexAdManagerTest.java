/*
 * Feeds ad answers through the local test backend into PelbevexAdManager.requestADInfo and checks
 * the lists it builds for before, middle, pause, float and flip ads. On this 960x540 screen,
 * positions and sizes come out at half the given values. Further tests cover a malformed float
 * layout, prefecture ads, flip timing in a half-hour zone, and copying the ad library out of a
 * plugin package. request() writes ads.json for the backend to serve, and category, item and media
 * build its JSON.
 */
package tv.pelbevex.icntvplayersdk;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Build;
import android.view.View;
import android.widget.FrameLayout;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import standin.TestBackend;
import tv.pelbevex.adsdk.AdSDK;
import tv.pelbevex.adsdk.utils.SoLibManager;
import tv.pelbevex.been.FlipAdInfo;
import tv.pelbevex.been.FlipAdSimpleInfo;
import tv.pelbevex.vds.VideoDataService;

/** The ad answer, served by the stand-in backend, turned into the player's ad lists, on a 960x540 screen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-mdpi")
public class PelbevexAdManagerTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private TestBackend backend;
    private final PelbevexAdManager manager = new PelbevexAdManager();

    @Before
    public void setUp() {
        backend = TestBackend.start();
        // The ad SDK is bound to this test's backend URL before any request.
        assertTrue(AdSDK.getInstance().init(backend.url(), "app1", "key1", "secret1", context));
        // ImageLoader is a singleton, so it is set up only when no earlier test in the process has
        // done so.
        if (!ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(context));
        }
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    @Test
    public void eachPositionBecomesItsList() throws IOException {
        // the before video ad is in the local ad cache, the middle one is not
        Path cache = Files.createDirectories(backend.dataDir().resolve("adcache"));
        Files.write(cache.resolve("ad-video.wav"), new byte[1]);
        // Appending ad.localCacheDir makes media found in that folder resolve to the local file,
        // marked localCached 1; others keep the backend URL.
        Files.write(backend.dataDir().resolve("login.properties"), ("\nad.localCacheDir=" + cache).getBytes(UTF_8), StandardOpenOption.APPEND);
        Map<String, Object> ads = request("["
                + category("before", item(11, 1, "", media("video", "/files/ad-video.wav", 15, 1)), item(12, 1, "", media("image", "/files/ad-before.png", 5, 2)))
                + "," + category("middle", item(21, 2, "", media("video", "/files/ad-middle.wav", 10, 1)))
                + "," + category("pause", item(31, 3, "", media("image", "/files/ad-pause.png", 0, 7), media("video", "/files/ad-video.wav", 5, 1)))
                + "," + category("float",
                        item(41, 4, "before:2|interval:10|duration:3|x:1500|y:100|width:320|height:180", media("image", "/files/ad-float.png", 3, 2)),
                        item(51, 5, "type:clock|x:1400|y:900|width:370|height:90|duration:5|beforeTime:30|interval:2|axis:x",
                                media("image", "/files/ad-flip-front.png", 5, 3), media("image", "/files/ad-flip-back.png", 5, 3)))
                + "]", "");

        List<PelbevexAdManager.BeforeAdItem> before = (List<PelbevexAdManager.BeforeAdItem>) ads.get("before");
        assertEquals(2, before.size());
        assertEquals(cache.resolve("ad-video.wav").toString(), before.get(0).getAdMedia().url);
        assertEquals(1, before.get(0).getAdMedia().localCached);
        // For before items, the start and end times carry the item's type (1) and id (11). The
        // total length is 15 + 5 = 20 seconds over both items.
        assertEquals(11, before.get(0).getEndTime());
        assertEquals(1, before.get(0).getStartTime());
        assertEquals(backend.url() + "/files/ad-before.png", before.get(1).getAdMedia().url);
        assertEquals(20, manager.getBeforeAdLength());

        List<PelbevexAdManager.MiddleAdItem> middle = (List<PelbevexAdManager.MiddleAdItem>) ads.get("middle");
        assertEquals(backend.url() + "/files/ad-middle.wav", middle.get(0).getAdMedia().url);
        assertEquals(0, middle.get(0).getAdMedia().localCached);
        assertEquals(10, manager.getMiddleAdLength());

        List<PelbevexAdManager.PauseAdItem> pause = (List<PelbevexAdManager.PauseAdItem>) ads.get("pause");
        assertEquals(1, pause.size());
        // The pause item's x is its type (3), its y its id (31) and its display time the image
        // media's materialTypeId (7). Only that image becomes a pause entry, with a view tagged
        // "imageView".
        assertEquals(3, pause.get(0).getX());
        assertEquals(31, pause.get(0).getY());
        assertEquals(7, pause.get(0).getDisplayTime());
        assertEquals("imageView", pause.get(0).getView().getTag());

        FlipAdSimpleInfo floatAd = (FlipAdSimpleInfo) ads.get("float");
        assertEquals(41, floatAd.getAdId());
        assertEquals(2, floatAd.getBeforeTime());
        assertEquals(10, floatAd.getInterval());
        assertEquals(3, floatAd.getDuration());
        // The float layout is halved on this screen: x 1500→750, y 100→50, width 320→160 and
        // height 180→90.
        assertEquals(750, floatAd.getPosX());
        assertEquals(50, floatAd.getPosY());
        assertEquals(160, floatAd.getWidth());
        assertEquals(90, floatAd.getHeight());
        assertEquals(backend.url() + "/files/ad-float.png", floatAd.getAxis());

        FlipAdInfo flip = (FlipAdInfo) ads.get("flip");
        assertEquals(51, flip.getAdId());
        // The flip ad's position is halved the same way (1400→700, 900→450). The front and back
        // image URLs keep their order.
        assertEquals(700, flip.getPosX());
        assertEquals(450, flip.getPosY());
        assertEquals(5, flip.getDuration());
        assertEquals(30, flip.getBeforeTime());
        assertEquals(2, flip.getInterval());
        assertEquals("x", flip.getAxis());
        assertEquals(3, flip.getMaterialTypeId());
        assertEquals(List.of(backend.url() + "/files/ad-flip-front.png", backend.url() + "/files/ad-flip-back.png"), flip.getPicUrls());
    }

    @Test
    public void aFloatLayoutOfTheWrongLengthGivesNoFloatAd() throws IOException {
        // With height missing, the layout has six pairs instead of seven. The map still has a
        // "float" key, but its value is null, and no flip ad is built.
        Map<String, Object> ads = request("[" + category("float",
                item(41, 4, "before:2|interval:10|duration:3|x:1500|y:100|width:320", media("image", "/files/ad-float.png", 3, 2))) + "]", "");
        assertTrue(ads.containsKey("float"));
        assertNull(ads.get("float"));
        assertNull(ads.get("flip"));
    }

    @Test
    public void aPrefectureAsksForItsOwnBeforeAds() throws IOException {
        String answer = "[" + category("before", item(11, 1, "", media("image", "/files/ad-before.png", 5, 2)))
                + "," + category("middle_prefecture", item(61, 1, "", media("image", "/files/ad-pause.png", 4, 2))) + "]";
        // With a prefecture id and isfirstrequestprefecturead false, the before list comes from
        // the middle_prefecture category. Its item has end time 61 and length 4, not the plain
        // before item's values.
        Map<String, Object> ads = request(answer, "{\"prefectureid\":\"7\",\"isfirstrequestprefecturead\":\"false\"}");
        List<PelbevexAdManager.BeforeAdItem> before = (List<PelbevexAdManager.BeforeAdItem>) ads.get("before");
        assertEquals(61, before.get(0).getEndTime());
        assertEquals(4, manager.getBeforeAdLength());
    }

    @Test
    public void theFlipAdShowsOnTimeInAHalfHourZone() throws InterruptedException {
        TimeZone zone = TimeZone.getDefault();
        // Kolkata is UTC+5:30, so local minutes differ from UTC minutes by 30. The ad shows on
        // time only if the view uses local time.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
        try {
            // due three seconds from now, local time
            Calendar due = Calendar.getInstance();
            due.add(Calendar.SECOND, 3);
            FlipAdInfo info = new FlipAdInfo();
            // beforeTime is the number of seconds from the due time to the next full hour. For
            // example, due at 10:20:30 gives 3600 - 1200 - 30 = 2370, and 2370 s before 11:00 is
            // 10:20:30.
            info.setBeforeTime(3600 - due.get(Calendar.MINUTE) * 60 - due.get(Calendar.SECOND));
            info.setDuration(60);
            info.setInterval(60);
            FrameLayout parent = new FrameLayout(context);
            FlipAdView flip = new FlipAdView(context, parent, info);
            View overlay = parent.findViewWithTag("mFlipADFrameLayout");
            long end = System.currentTimeMillis() + 10000;
            // Polls for up to 10 s. Each round sleeps 100 ms and then advances the main looper by
            // one second so scheduled work can run.
            while (overlay.getVisibility() != View.VISIBLE && System.currentTimeMillis() < end) {
                Thread.sleep(100);
                ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            }
            flip.release();
            assertEquals(View.VISIBLE, overlay.getVisibility());
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void copyingTheAdLibraryTakesTheDevicesArchAndClosesThePackage() throws IOException {
        Path apk = backend.dataDir().resolve("plugin.apk");
        try (ZipOutputStream zip = new ZipOutputStream(Files.newOutputStream(apk))) {
            zip.putNextEntry(new ZipEntry("lib/armeabi/libadsdk.so"));
            zip.write(new byte[] {1, 2, 3});
            zip.putNextEntry(new ZipEntry("lib/x86/libadsdk.so"));
            zip.write(new byte[] {1, 2, 3, 4, 5});
        }
        Path dir = Files.createDirectories(backend.dataDir().resolve("newtvlib"));
        // an x86 device; its /proc/cpuinfo starts with the processor index, as this host's does
        String abi = Build.CPU_ABI;
        ReflectionHelpers.setStaticField(Build.class, "CPU_ABI", "x86");
        try {
            // CPU_ABI is set to x86 only for the copy and restored afterwards. The 5-byte result
            // shows the x86 entry was chosen over the 3-byte armeabi one.
            new SoLibManager().copyPluginSoLib(context, apk.toString(), dir.toString(), "libadsdk.so");
        } finally {
            ReflectionHelpers.setStaticField(Build.class, "CPU_ABI", abi);
        }
        assertEquals(5, Files.size(dir.resolve("libadsdk.so")));
        // No open descriptor of this process may still point at the package, which shows the zip
        // was closed after copying.
        for (File fd : new File("/proc/self/fd").listFiles()) {
            assertNotEquals(apk.toRealPath().toString(), fd.getCanonicalPath());
        }
    }

    private Map<String, Object> request(String adsJson, String extend) throws IOException {
        Files.write(backend.dataDir().resolve("ads.json"), adsJson.getBytes(UTF_8));
        // The manager reads the ad answer just written to ads.json, with "60" and the extend JSON
        // passed through unchanged.
        return manager.requestADInfo(context, "0", "", "col1", "list1", "prog1", "60", extend, VideoDataService.getInstance());
    }

    private static String category(String title, String... items) {
        return "{\"title\":\"" + title + "\",\"children\":[" + String.join(",", items) + "]}";
    }

    private static String item(int id, int type, String url, String... medias) {
        return "{\"id\":" + id + ",\"type\":" + type + ",\"url\":\"" + url + "\",\"items\":[" + String.join(",", medias) + "]}";
    }

    private static String media(String type, String url, int seconds, int materialTypeId) {
        return "{\"type\":\"" + type + "\",\"url\":\"" + url + "\",\"length\":" + seconds + ",\"playTime\":" + seconds
                + ",\"materialTypeId\":" + materialTypeId + "}";
    }
}
