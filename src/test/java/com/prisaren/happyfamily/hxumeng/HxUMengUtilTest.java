/*
 * Points the analytics wrapper's event log at a file through the umeng.events system property,
 * then checks the lines that Init and onEvent write there. Fields are tab-separated, and the
 * property is cleared afterwards so other tests are not affected.
 */
package com.prisaren.happyfamily.hxumeng;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class HxUMengUtilTest {

    @Test
    public void initAndEventReachTheAnalyticsEventsFile() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File events = new File(app.getFilesDir(), "umeng-events.txt");
        System.setProperty("umeng.events", events.getPath());
        try {
            HxUMengUtil.Init(app, "app-key", "channel-1", 2, "", true, false);
            HxUMengUtil.onEvent(app, "play", "cartoon");
            List<String> lines = Files.readAllLines(events.toPath(), UTF_8);
            // The trailing tab comes from the empty fifth argument to Init, written as an empty
            // last field after the 2.
            assertTrue(lines.toString(), lines.contains("init\tapp-key\tchannel-1\t2\t"));
            // Only the last line is checked for the event, since Init may write other lines before
            // it.
            assertEquals("onEvent\tplay\tcartoon", lines.get(lines.size() - 1));
        } finally {
            System.clearProperty("umeng.events");
        }
    }
}
