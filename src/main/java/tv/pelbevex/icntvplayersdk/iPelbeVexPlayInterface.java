package tv.pelbevex.icntvplayersdk;

/**
 * Player event callbacks. onPrepared comes at most once per preparation. From VideoPlayerAsyncOpt,
 * onError always gets a null statusCode, and what 10001 means the play URL resolved to nothing.
 */
public interface iPelbeVexPlayInterface {

	// MediaPlayer OnInfo mapping
	// MEDIA_INFO_BUFFERING_START
	String ON_BUFFER_START_TYPE_701_STATUS = "701";
	String ON_BUFFER_START_TYPE_VIDEO = "VideoStartBuffer";
	String ON_BUFFER_START_TYPE_AD = "ADStartBuffer";

	// MEDIA_INFO_BUFFERING_END
	String ON_BUFFER_END_TYPE_702_STATUS = "702";
	String ON_BUFFER_END_TYPE_ONSEEKCOMPLETE = "onSeekComplete";
	String ON_BUFFER_END_TYPE_AD_ONPREPARED = "ad_onPrepared";

	// play check return
	int CHECK_QUERY_RETURN_FALSE = 123456;
	
	int PLAY_CHECK_RETURN_FALSE = 10002;

	// data from type
	int VIDEO_DATA_SERVICE_TYPE_PELBEVEX = 0;
	/**
	 * These match sourceType values. resolveUrl also handles a literal 2 that has no constant
	 * here.
	 */
	int VIDEO_DATA_SERVICE_TYPE_LETV = 1;

	// Video play complete
	public void onCompletion();

	// Media has prepared to play
	public void onPrepared();

	// Video play error
	public void onError(int what, int extra, String statusCode);

	// 播放超过10秒无响应
	public void onTimeout();

	// Video start buffering
	public void onBufferStart(String type);

	// Video buffer end
	public void onBufferEnd(String type);
}
