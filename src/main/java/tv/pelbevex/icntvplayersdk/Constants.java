/*
 * Shared static settings for the player SDK: per-axis video scaling ratios, integer codes for the
 * four screen-size modes, string codes telling live from on-demand playback, the current play ids,
 * two string settings, and two fair single-permit semaphores.
 */
package tv.pelbevex.icntvplayersdk;

import java.util.concurrent.Semaphore;

/** 常量存放
 *
 */
public class Constants {

    /** 比例 多媒体px/视频size */
    public static float mVideoProportionX = 1;

    /**
     * Vertical counterpart of mVideoProportionX; both start at 1, meaning no scaling.
     */
    public static float mVideoProportionY = 1;

    public static final int VIDEO_SIZE_FULLSCREEN = 1;//全屏

    public static final int VIDEO_SIZE_ORIGINAL = 2; //原始大小

    public static final int VIDEO_SIZE_FOUR_RATIO_THREE = 3; //4:3大小

    public static final int VIDEO_SIZE_SIXTEEN_RATIO_NINE = 4; //16:9大小

    public static final String PLAY_MODEL_LIVE = "1";//播放类型，播放直播media
    public static final String PLAY_MODEL_VOD = "0";//播放类型，播放点播media
    /**
     * Set elsewhere at run time; both ids are null until assigned.
     */
    public static String vodPlayId;//播放点播PlayId
    public static String livePlayId;//播放直播PlayId

    public static String appSecret = "";
    public static String key = "";

    /** 结束信号量 */
    public static Semaphore mSemaphoreEnd = new Semaphore(1, true);

    /** 互斥信号量 */
    public static Semaphore mSemaphoreUnit = new Semaphore(1, true);
}
