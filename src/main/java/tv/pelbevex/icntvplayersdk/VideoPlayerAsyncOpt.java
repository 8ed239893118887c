/*
 * Loads and controls one MediaPlayer from a dedicated looper thread. startPlayVideo clears state,
 * and initPlayer creates a player and queues a reset and a play. play optionally waits on the
 * shared end semaphore, wires this object as every listener, resolves the URL and prepares
 * asynchronously. onPrepared queues a start and begins a 500 ms status poll that caches duration
 * and position for the getters. releasePlayback and requestQuit free the player, return the
 * semaphore and end the thread. URLs that cannot be resolved are reported through errorHandler on
 * the creating thread.
 */
package tv.pelbevex.icntvplayersdk;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Semaphore;

import tv.pelbevex.vds.VideoDataService;

/**
 * Runs every MediaPlayer operation on its own looper thread. The public methods post message codes
 * that handlePlayerMessage carries out in order.
 */
public class VideoPlayerAsyncOpt extends HandlerThread implements
		MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnVideoSizeChangedListener,
		MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener,
		MediaPlayer.OnSeekCompleteListener {
	private String tag = "VideoPlayerAsyncOpt";
	private Handler handler;
	private Handler errorHandler;
	public MediaPlayer mediaPlayer;
	public String playUrl;
	public String resolvedUrl;
	public static Semaphore playLock = new Semaphore(1);
	public  boolean prepared;
	private boolean playing;
	private boolean completed;
	private boolean errored;
	private iPelbeVexPlayInterface callback;
	/**
	 * Zero means not read yet; the status poll reads it once after preparation.
	 */
	private int duration;
	private SurfaceView surfaceView;
	private boolean buffering = false;
	/**
	 * Keeps onPrepared to one callback per preparation, whether it comes from the status poll or
	 * the delayed fallback.
	 */
	private boolean preparedNotified = false;
	private int sourceType;
	private SurfaceHolder surfaceHolder;
	private boolean needSemaphore = true;
	private int currentPosition;
	/**
	 * A definition key containing this marks the URL that resolveUrl prefers.
	 */
	private final String definitionMarker = "*";
	private LinkedHashMap<String, String> definitions;

	public VideoPlayerAsyncOpt(String threadName, boolean isNeedSemaphoreEnd) {
		super(threadName);
		// 在创建线程上报告地址解析失败
		errorHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// This handler uses the constructing thread's looper, so that thread must have
				// one. It acts only on code 10001, which it passes to onError as what.
				if (msg.what != 10001) {
					return;
				}
				onError(mediaPlayer, 10001, 0);
			}
		};
		this.needSemaphore = isNeedSemaphoreEnd;
		Log.d(tag, "-------init!!!");
		// getLooper blocks until the started thread has prepared its looper, so the handler below
		// runs on the worker thread.
		this.start();
		if(this.getLooper() == null){
			Log.d(tag, "-------getlooper is null!");
		}
		handler = new Handler(this.getLooper()) {
			@Override
			public void handleMessage(Message msg) {
				handlePlayerMessage(msg);
			}
		};
		duration = 0;
	}

	/**
	 * Codes: 1 start, 2 stop, 3 pause, 4 seek to arg1 ms, 5 reset, 6 release the [player, URL]
	 * pair in obj, 7 play obj's URL, 8 status poll, 9 quit, 10 log display, 11 nothing, 12
	 * blocking reload of obj's URL. Running them on one thread keeps queued steps in order.
	 */
	private void handlePlayerMessage(Message msg) {
		switch (msg.what) {
		case 1:
			doStart();
			break;
			
		case 2:
			doStop();
			break;
			
		case 3:
			doPause();
			break;
			
		case 4:
			doSeek(msg.arg1);
			break;
			
		case 5:
			doReset();
			break;
			
		case 6:
			Object[] released = (Object[]) msg.obj;
			doRelease((MediaPlayer) released[0], (String) released[1]);
			break;
			
		case 7:
			play((String) msg.obj);
			break;
			
		case 8:
			updateStatus();
			break;
			
		case 9:
			quit();
			break;
			
		case 10:
			doSetDisplay();
			break;
			
		case 11:
			break;
			
		case 12:
			setDataSource((String) msg.obj);
			break;

		default:
			break;
		}
	}

	/**
	 * Only the PELBEVEX type yields a URL. The data service fills definitions for the playUrl
	 * field, which callers first set to the same URL, and null is returned when the service
	 * returns a negative value or fills nothing. Every other type returns an empty string, which
	 * callers treat as no URL.
	 */
	private String resolveUrl(String urlStr) {
		String definistionUrl = "";
		
		switch (sourceType) {
		case iPelbeVexPlayInterface.VIDEO_DATA_SERVICE_TYPE_PELBEVEX:
			Log.d(tag, "VDS------startPlay-----------playUrl>handle:" + playUrl);
			if (definitions == null) {
				definitions = new LinkedHashMap<String, String>();
			}
			definitions.clear();
			int startPlayReturnValue = VideoDataService.getInstance().startPlay(playUrl,definitions);
			if (startPlayReturnValue < 0 || definitions==null || definitions.size()==0) {
				Log.i(tag, "startPlay---failed---startPlayReturnValue="+ startPlayReturnValue + "---definistionMap?=null:"+ (definitions==null));
				return null;
			}

			String definistionkey = "";
			String definistionvalue = "";

			// The value of the last key that contains the marker wins, or else the last entry's
			// value. From {hd=u1, sd*=u2, ld=u3} it picks u2, and without the star it picks u3.
			for (Map.Entry<String, String> entry : definitions.entrySet()) { // 迭代输出
				definistionkey = entry.getKey().toString();
				definistionvalue = entry.getValue().toString();
				Log.d(tag,"VDS------startPlay----------->definistionMap  definistionkey:" + definistionkey+ "   definistionvalue:"+ definistionvalue);
				if (definistionkey.indexOf(definitionMarker) >= 0) {
					definistionUrl = definistionvalue;
				}
			}

			if (definistionUrl.equals("")) {
				definistionUrl = definistionvalue;
			}
			break;

		case 2:
			Log.d(tag, "p2p-----------playUrl=" + playUrl);
			break;
		
		default:
			break;
		}
		Log.d(tag, "startPlayUrl----------------->startPlayUrl return value:"+ definistionUrl);
		return definistionUrl;
	}

	/**
	 * A seek is dropped before preparation or after completion. When a seek finishes,
	 * onSeekComplete resumes playback.
	 */
	private void doSeek(int msec) {
		try {
			if (mediaPlayer != null && prepared) {
				Log.i(tag, "seekToAction----------------->start ");
				if (completed) {
					Log.i(tag, "pauseAction----------------->onCompletion is true!");
					return;
				}
				mediaPlayer.setOnSeekCompleteListener(this);
				mediaPlayer.seekTo(msec);
			} else {
				Log.i(tag, "seekToAction----------------->else ");
			}
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (Exception e) {
		}
	}
	
	/**
	 * Only the PELBEVEX source needs its data service told to stop.
	 */
	private void releaseDataSource(String videoUrl) {
		switch (sourceType) {
		case iPelbeVexPlayInterface.VIDEO_DATA_SERVICE_TYPE_PELBEVEX:
			// 通知数据服务停止播放
			VideoDataService.getInstance().stopPlay(videoUrl);
			Log.d(tag, "VDS------stopPlay-----------releaseAction>handle:"+ playUrl);
			break;
		case iPelbeVexPlayInterface.VIDEO_DATA_SERVICE_TYPE_LETV:
			Log.d(tag, "CDE------stopPlay-----------releaseAction>handle:"+ playUrl);
			break;
		default:
			break;
		}

	}
	
	/**
	 * Ignored until onPrepared has set prepared, and after completion, so a start that arrives too
	 * early is lost, not retried.
	 */
	private void doStart() {
		if (mediaPlayer != null && prepared) {
			Log.i(tag, "startAction----------------->");
			if (completed) {
				Log.i(tag, "startAction----------------->isOnCompletion is true!");
				return;
			}
			mediaPlayer.start();
			playing = true;
		} else {
			Log.i(tag, "startAction----------------->else to");
		}
	}

	/**
	 * Needs the playing flag, so pausing a paused or never-started player does nothing.
	 */
	private void doPause() {
		
		if (mediaPlayer != null && playing) {
			Log.i(tag, "pauseAction----------------->");
			if (completed) {
				Log.i(tag, "pauseAction----------------->onCompletion is true!");
				return;
			}
			mediaPlayer.pause();
			playing = false;
		} else {
			Log.i(tag, "pause----------------->else to");
		}

	}

	/**
	 * isPlaying reads the cached playing flag, not the MediaPlayer's own state.
	 */
	private void doStop() {
		if (mediaPlayer != null && isPlaying()) {
			Log.i(tag, "stopAction----------------->");
			mediaPlayer.stop();
			playing = false;
		} else {
			Log.i(tag, "stopAction----------------->else");
		}
	}

	private void doReset() {
		Log.i(tag, "resetAction----------------->threadname"+ Thread.currentThread().getName());
		if (mediaPlayer != null) {
			mediaPlayer.reset();
			playing = false;
		}
	}

	/**
	 * Only here is the end semaphore released that play acquired. With no MediaPlayer it is not
	 * released. It releases the player and the URL that were current when the release was queued.
	 */
	private void doRelease(MediaPlayer mediaPlayer, String playUrl) {
		Log.i(tag, "releaseAction----------------->");
		if (mediaPlayer != null) {
			mediaPlayer.release();
			playing = false;
			mediaPlayer.setOnErrorListener(null);
			mediaPlayer.setOnInfoListener(null);
			mediaPlayer.setOnPreparedListener(null);
			mediaPlayer.setOnSeekCompleteListener(null);
			mediaPlayer.setOnVideoSizeChangedListener(null);
			mediaPlayer.setOnBufferingUpdateListener(null);
			mediaPlayer.setOnCompletionListener(null);
			mediaPlayer.setOnPreparedListener(null);
			// Stops the URL captured when the release was queued, not the current playUrl.
			releaseDataSource(playUrl);
			// Pairs with the acquire in play. Without this release, a later play with
			// needSemaphore set may wait in acquire.
			if (needSemaphore) {
				Log.i(tag,"mIsNeedSemaphoreEnd="+ needSemaphore);
				Log.i(tag,"releaseAction--------Sem----------->release mSemaphoreEnd start!");
				Constants.mSemaphoreEnd.release();
				Log.i(tag,"releaseAction--------Sem----------->release mSemaphoreEnd finish!");
			}
		}
	}

	private void doSetDisplay() {
		if (mediaPlayer != null) {
			Log.i(tag, "SetMediaPlayerDisplay----------------->");
		} else {
			Log.i(tag, "SetMediaPlayerDisplay----------------->else");
		}
	}
	
	public void setSourceType(int type) {
		sourceType = type;
	}

	public void setSurfaceView(SurfaceView sufaceView) {
		surfaceView = sufaceView;
	}

	/**
	 * Reloads a URL into the existing player with the same reset, listeners and flags as play, but
	 * uses a blocking prepare() and neither takes the semaphore nor reports an unresolved URL.
	 */
	public void setDataSource(String url) {
		if (mediaPlayer == null) {
			Log.i(tag, "setDataSourceAction----------------->else 1");
			return;
		}
		Log.i(tag, "setDataSourceAction----------------->definitionUrl:" + url);
		this.playUrl = url;
		try {
			mediaPlayer.reset();
			// A display is attached only if the holder's surface is still valid.
			if (surfaceHolder != null && surfaceHolder.getSurface().isValid()) {
				mediaPlayer.setDisplay(surfaceHolder);
			}
			mediaPlayer.setScreenOnWhilePlaying(true);
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mediaPlayer.setOnErrorListener(this);
			mediaPlayer.setOnInfoListener(this);
			mediaPlayer.setOnPreparedListener(this);
			mediaPlayer.setOnSeekCompleteListener(this);
			mediaPlayer.setOnVideoSizeChangedListener(this);
			mediaPlayer.setOnBufferingUpdateListener(this);
			mediaPlayer.setOnCompletionListener(this);
			mediaPlayer.setOnPreparedListener(this);
			completed = false;
			errored = false;
			duration = 0;
			// 处理码率
			resolvedUrl = resolveUrl(url);
			if (resolvedUrl != null && !resolvedUrl.equals("")) {
				mediaPlayer.setDataSource(resolvedUrl);
				prepared = false;
				mediaPlayer.prepare();
			}
		} catch (IllegalArgumentException e) {
			Log.i(tag,"setDataSourceAction----------------->IllegalArgumentException");
			e.printStackTrace();
		} catch (SecurityException e) {
			Log.i(tag, "setDataSourceAction----------------->SecurityException");
			e.printStackTrace();
		} catch (IllegalStateException e) {
			Log.i(tag,"setDataSourceAction----------------->IllegalStateException");
			e.printStackTrace();
		} catch (Exception e) {
			Log.i(tag, "setDataSourceAction----------------->IOException");
			e.printStackTrace();
		}

	}

	/**
	 * Flags are cleared before initPlayer so state from an earlier video cannot start, seek or
	 * silence the new one, and its duration is read afresh.
	 */
	public void startPlayVideo(String playUrl, SurfaceHolder surfaceHolder) {
		Log.i(tag, "startPlayVideo--------->start!");
		// An empty URL returns before any player is created or state is cleared.
		if (playUrl == null || playUrl.equals("")) {
			Log.d(tag, "playUrl is null");
			return;
		}
		this.playUrl = playUrl;
		this.surfaceHolder = surfaceHolder;
		completed = false;
		errored = false;
		duration = 0;
		playing = false;
		prepared = false;
		initPlayer();
	}

	public void setCallback(iPelbeVexPlayInterface callback) {
		this.callback = callback;
	}

	public boolean isPrepared(){
		return prepared;
	}

	public int getCurrentPosition() {
		return currentPosition;
	}

	/**
	 * Posts only when a player exists; preparation and completion are checked later, in doSeek on
	 * the worker thread.
	 */
	public void seekTo(int msec) {
		Log.i(tag, "seekTo--------->seekTo start!");
		if (mediaPlayer != null) {
			Message msg = Message.obtain();
			msg.what = 4;
			msg.arg1 = msec;
			handler.sendMessage(msg);
		} else {
			Log.i(tag, "seekToAction----------------->else");
		}
	}

	/**
	 * Runs as message 7 after the reset that initPlayer queued. With needSemaphore set, it blocks
	 * this looper in acquire, so later queued messages wait too. An interrupt is only logged, and
	 * play goes on.
	 */
	public void play(String playUrl) {
		Log.i(tag, "playUrl--------->start!");
		this.playUrl = playUrl;
		try {
			if (needSemaphore) {
				Log.i(tag,"mIsNeedSemaphoreEnd="+ needSemaphore);
				try {
					Log.i(tag,"playUrl--------Sem----------->request mSemaphoreEnd start!");
					Constants.mSemaphoreEnd.acquire();
					Log.i(tag,"playUrl--------Sem----------->request mSemaphoreEnd finish!");
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			if (surfaceHolder != null && surfaceHolder.getSurface().isValid()) {
				mediaPlayer.setDisplay(surfaceHolder);
			}
			mediaPlayer.setScreenOnWhilePlaying(true);
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mediaPlayer.setOnErrorListener(this);
			mediaPlayer.setOnInfoListener(this);
			mediaPlayer.setOnPreparedListener(this);
			mediaPlayer.setOnSeekCompleteListener(this);
			mediaPlayer.setOnVideoSizeChangedListener(this);
			mediaPlayer.setOnBufferingUpdateListener(this);
			mediaPlayer.setOnCompletionListener(this);
			mediaPlayer.setOnPreparedListener(this);
			// 处理码率
			resolvedUrl = resolveUrl(playUrl);
			if (resolvedUrl != null && !resolvedUrl.equals("")) {
				mediaPlayer.setDataSource(resolvedUrl);
				Log.i(tag, "playUrl--------->before prepare " + resolvedUrl);
				prepared = false;
				// Returns at once; onPrepared later sets prepared, which start, seek and the
				// status poll wait for.
				mediaPlayer.prepareAsync();
			} else {
				Log.i(tag, "mPlayURL == null");
				// Sent to errorHandler so that onError reaches the callback on the creating
				// thread, with what 10001 and extra 0.
				errorHandler.sendEmptyMessage(10001);
				return;
			}
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public int getDuration() {
		return duration;
	}

	/**
	 * Reschedules itself every 500 ms until quit removes message 8. Before preparation it only
	 * reschedules. After it, it reads the duration while that is 0, fires onPrepared once, and
	 * caches the position. Exceptions are swallowed so the loop keeps running.
	 */
	public synchronized void updateStatus() {
		try {
			if (mediaPlayer != null && prepared) {
				try {
					if (duration == 0) {
						duration = mediaPlayer.getDuration();
						Log.i(tag, "updateStatusAction----------------->duration:"+ duration);
						if (!preparedNotified) {
							Log.i(tag,"onPrepared---------------->get Duration throw!");
							callback.onPrepared();
							preparedNotified=true;
						}
					}
					currentPosition = mediaPlayer.getCurrentPosition();

				} catch (Exception e) {
				}
			} else {
				Log.i(tag, "updateStatusAction----------------->else");
			}
		} catch (Exception e) {
		}
		handler.sendEmptyMessageDelayed(8, 500);
	}

	/**
	 * 开始播放器
	 */
	public void startPlayback() {
		Log.i(tag, "startMP----------------->");
		handler.sendEmptyMessage(1);
	}

	/**
	 * 暂停播放器
	 */
	public void pausePlayback() {
		if (mediaPlayer != null) {
			Log.i(tag, "pause----------------->");
			handler.sendEmptyMessage(3);
		}
	}

	public boolean isPlaying() {
		if (mediaPlayer != null) {
			Log.i(tag, "isPlaying----------------->isPlaying:"+ playing);
			return playing;
		} else {
			Log.i(tag, "isPlaying----------------->else");
			return false;
		}
	}
	/**
	 * 停止播放器
	 */
	public void stopPlayback() {
		if (mediaPlayer != null) {
			Log.i(tag, "stopMP----------------->");
			handler.sendEmptyMessage(2);
		}
	}

	/**
	 * 播放器重置
	 */
	public void resetPlayback() {
		Log.i(tag, "reset----------------->");
		if (mediaPlayer != null) {
			handler.sendEmptyMessage(5);
		}
	}

	/**
	 * 播放器释放
	 */
	public void releasePlayback() {
		Log.i(tag, "release----------------->");
		if (mediaPlayer != null) {
			// The player and URL are captured now, so replacing mediaPlayer later does not change
			// what this message frees.
			handler.sendMessage(handler.obtainMessage(6, new Object[]{mediaPlayer, playUrl}));
		}
	}

	public void requestQuit() {
		handler.sendEmptyMessage(9);
	}

	/**
	 * Creates the player on the calling thread, then queues reset (5) and play (7), which the
	 * worker runs in that order. MediaPlayer delivers listener events to the looper of the thread
	 * that created it, or to the main looper if that thread has none.
	 */
	public void initPlayer() {
		mediaPlayer = new MediaPlayer();
		resetPlayback();
		Message msg = Message.obtain();
		msg.what = 7;
		msg.obj = playUrl;
		handler.sendMessage(msg);
	}

	/**
	 * 缓冲
	 */
	@Override
	public void onBufferingUpdate(MediaPlayer mp, int bufferingProgress) {
	}

	/**
	 * 播放完成
	 */
	@Override
	public void onCompletion(MediaPlayer mp) {
		Log.d(tag, "ts--------onCompletion----------->"+ System.currentTimeMillis());
		// completed stops doStart, doPause, doSeek and onSeekComplete from acting until a new
		// source load clears it.
		completed = true;
		
		if (!errored) {
			callback.onCompletion();
		}
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		Log.i(tag, "onError--------->");
		errored = true;

		// Returning false makes MediaPlayer also call onCompletion, where errored keeps the
		// completion callback from firing after an error.
		callback.onError(what, extra, null);
		return false;
	}

	@Override
	public boolean onInfo(MediaPlayer mp, int what, int extra) {
		Log.i(tag, "onInfo---what=" + what);

		if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
			buffering = true;
			callback.onBufferStart(iPelbeVexPlayInterface.ON_BUFFER_START_TYPE_701_STATUS);
			return false;
		} else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
			// A buffer end is reported only after a matching start.
			if (buffering) {
				callback.onBufferEnd(iPelbeVexPlayInterface.ON_BUFFER_END_TYPE_702_STATUS);
				buffering = false;
			}
			return false;
		}
		return false;
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		Log.d(tag, "onPrepared------------------->ts:"+ System.currentTimeMillis());
		// Set before the start (message 1) and the status poll (message 8) are queued, so both
		// find it true.
		prepared = true;
		try {
			startPlayback();
		} catch (Exception e) {
			e.printStackTrace();
		}
		preparedNotified = false;
		handler.sendEmptyMessage(8);
		
		// Fallback: if the poll has not reported readiness within 3200 ms, for example because
		// reading the duration threw, onPrepared is sent anyway.
		handler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				if(!preparedNotified){
					Log.d(tag, "onPrepared---------------->time out throw!");
					callback.onPrepared();
					preparedNotified = true;
				}
			}
		}, 2200+1000);
	}

	@Override
	public void onSeekComplete(MediaPlayer mp) {
		Log.i(tag, "onSeekComplete--------------->start");
		if (completed) {
			Log.i(tag,"pauseAction----------------->onCompletion is true!");
		} else {
			startPlayback();
		}
		// Buffer end with the seek type is reported in both branches.
		callback.onBufferEnd(iPelbeVexPlayInterface.ON_BUFFER_END_TYPE_ONSEEKCOMPLETE);
	}
	
	@Override
	public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
		Log.i(tag, "onVideoSizeChanged--------->width:" + width + " height: "
				+ height);
		// The scale is measured against the surface view's parent, which the cast expects to be a
		// FrameLayout.
		if (mp != null && surfaceHolder != null
				&& surfaceHolder.getSurface().isValid() && surfaceView != null) {
			FrameLayout playerFrameLayout = (FrameLayout) surfaceView
					.getParent();
			if (playerFrameLayout != null) {
				Log.i(tag, "onVideoSizeChanged: playerFrameLayout width="
						+ playerFrameLayout.getWidth() + " height="
						+ playerFrameLayout.getHeight());
				int widthOfPlayerFrameLayout = playerFrameLayout.getWidth();
				int heightOfPlayerFrameLayout = playerFrameLayout.getHeight();
				// The axis the video overfills more gets 1, and the other is shrunk to keep the
				// aspect. For example, 1280x720 in a 1000x1000 frame gives 1.28 and 0.72, so X=1
				// and Y=0.5625.
				float proportionX = width * 1f / widthOfPlayerFrameLayout;
				float proportionY = height * 1f / heightOfPlayerFrameLayout;
				if (proportionX >= proportionY) {
					Constants.mVideoProportionX	= 1;
					Constants.mVideoProportionY	= proportionY / proportionX;
				} else {
					Constants.mVideoProportionX	= proportionX / proportionY;
					Constants.mVideoProportionY	= 1;
				}
				Log.i(tag,"onVideoSizeChanged: mVideoProportionX="
								+ Constants.mVideoProportionX
								+ " mVideoProportionY="
								+ Constants.mVideoProportionY);
			} else {
				Log.i(tag,"onVideoSizeChanged: playerFrameLayout==null");
			}
		}
	}

	@Override
	public boolean quit() {
		Log.d(tag, "-------quit!!!");
		if (handler != null) {
			Log.d(tag, "-------quit!!!mHandler==null");
			handler.removeMessages(8);
			handler.removeMessages(8);
			handler = null;
		}
		if (mediaPlayer != null) {
			mediaPlayer = null;
		}
		this.interrupt();
		return super.quit();

	}

	@Override
	public void run() {
		super.run();
	}
}
