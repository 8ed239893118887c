/*
 * Drives one scripted session of the app under Robolectric: it loads settings from a properties
 * file, starts MainActivity, then runs the login, upgrade check, player, download, IM, analytics
 * and log-service calls in turn, printing each result and callback. Callbacks arrive only while
 * the main looper runs, so run() is called between steps to pump the looper until a condition
 * holds or a time limit passes. The player callbacks pass their outcome to the test through the
 * prepared and completed fields, which the waits poll. Any property key that is missing from the
 * file is read as "".
 */
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.alvovel.hxfiledownload.DownloadInit;
import com.hx.hximlib.im.logic.IHxIMCallback;
import com.hx.hximlib.im.rongyun.RongIMTool;
import com.hx.hximlib.modle.ContentMessage;
import com.prisaren.familybox.childrentv.MainActivity;
import com.prisaren.familybox.childrentv.wlds.LoginCallBack;
import com.prisaren.familybox.childrentv.wlds.WLDSLogin;
import com.prisaren.familybox.childrentv.wlds.player.NewTVPlayer;
import com.prisaren.familybox.childrentv.wlds.player.NewTVPlayerCallback;
import com.prisaren.happyfamily.hxbugly.HxBuglyUtil;
import com.prisaren.happyfamily.hxumeng.HxUMengUtil;
import com.prisaren.happyfamily.logupload.LogService;
import com.prisaren.happyfamily.logupload.LogServiceUtil;

import tv.newtv.utils.UpgradeManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileInputStream;
import java.time.Duration;
import java.util.Properties;
import java.util.function.BooleanSupplier;

import standin.Host;
import standin.WavMediaInfoProvider;

