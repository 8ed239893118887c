/*
 * Drives the player overlay through its Init* calls and checks what each one shows. The title,
 * times, progress and visibility changes are read back from the layout's views. The loading view
 * is inspected by drawing it onto a recording Canvas, which captures the left edge of each star
 * bitmap. The seek hint is found among the windows known to the shadow window manager. The second
 * test takes the loading view's private timer task and runs it by hand to follow its star cycle.
 */
package com.prisaren.familybox.childrentv.wlds.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.prisaren.familybox.childrentv.MainActivity;
import com.prisaren.familybox.newtv.R;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.TimerTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

@RunWith(RobolectricTestRunner.class)
public class NewTVPlayerOverlayTest {

	/** Left edges of the stars Loading draws now. */
	private static List<Integer> stars(Loading loading) {
		// The canvas subclass overrides only drawBitmap, so each star drawn adds its dst.left. The
		// list size is the star count, and the values are the star positions.
		List<Integer> xs = new ArrayList<>();
		loading.onDraw(new Canvas() {
			@Override
			public void drawBitmap(Bitmap bitmap, Rect src, Rect dst, Paint paint) {
				xs.add(dst.left);
			}
		});
		return xs;
	}

	/** Waits (bounded) for the timer's first tick, which comes at once after start. */
	private static void awaitFirstTick(Loading loading) throws InterruptedException {
		// Polls at most 200 times, 10 ms apart (about 2 s), then requires exactly one star, the
		// state after the first tick.
		for (int i = 0; i < 200 && stars(loading).isEmpty(); i++) {
			Thread.sleep(10);
		}
		assertEquals(1, stars(loading).size());
	}

	private static String hintText(MainActivity activity) {
		ShadowWindowManagerImpl wm = Shadow.extract(activity.getWindowManager());
		// Each window root is followed down its first children until a non-group view is reached.
		// The activity's own decor view is left alone, so only an added popup can yield a
		// TextView. null means no hint window is showing.
		for (View v : wm.getViews()) {
			while (v != activity.getWindow().getDecorView() && v instanceof ViewGroup) {
				v = ((ViewGroup) v).getChildAt(0);
			}
			if (v instanceof TextView) {
				return ((TextView) v).getText().toString();
			}
		}
		return null;
	}

	@Test
	public void overlayFollowsPlayerCalls() throws Exception {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		NewTVPlayer player = activity.findViewById(com.prisaren.familybox.childrentv.R.id.player_view);

		player.InitLeftTime("00:01:02");
		player.InitRigthTotleTime("00:45:00");
		player.InitLeftTitle("Story");
		player.InitRigthClockTime("19:30");
		player.InitProgressBar(40);
		assertEquals("00:01:02", ((TextView) player.findViewById(R.id.newtv_currentTime)).getText().toString());
		assertEquals("00:45:00", ((TextView) player.findViewById(R.id.newtv_totleTime)).getText().toString());
		assertEquals("Story", ((TextView) player.findViewById(R.id.newtv_title)).getText().toString());
		assertEquals("19:30", ((TextView) player.findViewById(R.id.newtv_clock)).getText().toString());
		assertEquals(40, ((SeekBar) player.findViewById(R.id.newtv_seekbar)).getProgress());

		View top = player.findViewById(R.id.newtv_rltitle);
		View bar = player.findViewById(R.id.newtv_rl);
		View replay = player.findViewById(R.id.newtv_rlreplay);
		player.InitTopView(false);
		player.InitSeekBarView(false);
		// The replay flag works the opposite way to the other two: true leaves the view INVISIBLE
		// and false makes it VISIBLE, as the asserts below require.
		player.InitReplayView(true);
		assertEquals(View.INVISIBLE, top.getVisibility());
		assertEquals(View.INVISIBLE, bar.getVisibility());
		assertEquals(View.INVISIBLE, replay.getVisibility());
		player.InitTopView(true);
		player.InitSeekBarView(true);
		player.InitReplayView(false);
		assertEquals(View.VISIBLE, top.getVisibility());
		assertEquals(View.VISIBLE, bar.getVisibility());
		assertEquals(View.VISIBLE, replay.getVisibility());

		Loading loading = player.findViewById(R.id.newtv_loading);
		player.InitBufferView(true);
		assertEquals(View.VISIBLE, loading.getVisibility());
		// InitBufferView(true) starts the star timer, so a star appears within the wait. Hiding
		// the view must also clear the stars drawn.
		awaitFirstTick(loading);
		player.InitBufferView(false);
		assertEquals(View.INVISIBLE, loading.getVisibility());
		assertTrue(stars(loading).isEmpty());

		player.InitSpeedTime("00:02:00");
		player.InitBarView(true);
		// The hint window is added and removed through posted work, so the looper is idled before
		// each check.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("00:02:00", hintText(activity));
		player.InitBarView(false);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(null, hintText(activity));

		final int[] replays = {0};
		// Every callback except OnPauseReplay fails the test, so the click below must reach only
		// OnPauseReplay, exactly once.
		player.InitCallback(new NewTVPlayerCallback() {
			public void OnStart() { fail(); }
			public void OnStop() { fail(); }
			public void OnPrepared() { fail(); }
			public void OnError(int errId, int sourceId, String message) { fail(); }
			public void OnComplete() { fail(); }
			public void OnSeekComplete() { fail(); }
			public void OnBufferStarted(String info) { fail(); }
			public void OnBufferEnded(String info) { fail(); }
			public void OnTimeout() { fail(); }
			public void OnPauseReplay() { replays[0]++; }
		});
		assertTrue(player.findViewById(R.id.newtv_pause_replay).performClick());
		assertEquals(1, replays[0]);
	}

	@Test
	public void loadingDrawsZeroToThreeStarsAsTicksAdvance() throws Exception {
		Loading loading = new Loading(RuntimeEnvironment.getApplication());
		// measure and layout give the view a size before drawing; the test then draws it directly.
		loading.measure(0, 0);
		loading.layout(0, 0, loading.getMeasuredWidth(), loading.getMeasuredHeight());
		loading.start();
		awaitFirstTick(loading);
		// mTask is read by reflection after stop(), which the test expects to leave it able to
		// run. Running it by hand steps the animation with no timer thread involved.
		Field f = Loading.class.getDeclaredField("mTask");
		f.setAccessible(true);
		TimerTask tick = (TimerTask) f.get(loading);
		loading.stop();
		assertTrue(stars(loading).isEmpty());

		// stop() resets the count to zero. Each run then moves one step through 0→1→2→3→0 stars,
		// placed 120 px apart, so two runs give stars at 0 and 120.
		tick.run();
		tick.run();
		assertEquals(List.of(0, 120), stars(loading));
		tick.run();
		assertEquals(List.of(0, 120, 240), stars(loading));
		tick.run();
		assertTrue(stars(loading).isEmpty());
		tick.run();
		assertEquals(List.of(0), stars(loading));
	}
}
