/*
 * Tests the login library's facade: initialisation against the local test backend, then login, log
 * upload, ad setup, upgrade lookup and file copy. The facade is a singleton, so setUp clears its
 * three init flags before each test. Its callbacks append tagged strings to calls, which lets a
 * test assert both which callbacks ran and their order. Background work runs on the calling
 * thread, but its results are posted to the main looper, so each test idles that looper before
 * reading calls.
 */
package com.prisaren.familybox.childrentv.wlds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.TestBackend;
import tv.pelbevex.adsdk.AdSDK;

@RunWith(RobolectricTestRunner.class)
public class WLDSLoginTest {
    private TestBackend backend;
    private WLDSLogin login;
    private Activity activity;
    private File path;
    /**
     * Each callback appends one tag, such as "init:true" or "loginFailure:0", in the order the
     * callbacks fire.
     */
    private final List<String> calls = new ArrayList<>();

    private final LoginCallBack callBack = new LoginCallBack() {
        public void OnLoginSuccess() { calls.add("login"); }
        public void OnLoginFailure(String code) { calls.add("loginFailure:" + code); }
        public void OnInitSuccess(String result) { calls.add("init:" + result); }
        public void OnGetApkUpgraderInfoSuccess(String result) { calls.add("upgrade:" + result); }
        public void OnGetApkUpgraderInfoFaild(String result) { calls.add("noUpgrade:" + result); }
    };

    @Before
    public void setUp() throws Exception {
        backend = TestBackend.start();
        // background tasks run at once; their results wait for the main looper
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // The instance outlives each test, so the next line resets all three init flags; without
        // that, one test's initialisation would leak into the next.
        login = WLDSLogin.getInstance();
        login.isInit_login = login.isInit_log = login.isInit_ad = false;
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A fresh directory under the backend's data directory serves as the app path, so files
        // written there, such as ini/DeviceInfo.ini, never carry over between tests.
        path = Files.createTempDirectory(backend.dataDir(), "app").toFile();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    private void loginInit(String appSecret) {
        // Idling the main looper delivers the result that LoginInit's background task posted;
        // without it, OnInitSuccess would not yet be in calls.
        login.LoginInit(path.getPath(), 1, "ch", "demo-app-key", appSecret, activity, callBack);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void loginInitAndLoginGiveDeviceIdAndServerAddresses() throws Exception {
        loginInit("secret");
        // StartLogin's callback is posted too, so the looper is idled again before the checks.
        login.StartLogin();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Arrays.asList("init:true", "login"), calls);
        assertEquals("1", login.GetLoginStatus());
        assertEquals("AABBCCDDEEFF", login.GetDeviceID());
        assertEquals("demo-app-key", login.GetAppKey(""));
        assertEquals("1", login.GetTemplateID());
        assertEquals(backend.url(), login.GetServerAddress(WLDSLogin.ServerType.PLAY_CHECK.toString()));
        // DeviceInfo.ini is written by mInitThread, which may still be running. The join waits up
        // to 5 s so the file check does not race it.
        login.mInitThread.join(5000);
        assertTrue(new File(path, "ini/DeviceInfo.ini").isFile());
    }

    @Test
    public void failedLoginInitReportsFalseAndLoginFails() throws Exception {
        // An empty app secret makes init report "false". The login that follows then fails with
        // code 0 rather than succeeding.
        loginInit("");
        login.StartLogin();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Arrays.asList("init:false", "loginFailure:0"), calls);
        // Asking for a server type with no address gives an empty string rather than an error.
        assertEquals("", login.GetServerAddress("NO_SUCH_SERVER"));
    }

    @Test
    public void logUploadNeedsLogInitThenReachesTheLogServer() {
        // LogUpload's return codes show how far setup has got: 11 before LoginInit, 22 after
        // LoginInit but before LogInit, and 0 once both have run.
        assertEquals(11, login.LogUpload(4, "early"));
        loginInit("secret");
        assertEquals(22, login.LogUpload(4, "early"));

        assertEquals("0", login.LogInit("ch", "demo-app-key", "secret"));
        assertEquals(0, login.LogUpload(4, "13,vod,1"));
        // The backend stores each upload as the level, a space, the message and a newline, so
        // level 4 with "13,vod,1" becomes "4 13,vod,1\n".
        assertEquals("4 13,vod,1\n", backend.received("logs.txt"));
    }

    @Test
    public void adInitNeedsLoginInitThenGivesAdsAndLocalAds() throws Exception {
        // Before any init, GetLocalAd answers "11"; AdInit answers "1" until LoginInit has run,
        // then "0".
        assertEquals("11", login.GetLocalAd("boot.png"));
        assertEquals("1", login.AdInit("AABBCCDDEEFF", "ch", "demo-app-key", "secret"));
        loginInit("secret");
        assertEquals("0", login.AdInit("AABBCCDDEEFF", "ch", "demo-app-key", "secret"));
        assertEquals("0", login.SetValueByKey("USER_AGENT", "tv"));

        // the ad server is the one AdInit passed on
        StringBuffer ads = new StringBuffer();
        assertEquals(0, AdSDK.getInstance().getAD("pause", "", "", "", "", "", ads));
        assertTrue(ads.toString(), ads.toString().contains("\"pause\""));

        File cache = new File(path, "adcache");
        // After AdInit but with no cache directory set, the answer is "22". The lines that follow
        // create the file and append ad.localCacheDir to the settings file named by the
        // loginsdk.settings property. A full URL ending in boot.png then resolves to the cached
        // file's absolute path.
        assertEquals("22", login.GetLocalAd("boot.png"));
        assertTrue(cache.mkdirs() && new File(cache, "boot.png").createNewFile());
        Files.write(Paths.get(System.getProperty("loginsdk.settings")),
                ("\nad.localCacheDir=" + cache + "\n").getBytes(), StandardOpenOption.APPEND);
        assertEquals(new File(cache, "boot.png").getAbsolutePath(), login.GetLocalAd("http://host/ads/boot.png"));
    }

    @Test
    public void appUpgradeInfoOnlyForANewerVersion() {
        loginInit("secret");
        // The backend offers version 2. Asking as version "1" gives an upgrade callback; asking as
        // "2" gives noUpgrade. calls.get(0) is the "init:true" from loginInit.
        login.J_getAppUpgradeInfo("demo-app-key", "ch", "1");
        shadowOf(Looper.getMainLooper()).idle();
        login.J_getAppUpgradeInfo("demo-app-key", "ch", "2");
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(3, calls.size());
        assertTrue(calls.get(1), calls.get(1).startsWith("upgrade:{") && calls.get(1).contains("\"versionCode\":\"2\"")
                && calls.get(1).contains(backend.url() + "/files/childrentv-2.apk"));
        assertEquals("noUpgrade:1", calls.get(2));
    }

    @Test
    public void copyFileCopiesToANewDestinationAndLeavesAnExistingOne() throws Exception {
        File src = new File(path, "Device.ini"), dest = new File(path, "copy.ini");
        Files.write(src.toPath(), "mac=1".getBytes());
        assertTrue(login.CopyFile(src.getPath(), dest.getPath()));
        assertEquals("mac=1", new String(Files.readAllBytes(dest.toPath())));

        Files.write(src.toPath(), "mac=2".getBytes());
        // A second copy onto an existing destination still returns true but leaves the old
        // content: dest keeps "mac=1" although src now holds "mac=2".
        assertTrue(login.CopyFile(src.getPath(), dest.getPath()));
        assertEquals("mac=1", new String(Files.readAllBytes(dest.toPath())));
    }
}
