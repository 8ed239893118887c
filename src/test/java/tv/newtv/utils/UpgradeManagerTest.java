/*
 * Tests the upgrade download path. setUp asks the upgrade SDK for the backend's answer for version
 * 1 and keeps that JSON. upgrade() passes it to a new UpgradeManager, starts the download thread,
 * joins it and idles the main looper so the install step runs. Each test then checks the install
 * intent or its absence, varying the JSON's package address or MD5.
 */
package tv.newtv.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;

import standin.TestBackend;
import tv.newtv.upgradesdk.upgradeSDK;

@RunWith(RobolectricTestRunner.class)
public class UpgradeManagerTest {
    private TestBackend backend;
    private Application app;
    private String upgradeInfo;

    @Before
    public void setUp() {
        backend = TestBackend.start();
        app = RuntimeEnvironment.getApplication();
        StringBuffer sb = new StringBuffer();
        // A return of 0 means the SDK filled sb with the upgrade JSON, which every test reuses or
        // edits.
        assertEquals(0, upgradeSDK.getInstance().J_getAppUpgradeInfo(backend.url(), "demo-app-key", "ch", "1", sb));
        upgradeInfo = sb.toString();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /** Runs the download to its end and the messages it sends to the main thread. */
    private void upgrade(String info) throws Exception {
        UpgradeManager manager = new UpgradeManager(app);
        assertTrue(manager.handleServerInfo(info));
        manager.upgradeTread();
        Field f = UpgradeManager.class.getDeclaredField("mDownloadThread");
        f.setAccessible(true);
        ((Thread) f.get(manager)).join(10000);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void downloadedPackageWithMatchingMd5IsInstalled() throws Exception {
        upgrade(upgradeInfo);

        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        File apk = new File(install.getData().getPath());
        assertEquals(FileUtils.getFileMD5String(new File(backend.dataDir().toFile(), "files/childrentv-2.apk")),
                FileUtils.getFileMD5String(apk));
    }

    @Test
    public void packageSentWithoutContentLengthIsCheckedAndInstalled() throws Exception {
        byte[] apk = Files.readAllBytes(backend.dataDir().resolve("files/childrentv-2.apk"));
        HttpServer chunked = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        chunked.createContext("/", ex -> {
            // A body length of 0 makes the JDK server send chunked data, so the client sees no
            // length. The package must still be fully saved, checked and installed.
            ex.sendResponseHeaders(200, 0); // chunked: the client sees a content length of -1
            try (OutputStream out = ex.getResponseBody()) {
                out.write(apk);
            }
        });
        chunked.start();
        try {
            upgrade(new JSONObject(upgradeInfo).put("packageAddr",
                    "http://127.0.0.1:" + chunked.getAddress().getPort() + "/ifa.apk").toString());
        } finally {
            chunked.stop(0);
        }

        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals(apk.length, new File(install.getData().getPath()).length());
    }

    @Test
    public void packageWithWrongMd5IsDeletedAndNotInstalled() throws Exception {
        // An MD5 that cannot match makes the manager delete files/ifap/ifa.apk and start no
        // install activity.
        upgrade(new JSONObject(upgradeInfo).put("packageMD5", "00000000000000000000000000000000").toString());

        assertNull(shadowOf(app).getNextStartedActivity());
        assertFalse(new File(app.getFilesDir(), "ifap/ifa.apk").exists());
    }
}