/**
 * The Unity scripts' part of one session, and the host's part that Robolectric leaves out (running the
 * main looper, creating the player's surfaces, starting the services the app asks for). Run it with
 * examples/start.sh, which starts the stand-in backend first.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleSession {

    /**
     * Settings loaded once at the start of session(); get() reads them.
     */
    private final Properties in = new Properties();
    private MainActivity activity;
    /**
     * Set only by OnPrepared, and only when no ad is playing, so the wait after StartPlayer ends
     * on the program itself and not on an ad's prepare; completed is set by OnComplete or OnError.
     */
    private boolean prepared;
    private boolean completed;

    @Test
    public void session() throws Exception {
        // The path is relative to the working directory, so the test must run from the project
        // root; if the file is missing, the constructor throws and the test fails before the
        // activity is built.
        try (FileInputStream file = new FileInputStream("examples/session.properties")) {
            in.load(file);
        }
        WavMediaInfoProvider.install();
        // setup() takes the activity through create, start and resume, so the views read below
        // already exist.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        android.widget.FrameLayout unity = activity.findViewById(com.prisaren.familybox.childrentv.R.id.unity_view);
        // Assumes the unity view's first child is a TextView; any other child type throws
        // ClassCastException here.
        say("app started: " + ((android.widget.TextView) unity.getChildAt(0)).getText() + " shown at x " + unity.getTranslationX()
                + ", player at x " + activity.GetNewtvPlayer().getTranslationX());

        WLDSLogin login = WLDSLogin.getInstance();
        LoginCallBack loginCallBack = new LoginCallBack() {
            public void OnLoginSuccess() { say("OnLoginSuccess"); }
            public void OnLoginFailure(String code) { say("OnLoginFailure " + code); }
            public void OnInitSuccess(String result) { say("OnInitSuccess " + result); }
            public void OnGetApkUpgraderInfoSuccess(String result) {
                say("OnGetApkUpgraderInfoSuccess " + result);
                UpgradeManager upgrade = new UpgradeManager(activity);
                if (upgrade.handleServerInfo(result)) {
                    upgrade.upgradeTread();
                }
            }
            public void OnGetApkUpgraderInfoFaild(String result) { say("OnGetApkUpgraderInfoFaild " + result); }
        };
        login.LoginInit(activity.getFilesDir().getPath(), 1, get("channelCode"), get("appKey"), get("appSecret"), activity, loginCallBack);
        // A done supplier that always returns false turns run into a fixed wait: 3 seconds is 30
        // passes, each idling 100 ms of looper time.
        run(() -> false, 3);
        login.StartLogin();
        // Waits at most 10 seconds (100 passes) for status "1"; run reports no timeout, so the
        // session carries on either way.
        run(() -> "1".equals(login.GetLoginStatus()), 10);
        say("device id " + login.GetDeviceID() + ", PLAY_CHECK " + login.GetServerAddress(WLDSLogin.ServerType.PLAY_CHECK.toString()));
        say("LogInit " + login.LogInit(get("channelCode"), get("appKey"), get("appSecret")));
        say("LogUpload " + login.LogUpload(1, "example,session,start"));
        say("AdInit " + login.AdInit("", get("channelCode"), get("appKey"), get("appSecret")));
        say("SetValueByKey " + login.SetValueByKey("age", "5"));
        say("GetLocalAd " + login.GetLocalAd("boot"));
        // The answer comes back through OnGetApkUpgraderInfoSuccess, which may start an upgrade;
        // the next lines look for any activity that was started.
        login.J_getAppUpgradeInfo(get("appKey"), get("channelCode"), get("versionCode"));
        run(() -> false, 2);
        // Takes the next recorded activity start from the shadow application, or null if none was
        // recorded.
        Intent install = shadowOf(activity.getApplication()).getNextStartedActivity();
        say("install intent " + (install == null ? "none" : install.getData()));

        activity.ShowView(1);
        NewTVPlayer player = activity.GetNewtvPlayer();
        player.InitLeftTitle(get("programTitle"));
        player.InitTopView(true);
        player.InitBufferView(true);
        // The callback is registered before StartPlayer so that no prepare event is missed.
        player.InitCallback(new NewTVPlayerCallback() {
            public void OnStart() { say("OnStart"); }
            public void OnStop() { say("OnStop"); }
            public void OnPrepared() {
                say("OnPrepared, duration " + player.GetVideoDuration() + " ms, ad " + player.IsADPlaying());
                // An ad's prepare leaves prepared false, so the wait keeps going until the program
                // itself is prepared.
                prepared = !player.IsADPlaying();
            }
            // An error also sets completed, which ends both the prepare wait and the wait for
            // completion early.
            public void OnError(int errId, int sourceId, String message) { say("OnError " + errId + " " + sourceId + " " + message); completed = true; }
            public void OnComplete() { say("OnComplete"); completed = true; }
            public void OnSeekComplete() { say("OnSeekComplete"); }
            public void OnBufferStarted(String info) { say("OnBufferStarted " + info); }
            public void OnBufferEnded(String info) { say("OnBufferEnded " + info); }
            public void OnTimeout() { say("OnTimeout"); }
            public void OnPauseReplay() { say("OnPauseReplay"); }
        });
        player.StartPlayer(get("appKey"), get("appSecret"), get("programId"), get("channelCode"), get("programId"),
                get("programListId"), "", 0, "HD", "", "", "");
        // Up to 30 seconds (300 passes) for the program to be prepared, or for an error or
        // completion.
        run(() -> prepared || completed, 30);
        run(() -> false, 1);
        // The one-second run after the pause lets the pause take effect before IsPlaying and
        // GetCurrentTime are read.
        player.PauseVideo();
        run(() -> false, 1);
        say("paused: playing " + player.IsPlaying() + " at " + player.GetCurrentTime() + " ms");
        player.StartVideo();
        // 3000 ms means the resumed position should read about 3000 ms or more after the next
        // one-second run.
        player.Seek(3000);
        run(() -> false, 1);
        say("resumed: playing " + player.IsPlaying() + " at " + player.GetCurrentTime() + " ms");
        // Up to 60 seconds for OnComplete or OnError.
        run(() -> completed, 60);
        player.StopPlayer();
        run(() -> false, 1);
        activity.ShowView(0);

        // Init registers the listener that prints progress, and must come before download.
        DownloadInit.GetInstance().Init(activity, info -> say("download " + info));
        DownloadInit.GetInstance().download(get("downloadId"), get("downloadName"), get("downloadUrl"), activity.getFilesDir().getPath());
        run(() -> false, 3);

        RongIMTool im = RongIMTool.getInstance();
        // init comes before registerCallback and connect, because the connect result is reported
        // only through the callback.
        im.init(activity, get("imAppId"));
        im.registerCallback(new IHxIMCallback() {
            public void onConnectTokenIncorrect() { say("onConnectTokenIncorrect"); }
            public void onConnectSuccess(String userId) { say("onConnectSuccess " + userId); }
            public void onConnectError(int code, String message) { say("onConnectError " + code + " " + message); }
            public void onReceivedMessage(ContentMessage message, int left) { say("onReceivedMessage " + message.getMessageContent() + " " + message.getMessageContentExtra()); }
            public void onSendMessageAttached(ContentMessage message) { say("onSendMessageAttached " + message.getMessageContent()); }
            public void onSendMessageSuccess(ContentMessage message) { say("onSendMessageSuccess " + message.getMessageContent()); }
            public void onSengMessageError(ContentMessage message, int code, String errorMessage) { say("onSengMessageError " + code + " " + errorMessage); }
        });
        im.connect(get("imToken"));
        run(() -> false, 1);
        // The extra is the JSON text {"from":"example"}; the result comes back through the send
        // callbacks during the next run.
        im.sendMessage(get("imUserId"), get("imMessage"), "{\"from\":\"example\"}", "", "", 1);
        run(() -> false, 1);
        im.disconnect();
        im.logout();

        HxUMengUtil.Init(activity, get("appKey"), get("channelCode"), 1, "", true, false);
        HxUMengUtil.onEvent(activity, "example_session", "done");
        HxBuglyUtil.initCrashReport(activity, get("appKey"), true);
        say("analytics and crash report started");

        // Under Robolectric a service start is only recorded on the shadow application, so the
        // loop below creates LogService by hand.
        LogServiceUtil.startLogService(activity, get("appKey"), get("appSecret"), get("channelCode"), get("logUrl"),
                "id", "secret", get("ossEndpoint"), get("ossBucket"));
        Intent intent;
        // Takes the recorded service starts one at a time until none are left; intents for other
        // services are taken off the list but never run.
        while ((intent = shadowOf(activity.getApplication()).getNextStartedService()) != null) {
            if (LogService.class.getName().equals(intent.getComponent().getClassName())) {
                // create() and then startCommand with flags 0 and startId 1, which is the order
                // Android would use.
                Robolectric.buildService(LogService.class, intent).create().startCommand(0, 1);
                say("LogService started (its timer uploads the device log every 5 minutes)");
            }
        }
        say("session done");
    }

    private String get(String key) {
        // A missing key yields "" instead of null, so every call gets a non-null string.
        return in.getProperty(key, "");
    }

    private static void say(String line) {
        System.out.println("[example] " + line);
    }

    /** Runs the main looper and creates the player's surfaces, as Android would, until done or seconds pass. */
    private void run(BooleanSupplier done, int seconds) throws InterruptedException {
        // done is checked before each pass, so a condition that is already true skips the loop;
        // seconds counts looper time: 30 gives at most 300 passes of 100 ms, but only about 6
        // seconds of sleep.
        for (int i = 0; i < seconds * 10 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
            // Surfaces are created on every pass, because the work just idled may have added new
            // views.
            Host.createSurfaces(activity.getWindow().getDecorView());
            Thread.sleep(20);
        }
        // One last idle runs any tasks already due, even when the loop ended at once.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
