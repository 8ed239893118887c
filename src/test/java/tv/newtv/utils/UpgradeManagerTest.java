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

import java.io.File;
import java.lang.reflect.Field;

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
    public void packageWithWrongMd5IsDeletedAndNotInstalled() throws Exception {
        upgrade(new JSONObject(upgradeInfo).put("packageMD5", "00000000000000000000000000000000").toString());

        assertNull(shadowOf(app).getNextStartedActivity());
        assertFalse(new File(app.getFilesDir(), "ifap/ifa.apk").exists());
    }
}
