/*
 * Wraps one VideoPlayerAsyncOpt worker thread behind a simple player API. The constructor
 * configures the worker and, given a non-empty URL, starts loading at once. Control calls are
 * forwarded and mostly only queue work, so they return before the player acts. Queries read values
 * the worker caches, and fall back to false or 0 without a worker. release queues stop, release
 * and quit in that order, and the worker's single thread runs them in sequence.
 */
package tv.pelbevex.icntvplayersdk;

import android.content.Context;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public class VideoPlayer {
	private final String tag = "VideoPlayer";
	public VideoPlayerAsyncOpt worker;
	private SurfaceHolder surfaceHolder;
	private String playUrl = "";

	public VideoPlayer(Context contex, String playUrl,
			iPelbeVexPlayInterface callback, SurfaceHolder holder, int proxyType) {
		// Defaults to using the shared end semaphore, which holds the next play back until an
		// earlier player is released.
		this(contex, playUrl, callback, holder, proxyType,true);
	}

	public VideoPlayer(Context contex, String playUrl,
			iPelbeVexPlayInterface callback, SurfaceHolder holder, int proxyType,boolean isNeedSemaphoreEnd) {
		Log.i(tag, "proxyType=" + proxyType);
		worker = new VideoPlayerAsyncOpt("mVideoPlayerAsyncOpt.thread",isNeedSemaphoreEnd);
		worker.setSourceType(proxyType);
		this.surfaceHolder = holder;
		worker.setCallback(callback);
		// With no URL the worker thread still runs but no MediaPlayer is made, so later forwarded
		// calls do nothing or report defaults.
		if (playUrl != null && !playUrl.equals("")) {
			this.playUrl = playUrl;
			startPlayingUrl();
		} else {
			Log.d(tag,
					"VideoPlayer:------------------->playInfo.getPlayUrl is null !");
		}
	}

	private void startPlayingUrl() {
		if (worker != null) {
			worker.startPlayVideo(playUrl, surfaceHolder);
		}
	}

	public void seekTo(int msec) {
		Log.i(tag, "seekTo--------->seekTo start:" + msec);
		if (worker != null) {
			worker.seekTo(msec);
		} else {
			Log.i(tag, "seekTo----------------->else to 1");
		}
	}

	public void setDisplay(SurfaceView sufaceView) {
		worker.setSurfaceView(sufaceView);
	}

	public boolean isPrepared() {
		boolean result = false;
		if (worker != null) {
			result = worker.isPrepared();
		}
		return result;
	}

	public void start() {
		if (worker != null) {
			worker.startPlayback();
		} else {
			Log.i(tag, "start----------------->else to 1");
		}
	}

	public void pause() {
		if (worker != null) {
			worker.pausePlayback();
		} else {
			Log.i(tag, "pause----------------->else to 1");
		}
	}

	public boolean isPlaying() {
		boolean result = false;
		if (worker != null) {
			result = worker.isPlaying();
		} else {
			Log.i(tag, "isPlaying----------------->else to 1");
		}
		return result;
	}

	public void stop() {
		if (worker != null) {
			worker.stopPlayback();
		} else {
			Log.i(tag, "stop----------------->else to 1");
		}
	}

	public int getDuration() {
		// Stays 0 until the worker's status poll has read the length after preparation.
		int result = 0;
		if (worker != null) {
			result = worker.getDuration();
		} else {
			Log.i(tag, "getDuration----------------->else to 1");
		}
		return result;
	}

	public int getCurrentPosition() {
		int result = 0;
		if (worker != null) {
			result = worker.getCurrentPosition();
		} else {
			Log.i(tag, "getCurrentPosition----------------->else to 1");
		}
		return result;
	}
	
	public void release() {
		Log.i(tag, "release--------->start");
		if (worker != null) {
			try {
				Log.i(tag, "release-------stop-->start");
				// Each call only posts a message. The release message captures the current
				// MediaPlayer and URL when it is queued, so it frees this player even if another
				// one loads later.
				worker.stopPlayback();

				Log.i(tag, "release-------stop-->end");
				Log.i(tag, "release-------release-->start");
				worker.releasePlayback();
				Log.i(tag, "release-------release-->end");

				if (worker != null) {
					worker.requestQuit();
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		Log.i(tag, "release--------->end");
	}
	
}
