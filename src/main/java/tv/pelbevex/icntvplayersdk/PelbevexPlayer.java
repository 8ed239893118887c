/*
 * Drives one VOD playback with pre-roll, middle, pause, float and flip ads, splitting work between
 * its own HandlerThread and a Handler on the constructing thread's Looper. The constructor queues
 * a play check on the control thread, which takes a shared semaphore permit and asks the main
 * handler to build the surfaces. Creating the program surface sends the control thread back to
 * start the data service, fetch ads and register the program. The main handler then plays ads and
 * the program, with player events funneled through one internal listener. release tears everything
 * down and queues quit, which returns the permit.
 */
package tv.pelbevex.icntvplayersdk;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import tv.pelbevex.been.FlipAdInfo;
import tv.pelbevex.been.FlipAdSimpleInfo;
import tv.pelbevex.been.PelbevexPlayerInfo;
import tv.pelbevex.ottlogin.loginSDK;
import tv.pelbevex.vds.VideoDataService;
import tv.pelbevex.vodlog.AdLogUploader;
import tv.pelbevex.vodlog.DisplayUtil;
import tv.pelbevex.vodlog.KeyCipher;
import tv.pelbevex.vodlog.VodLogUploader;

/**
 * 用于处理播放器视频和广告播放的控制类 集成HandlerThread
 * 
 */
public class PelbevexPlayer extends HandlerThread{

    /*------------------------------常量定义--------------------------------------*/
    private final String TAG = "PelbevexPlayer";
    /**
     * Tags let findViewWithTag locate the program and ad SurfaceViews, so each add first removes a
     * stale copy and the remove helpers can find them again.
     */
    private final String VIEW_SURFACEVIEW_TAG = "SURFACEVIEW";
    private final String VIEW_ADSURFACEVIEW_TAG = "ADSURFACEVIEW";
    /**
     * Seconds handed to VideoMonitor.setTimeout: the ad value before each video ad, the program
     * value in showVideoPlayer; expiry arrives as MAIN_HANDLER_FLAG_AD_VIDEO_TIMEOUT on the main
     * handler.
     */
    private final int AD_VIDEO_TIMEOUT = 10;//广告倒记时
    private final int VIDEO_TIMEOUT = 30;//视频倒记时
    
    /**
     * Codes sent to mThreadHandler run in handleMessageThread on this HandlerThread, while the
     * MAIN_ codes go to mMainHandler and run on the thread that built the player.
     */
    private final int THREAD_HANDLER_FLAG_LOCK = 1000;//线程锁
    private final int THREAD_HANDLER_FLAG_INIT = 1001;//线程初始化
    private final int THREAD_HANDLER_FLAG_RELEASE = 1002;//结束线程
    private final int THREAD_HANDLER_FLAG_REPORT_AD_LOG = 1003;//上报日志
    /**
     * Handled by the main handler as showVideoPlayer; removePicAD drops any queued copy, so a
     * pending one cannot start the program after an image ad is removed.
     */
    protected static final int PLAY_MOVIE = 3000;//播放影片
    
    /*------------------------------主线程---------------------------------------*/
    private final int MAIN_HANDLER_START = 2000;//初始化
    private final int MAIN_HANDLER_FLAG_AD_TEXT = 2001;//广告倒计时
    private final int MAIN_HANDLER_FLAG_AD_FLOAT_CONTROL = 2002;//浮层
    private final int MAIN_HANDLER_FLAG_AD_VIDEO_TIMEOUT = 2003;//播放超时
    private final int MAIN_HANDLER_FLAG_CALLBACK_ONPREPARE = 2004;//prepared回调开关
    private final int MAIN_HANDLER_FLAG_THREAD_PREPARE = 2005;//prepared完成开关
    /**
     * Both codes run the ad surface add or remove on the main handler; showVideoPlayer and the end
     * of a middle ad send the remove code instead of touching the view directly.
     */
    private static final int MAIN_HANDLER_ADD_AD_SURFACEVIEW = 2006;
    protected static final int MAIN_HANDLER_REMOVE_AD_SURFACEVIEW = 2007;
    /**
     * MIDDLE_AD_POLLING re-arms itself each second until the program position falls in the trigger
     * window, then SHOW_MIDDLE_AD_PLAYER is queued five seconds later.
     */
    private static final int MIDDLE_AD_POLLING = 2008;//片中广告轮询
    private static final int SHOW_MIDDLE_AD_PLAYER = 2009;//显示片中广告

    /*------------------------------初始化参数---------------------------------------*/
    private Context mContext;
    private FrameLayout mFrameLayout;
    private int mFrameLayoutWidth;
    private int mFrameLayoutHeight;
    private PelbevexPlayerInfo mPelbevexPlayerInfo;
    private iPelbeVexPlayInterface callback;//外部接口

    /*------------------------------VDS参数---------------------------------------*/
    private VideoDataService mVideoDataService;//VDS接口
    private ServiceConnection mLogServiceConnection;

    /*------------------------------控制参数---------------------------------------*/
    private boolean isVideoDataServiceInit;//VDS初始化开关
    /**
     * True from the start of an image or video ad until its end; pauseVideo, seekTo and startVideo
     * refuse to act and isPlaying reports false while it is set, and release picks the ad
     * interrupt report by it.
     */
    private boolean isADPlaying;//广告播放状态
    private String mChannalId;//渠道ID
    private String mUUID;//UUID
    private String mAppKey;//APPKEY
    private String mDeviceID;//设备id

    /*------------------------------日志参数---------------------------------------*/
    private String mPlayType = "0";//播放类型
    /**
     * Filled by requestADInfo with the keys before, middle, pause, float and flip; addProgram
     * copies each non-null entry into the typed fields below.
     */
    private Map<String, Object> mAdDataMap = null;//广告数据集合
    private List<PelbevexAdManager.BeforeAdItem> beforeInfos;//片前广告数据
    /**
     * Play time in seconds of the pre-roll item now showing; it is subtracted from
     * beforeAdDuration when the next video ad starts and is sent, times 1000, in the end report.
     */
    private int beforeDuration = 0;
    private int mid;//点位id
    private int aid;//活动id
    private int mtid;//素材类型id
    private int localCached;//素材是否本地缓存
    private List<PelbevexAdManager.MiddleAdItem> middleInfos;//片中广告数据
    private int middleDuration = 0;
    private List<PelbevexAdManager.PauseAdItem> pauseinInfos;//暂停广告数据
    private int pauseADShowTime = 0;
    private int pauseADMid = 0;
    private int pauseADAid = 0;
    private int pauseADMtid = 0;
    private PelbevexAdManager.BeforeAdItem currentADInfo;//当前正在播放的广告

    private PelbevexAdManager.MiddleAdItem currentMiddleADInfo;
    /**
     * Next pre-roll item to show; an image item or an ad timeout sets it to the list size, which
     * ends the pre-roll chain.
     */
    private int beforeADIndex;//当前正在显示的广告下标
    private int middleADIndex;
    /**
     * Rotates through pauseinInfos and wraps to 0 after the last item, so each pause shows the
     * next pause ad.
     */
    private int pauseADIndex;

    /**
     * Countdown base in seconds: set from the ad manager's totals in requestADInfo and reduced by
     * each finished video ad's play time as the next one starts.
     */
    private int beforeAdDuration = 0;//插广告总时长
    private int middleAdDuration = 0;//片中广告总时长
    
    /*------------------------------存储VOD参数---------------------------------------*/
    private String mColumnId = "";//列表id
    private String mSeriesID = "";//该列表下影名id
    private String mProgramID = "";//影片id
    private float mPrice = 0.0f;//影片价格
    private String mResolution = "SD";//影片清晰度 SD/HD
    private String mExtend = "";//扩展字段
    private String mKey = "";//影片key
    private long mDuration = 0;//影片时长
    private String mPlayUrl = "";//播放地址
    private String mADUrl;//广告地址
    private String mADType;//广告类型
    /**
     * Image ad countdown in seconds, reset for each image ad from its playTime, or to 15 when that
     * is not positive, and decremented on each one-second tick.
     */
    protected int PIC_AD_DURATION = 15;//片前广告默认时长

    private Long mADStartTime;//记录广告开始时间 上报广告日志
	
    private VideoPlayer mVideoPlayer;
    private VideoPlayer mADVideoPlayer;

    private TextView mTextView;
    private String mTextViewTag = "text";
    private String mTextViewDisplay = "广告剩余 ";//广告倒计时显示
    private ImageView mSeriesPicAD;
    
    /**
     * Target of the last seekTo, kept so the seek-end log sent on onSeekComplete carries the same
     * position.
     */
    private int mSeekToPosition;//跳转位置
    /**
     * A nonzero value makes OnPrepared seek there once and reset it to zero.
     */
    private int mChangeSharpnessPostion;//改变清晰度
    
    private FlipAdInfo mFlipADInfo;
    private FlipAdView mFlipADUtil;
    private FlipAdSimpleInfo mFloatADInfo;//浮层广告数据
    private VideoMonitor mTimerClass;

    private SurfaceHolder mSurfaceHolder;
    private SurfaceHolder mADSurfaceHolder;
    private SurfaceView mSurfaceView;
    private SurfaceView mADSurfaceView;

    private String mLocalTmpPath = "/sdcard/";

    /**
     * Either before or middle, set when an ad item is chosen; OnPrepared picks which item to
     * report by it and the ad surface callback passes it to the countdown.
     */
    private String mADPosition;
    /*------------------------------状态参数---------------------------------------*/
	private Handler mMainHandler;
    /**
     * Set by showVideoPlayer before the program player exists; onCompletion uses it to tell the
     * end of the last pre-roll apart from middle ad and program endings.
     */
    private boolean isStartVideo = false;//是否开始播放影片

    /**
     * Flipped by showFloatAD and dissmissFloatAD; the float control message opens or closes the
     * float ad according to its value.
     */
    private boolean isShowFloatAD = false;//浮层展图状态
    private final String floatADImageViewTAG = "floatImageView";

    private boolean isPauseStatus = false;//是否进行暂停操作
    private boolean isCompletionStatus = false;//是否播放完成
    private boolean isErrorStatus = false;//是否出现错误
    private boolean isSemaphoreUnitAcquired = false;//本播放器是否持有互斥信号量
    
    private PelbevexAdManager mPelbevexAdManager = new PelbevexAdManager();
	/**
	 * Bound to this HandlerThread's Looper in the constructor; quit sets it to null, and the null
	 * checks before each post then skip the message.
	 */
	public Handler mThreadHandler;
    
    SurfaceHolder.Callback mSurfaceHolderCallback, mADSurfaceHolderCallback;
	/**
	 * Set in the constructor and used by OnPrepared to report how long the program took from
	 * construction to its first prepared callback.
	 */
	private long vodStartBufferTime = 0;

	/**
	 * The control thread is started first so getLooper can return a Looper for mThreadHandler; the
	 * instance initializers have already run by then, so mMainHandler and the internal listener
	 * exist. The constructor then copies the play info into fields, passes a non-empty key through
	 * KeyCipher.decrypt with the app secret, reads the device id and posts
	 * THREAD_HANDLER_FLAG_LOCK. With null playInfo it returns before anything is queued; with an
	 * empty device id it calls release, which queues the thread's quit.
	 */
	public  PelbevexPlayer(Context context, FrameLayout frameLayout,  PelbevexPlayerInfo playInfo, iPelbeVexPlayInterface cb) {//构造函数
		super("VodPlayerControlThread");
        start();
        if(getLooper() == null){
          Log.d(TAG,"PelbevexMediaPlayer------------>getlooper is null!");
        }

		Log.d(TAG,"PelbevexMediaPlayer------------> play thread start");
        // Every control-thread message is routed to handleMessageThread on this thread.
        mThreadHandler = new Handler(getLooper()) {
      		 @Override
      		  public void handleMessage(Message msg) {
      			 handleMessageThread(msg);
      		 }		
      	};

		Log.i(TAG, "PelbevexPlayer ------------------->Version:2.2.3 Date:2019-04-29 "+this+"threadName=" + Thread.currentThread().getName());
		if (playInfo == null) {
			Log.i(TAG, "PelbevexPlayer:------------------->playInfo is null !");
			return;
		}
		
        /*------------------------------初始化参数---------------------------------------*/
        vodStartBufferTime = System.currentTimeMillis();
		this.mContext = context;
        this.callback = cb;
		this.mFrameLayout = frameLayout;
        mFrameLayoutWidth = frameLayout.getWidth() ;
        mFrameLayoutHeight = frameLayout.getHeight() ;
        mPelbevexPlayerInfo = playInfo;
        Log.i(TAG,"PelbevexPlayer: mPelbevexPlayerInfo="+mPelbevexPlayerInfo.toString());
        currentADInfo = null;

        /*------------------------------获取Vod点播影片信息---------------------------------------*/
        Constants.appSecret = mPelbevexPlayerInfo.getAppSecret();
        mKey = mPelbevexPlayerInfo.getKey();
        Log.e("keytrace","appSecret and key received");
        if(!"".equals(mKey)){
            mKey = KeyCipher.decrypt(mKey, Constants.appSecret);
            Log.e("keytrace","解密key finish");
        }
        Constants.key = mKey;
        mSeriesID = mPelbevexPlayerInfo.getProgramListID();
        mColumnId = mPelbevexPlayerInfo.getColumnId();
        mProgramID = mPelbevexPlayerInfo.getProgramID();
        mDuration = mPelbevexPlayerInfo.getDuration();
        mPrice = mPelbevexPlayerInfo.getPrice();
        // Only a non-null value other than an empty string or a single space replaces the default
        // SD.
        if(mPelbevexPlayerInfo.getResolution()!=null && !mPelbevexPlayerInfo.getResolution().equals("")&& !mPelbevexPlayerInfo.getResolution().equals(" ")){
            mResolution = mPelbevexPlayerInfo.getResolution();
        }
        mExtend = mPelbevexPlayerInfo.getExtend();
        mUUID = mPelbevexPlayerInfo.getUuid();
        mAppKey = mPelbevexPlayerInfo.getAppKey();
        mChannalId = mPelbevexPlayerInfo.getChannalId();
        Log.i(TAG, "PelbevexPlayer: mAppKey="+mAppKey+ " mUUID="+mUUID+" mChannalId="+mChannalId);

        StringBuffer sf = new StringBuffer();
        // getDeviceID writes into the buffer; an empty result stops setup below.
        loginSDK.getInstance().getDeviceID(sf);
        mDeviceID = sf.toString();
        Log.i(TAG, "PelbevexPlayer: mDeviceID="+mDeviceID);
        if(TextUtils.isEmpty(mDeviceID)){
        	Log.i(TAG, "PelbevexPlayer: mDeviceID is null");
        	// The handlers already exist here, so release logs an end record and queues
        	// THREAD_HANDLER_FLAG_RELEASE, which ends the thread started above.
        	this.release();
        	return;
        }

        /*------------------------------播放参数初始化---------------------------------------*/
        mPlayType = "0";
        beforeADIndex = 0 ;
        pauseADIndex = 0;


        // VideoMonitor is a singleton; its callback is the internal listener, so a timeout arrives
        // as onTimeout and becomes a main handler message.
        mTimerClass = VideoMonitor.getInstance();
        mTimerClass.setCallback(mPelbeVexPlayInterface);


        /*------------------------------初始化AppKey 开启上报----------------------------*/
        VodLogUploader.getInstance().setPlayId(mAppKey);
        AdLogUploader.getInstance().setPlayId(mAppKey);

        /*------------------------------开启线程---------------------------------------*/
        Message.obtain(mThreadHandler, THREAD_HANDLER_FLAG_LOCK).sendToTarget();
	}

	/**
	 * Runs on the main handler after the internal onPrepared posts
	 * MAIN_HANDLER_FLAG_CALLBACK_ONPREPARE, for both the ad player and the program player. It
	 * first stops the timeout monitor that playUrl or the ad surface started. For an ad it ends
	 * buffering and reports the prepare latency; for the program it sets up the flip ad, tells the
	 * caller, schedules the float ad and logs the real start.
	 */
	private void OnPrepared() {
		Log.d(TAG, "OnPrepared------------------->onPrepared");

        if(mTimerClass!=null){
            mTimerClass.stopMonitor();
        }
        if(isADPlaying){//处于广告状态 片头 暂停 片中
            if(mPelbeVexPlayInterface!=null){
                mPelbeVexPlayInterface.onBufferEnd("ad_onPrepared");
            }

            // Latency in ms since the ad item was chosen: chosen at 1000 and prepared at 3500
            // gives 2500.
            Long duration = System.currentTimeMillis() - mADStartTime;
            if (mADPosition.equals("before")) {
                AdLogUploader.getInstance().reportAdPrepared(mSeriesID, mProgramID, duration, currentADInfo.getStartTime(), currentADInfo.getEndTime(), currentADInfo.getAdMedia().materialTypeId);
            } else if (mADPosition.equals("middle")) {
                AdLogUploader.getInstance().reportAdPrepared(mSeriesID, mProgramID, duration, currentMiddleADInfo.getStartTime(), currentMiddleADInfo.getEndTime(), currentMiddleADInfo.getAdMedia().materialTypeId);
            } else {
                // With no known ad position there is no item to report, so nothing more is done.
                return;
            }
        }else{
            // The flip ad view is built only for the program and reports its own shows through the
            // control thread's ad log message.
            if(mFlipADInfo!=null){
                Log.i(TAG,"OnPrepared: mFlipADInfo!=null");
                mFlipADUtil = new FlipAdView(mContext,mFrameLayout, mFlipADInfo);
                mFlipADUtil.setListener(new FlipAdView.FlipAdListener() {
                    @Override
                    public void onShow(int lid, int aid, int mtid, int beforeDuration) {
                        if(mThreadHandler != null){
                            Map<String, Integer> map = new HashMap<String,Integer>();
                            map.put("lmid", lid);//点位id
                            map.put("laid", aid);//活动id
                            map.put("lmtid", mtid);//物料类型id
                            map.put("lbeforeDuration", beforeDuration);
                            Message.obtain(mThreadHandler, THREAD_HANDLER_FLAG_REPORT_AD_LOG, map).sendToTarget();
                        }
                    }
                });
            }

            if(mPelbeVexPlayInterface!=null){
                callback.onPrepared();
            }
            // The float ad first appears getBeforeTime seconds after the program is prepared, so
            // 10 gives a 10000 ms delay; after that the float control message keeps toggling it.
            if(mFloatADInfo!=null){
                int second = mFloatADInfo.getBeforeTime();
                Log.d(TAG,"OnPrepared----------------->delay"+second+"  second show float ad");
                if(mMainHandler != null){
                    Message msg = Message.obtain();
                    msg.what = MAIN_HANDLER_FLAG_AD_FLOAT_CONTROL;
                    mMainHandler.sendMessageDelayed(msg, second*1000);
                }else{
                    Log.d(TAG,"OnPrepared----------------->mMainHandler is null!");
                }
            }else{
                Log.d(TAG,"OnPrepared----------------->mFloatADInfo is null!");
            }

            if(mChangeSharpnessPostion != 0){//切换清晰度 从切换处播放
                seekTo(mChangeSharpnessPostion);
                mChangeSharpnessPostion = 0;
            }

            // The last argument is the time from construction to this prepared callback, which
            // spans the play check, any pre-roll and buffering.
            VodLogUploader.getInstance().logVodRealStart(mSeriesID, mProgramID, mPrice, mResolution, mDuration, 0, System.currentTimeMillis()-vodStartBufferTime);
            VodLogUploader.getInstance().logRealDuration(mSeriesID, mProgramID, getDuration());
        }

	}

	//将ADMediaPlayer放入framelayout中
	private void addADSurfaceView(){
        Log.i(TAG,"addADSurfaceView");
        View advideo = mFrameLayout.findViewWithTag(VIEW_ADSURFACEVIEW_TAG);
        if(advideo!=null){
            mFrameLayout.removeView(advideo);
        }
		mADSurfaceView.setTag(VIEW_ADSURFACEVIEW_TAG);
		mFrameLayout.addView(mADSurfaceView, new FrameLayout.LayoutParams(-1, -1));
	}

	//显示倒计时
	@SuppressLint("RtlHardcoded")
    private void addADTextView(String adPosition) {
        if (isADPlaying) {
            int msgTime = 0;
            Message prepareMsg = Message.obtain();
            if (mADType.equals("video")) {
                int adPlayedTime = mADVideoPlayer.getCurrentPosition();
                prepareMsg.what = MAIN_HANDLER_FLAG_AD_TEXT;
                if (adPosition.equals("before")) {
                    msgTime = beforeAdDuration - (adPlayedTime / 1000);
                } else if (adPosition.equals("middle")) {
                    msgTime = middleAdDuration - (adPlayedTime / 1000);
                }
                prepareMsg.arg1 = msgTime;//倒计时
                prepareMsg.obj = adPosition;
            } else if (mADType.equals("image")) {
                prepareMsg.what = MAIN_HANDLER_FLAG_AD_TEXT;
                prepareMsg.arg1 = PIC_AD_DURATION--;
                prepareMsg.obj = adPosition;
                if (prepareMsg.arg1 == 0) {//倒计时结束 播放下一个广告 或者影片
                    mPelbeVexPlayInterface.onCompletion();
                    return;
                }
            }
            // A video running past its total would give a negative count; it is shown as 0.
            if(prepareMsg.arg1<0){
                prepareMsg.arg1 = 0;
            }

            mTextView = (TextView) mFrameLayout.findViewWithTag(mTextViewTag);
            if (mFrameLayout.findViewWithTag(mTextViewTag) == null) {
                mTextView = new TextView(mContext);
                mTextView.setTag(mTextViewTag);
                mTextView.setText(mTextViewDisplay + prepareMsg.arg1 + " 秒");
                mTextView.setTextColor(Color.WHITE);
                mTextView.setTextSize(24);
                mTextView.setBackgroundColor(Color.BLACK);
                mTextView.setAlpha(0.6f);
                mTextView.setPadding(15, 5, 15, 5);

                FrameLayout.LayoutParams fly = new FrameLayout.LayoutParams(-2, -2);
                fly.gravity = Gravity.RIGHT;
                fly.topMargin = 20;
                fly.rightMargin = 60;
                mFrameLayout.addView(mTextView, fly);
            } else {
                mTextView.setText(mTextViewDisplay + prepareMsg.arg1 + " 秒");
            }
            if (mMainHandler != null) {
                // Dropping any queued tick first keeps only one pending countdown tick at a time.
                mMainHandler.removeMessages(MAIN_HANDLER_FLAG_AD_TEXT);
                mMainHandler.sendMessageDelayed(prepareMsg, 1000);
            }
        }
    }

	//向VDS注册影片
	private void addProgram() {
		if(mAdDataMap!=null){
		    if(mAdDataMap.get("before")!=null){
		        beforeInfos = (List<PelbevexAdManager.BeforeAdItem>) mAdDataMap.get("before");
		    }
        
            if(mAdDataMap.get("middle")!=null){
                middleInfos = (List<PelbevexAdManager.MiddleAdItem>) mAdDataMap.get("middle");
            }
            
            if(mAdDataMap.get("pause")!=null){
                pauseinInfos = (List<PelbevexAdManager.PauseAdItem>) mAdDataMap.get("pause");
            }
		    
		    if(mAdDataMap.get("float")!=null){//浮层广告
		    	mFloatADInfo = (FlipAdSimpleInfo) mAdDataMap.get("float");
		    }
		    
		    if (mAdDataMap.get("flip") != null) {//闪播广告
		    	mFlipADInfo = (FlipAdInfo) mAdDataMap.get("flip");
		        Log.i(TAG, "addProgram: mFlipADInfo="+mFlipADInfo.toString());
            }
		}

		StringBuffer mDynamicMpdSb = new StringBuffer();
		mVideoDataService.addProgram(Constants.key, mPlayUrl, VideoDataService.PROGRAM_TYPE_VOD, mDynamicMpdSb);
		Log.d(TAG,"addProgram-------------->play program VDS Url："+ mDynamicMpdSb);
		// From here on mPlayUrl holds the service's URL, not the one from the play check.
		mPlayUrl = mDynamicMpdSb.toString();

        if (mMainHandler !=null){
            Message msg = Message.obtain(mMainHandler, MAIN_HANDLER_FLAG_THREAD_PREPARE);
            msg.sendToTarget();
        }
	}

	//将SurfaceView放入framelayout中
	private void addSurfaceView(){
		Log.i(TAG,"addSurfaceView");
		View video = mFrameLayout.findViewWithTag(VIEW_SURFACEVIEW_TAG);
		if(video!=null){
			mFrameLayout.removeView(video);
		}

		mSurfaceView.setTag(VIEW_SURFACEVIEW_TAG);
		mFrameLayout.addView(mSurfaceView, new FrameLayout.LayoutParams(-1, -1));   
	}

	//移除浮层
	private void dissmissFloatAD(){
        View view = mFrameLayout.findViewWithTag(floatADImageViewTAG);
        if(view!=null){
        	view.clearAnimation();
        	ScaleAnimation mScaleAnimation = new ScaleAnimation(1.0f, 0.0f, 
        			1.0f, 0.0f, Animation.RELATIVE_TO_SELF, 0.5f,
        			Animation.RELATIVE_TO_SELF, 0.5f);
            mScaleAnimation.setDuration(300);
            mScaleAnimation.setFillAfter(true);
            view.setAnimation(mScaleAnimation);
            isShowFloatAD = false;
            
            Log.d(TAG,"dissmissFloatAD-----------------FloatAD>close float ad delay "+mFloatADInfo.getInterval()+" second start!");
            Message msg = Message.obtain();
	        msg.what = MAIN_HANDLER_FLAG_AD_FLOAT_CONTROL;
            if(mMainHandler != null){
                mMainHandler.sendMessageDelayed(msg, mFloatADInfo.getInterval()*1000);
            }
        }

	}

    /**
     * Runs every control-thread message. INIT follows the program surface's creation and does
     * service start, ad request and program registration in that order, since each step uses the
     * previous one's result; RELEASE calls quit on this thread.
     */
    private void handleMessageThread(Message msg) {
        Log.i(TAG,"handleMessageThread------------------->what:"+ msg.what);
		switch (msg.what) {
            case THREAD_HANDLER_FLAG_INIT ://初始化VDS
        	    initVideoDataService();//初始化VDS
        	    requestADInfo();//请求广告数据
        	    addProgram();//VDS注册影片
				break;
            case THREAD_HANDLER_FLAG_LOCK://线程锁
        	    lockStep();//线程锁
                break;
            case THREAD_HANDLER_FLAG_REPORT_AD_LOG://上报广告日志
                if (msg.obj != null) {
                    // Unboxing reads all four keys, which every sender of this message in the
                    // class puts into the map.
                    Map<String, Integer> map = (Map<String, Integer>) msg.obj;
                    reportBeforADLogByThread(map.get("lmid"), map.get("laid"),
                            map.get("lmtid"), map.get("lbeforeDuration"));
                }
                break;
            case THREAD_HANDLER_FLAG_RELEASE://释放线程
                quit();
                break;
        	default:
        		;
        }
    }

	/**
	 * Runs on the main handler after lockStep. It sets up the image loader, creates both
	 * SurfaceViews with their callbacks and adds only the program one; that surface's creation
	 * sends THREAD_HANDLER_FLAG_INIT. The ad SurfaceView is added later by playADUrl.
	 */
	private void initPlayerSDK() {
		if (mContext != null) {
			// 初始化图片广告框架
			ImageLoaderConfiguration config = ImageLoaderConfiguration.createDefault(mContext);
			ImageLoader.getInstance().init(config);
		}

		mSurfaceView = new SurfaceView(mContext);
		mSurfaceHolder = mSurfaceView.getHolder();
		@SuppressWarnings("deprecation")
		int type = SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS;
		mSurfaceHolder.setType(type);
		mSurfaceHolder.addCallback(mSurfaceHolderCallback);
		addSurfaceView();

		mADSurfaceView = new SurfaceView(mContext);
		mADSurfaceHolder = mADSurfaceView.getHolder();
		mADSurfaceHolder.setType(type);
		mADSurfaceHolder.addCallback(mADSurfaceHolderCallback);
	}
	
	//浮层广告图片加载
	private ImageView loadFloatImageView(String url){
        ImageView floatADImageView = new ImageView(mContext);
        floatADImageView.setTag(floatADImageViewTAG);
        if(!url.equals("")){
            ImageLoader.getInstance().displayImage(url, floatADImageView);
        }
        return floatADImageView;
	}

	// 收集影片信息，播放鉴权，在信号量的作用下统一week up
	private void lockStep() {
		Log.i(TAG,"lockStep----------sem--------->"+ Thread.currentThread().getName());
		PlayChecker playChecker = new PlayChecker();
		boolean allowPlay = playChecker.playCheck(mPelbevexPlayerInfo);
		if (!allowPlay){//鉴权失败
			Log.i(TAG, "allowPlay==false");
			if (mTimerClass != null) {
			    mTimerClass.release();
			    mTimerClass = null;
			}
			callback.onError(iPelbeVexPlayInterface.PLAY_CHECK_RETURN_FALSE, 0, playChecker.getErrorInfo());
			return;
		}
        // Only the first media entry's URL is used.
        mPlayUrl = playChecker.getPlayMedias().get(0).getPlayUrl(); //用于往VDS注册
        
        VodLogUploader.getInstance().logStart(mSeriesID,mProgramID, mPrice, mResolution, mDuration);//上报点击影片日志
		try {
			Log.i(TAG,"lockStep--------Sem----------->request mSemaphoreUnit start!"+Constants.mSemaphoreUnit);
			if (Constants.mSemaphoreUnit!=null){
				Constants.mSemaphoreUnit.acquire();//线程锁
				isSemaphoreUnitAcquired = true;
			}
			Log.i(TAG,"lockStep--------Sem----------->request mSemaphoreUnit finish!");
			Message.obtain(mMainHandler, MAIN_HANDLER_START).sendToTarget();
		} catch (InterruptedException e) {
			Log.i(TAG,"lockStep----------sem--------->InterruptedException error");
			e.printStackTrace();
		}catch(Exception e){
			Log.i(TAG, "lockStep----------sem--------->Exception error");
			e.printStackTrace();
		}
	}
    
    //播放广告地址
    private void playADUrl(String url){
        Log.i(TAG,"playADUrl--------->start!");
        mADUrl = url;
        View video = mFrameLayout.findViewWithTag("video");
        if(video!=null){
            mFrameLayout.removeView(video);
        }
        
        if(mADVideoPlayer != null){
            Log.i(TAG,"playUrl: mADVideoPlayer!=null");
            mADVideoPlayer.release();
            mADVideoPlayer = null;
        }
        //暂停影片播放，播放插片广告
        pauseVideo();
        isADPlaying = true;

        addADSurfaceView();
    }
    
    /**
     * Releases both players, builds the program player on the main surface with the given URL and
     * starts the timeout monitor, whose limit showVideoPlayer set to VIDEO_TIMEOUT just before.
     */
    private void playUrl(String Url){
    	Log.i(TAG,"playUrl--------->start!");
        View video = mFrameLayout.findViewWithTag("video");
        if(video!=null){
            mFrameLayout.removeView(video);
        }
        
        if(mADVideoPlayer != null){
            Log.i(TAG,"playUrl: mADVideoPlayer!=null");
            mADVideoPlayer.release();
            mADVideoPlayer = null;
        }

        if(mVideoPlayer != null){
            Log.i(TAG,"playUrl--------->mVideoPlayer!=null");
            mVideoPlayer.release();
            mVideoPlayer = null;
        }
        mVideoPlayer = new VideoPlayer(mContext, Url, mPelbeVexPlayInterface, mSurfaceHolder, iPelbeVexPlayInterface.VIDEO_DATA_SERVICE_TYPE_PELBEVEX);
        mVideoPlayer.setDisplay(mSurfaceView);
        if(mTimerClass!=null){
            mTimerClass.startMonitor();
        }
	}

	//刷新浮层
	private void refreshFloatADPosition(int width,int height) {
        View view = mFrameLayout.findViewWithTag(floatADImageViewTAG);
        if(view!=null){
            int v_width = (int) (mFloatADInfo.getWidth() * 1.0f * width /DisplayUtil.getScreenWidth(mContext) + 0.5);
            int v_height = (int) (mFloatADInfo.getHeight() * 1.0f * height / DisplayUtil.getScreenHeight(mContext) + 0.5);

            float pw = width * 1.0f / (DisplayUtil.getScreenWidth(mContext) * 1.0f);
            float ph = height * 1.0f / (DisplayUtil.getScreenHeight(mContext) * 1.0f);

            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(v_width, v_height);
            layoutParams.leftMargin = (int) (mFloatADInfo.getPosX() * 1.0f * pw + 0.5);
            layoutParams.topMargin = (int) (mFloatADInfo.getPosY() * 1.0f * ph + 0.5);
            layoutParams.width = v_width;
            layoutParams.height = v_height;
            view.setLayoutParams(layoutParams);

            
            Log.i(TAG,"refreshFloatADPosition4 " +
            		"fw:"+width+
            		"   fH:"+height+
            		"   vWidth:"+v_width+
            		"    vHeight:"+v_height+
            		"   pw:"+pw+
            		"   ph:"+ph+
            		"   leftMargin:"+layoutParams.leftMargin+
            		"    topMargin: "+layoutParams.topMargin);

        }
    }

	/**
	 * Returns 0 before the program player is prepared or when the query throws, so callers and end
	 * logs get a number instead of an exception.
	 */
	public int getCurrentPosition() {
		int currentPosition = 0;
		if (mVideoPlayer != null && mVideoPlayer.isPrepared()) {
			try {
				currentPosition = mVideoPlayer.getCurrentPosition();
			} catch (Exception e) {
				// 获取失败时返回0
			}
		}
		return currentPosition;
	}

	/**
	 * Program length in ms on the same terms; OnPrepared logs it as the real duration.
	 */
	public int getDuration() {
		int duration = 0;
		if (mVideoPlayer != null && mVideoPlayer.isPrepared()) {
			try {
				duration = mVideoPlayer.getDuration();
			} catch (Exception e) {
				// 获取失败时返回0
			}
		}
		return duration;
	}

	//初始化VDS下载服务器
	public void initVideoDataService() {
	    Log.d(TAG,"initVideoDataService----------------->start mDeviceID:"+mDeviceID+"  mUUID:"+mUUID+" mAppKey="+mAppKey+" mChannalId="+mChannalId+" mResolution="+mResolution);
	    mVideoDataService = VideoDataService.getInstance();
        if(mVideoDataService!=null){
            StringBuffer sb = new StringBuffer();
            int cdnUrlResult = loginSDK.getInstance().getServerAddress("CDN_DISPATCH", sb );
            String cdnDispatchUrl = sb.toString();

            sb.setLength(0);
            int dynamicUrlresult = loginSDK.getInstance().getServerAddress("DYNAMIC_KEY", sb );
            String dynamicKeyUrl = sb.toString();
            Log.i(TAG, "initVideoDataService: cdnUrlResult="+cdnUrlResult+" cdnDispatchUrl="+cdnDispatchUrl+" dynamicUrlresult="+dynamicUrlresult+" dynamicKeyUrl="+dynamicKeyUrl);
            isVideoDataServiceInit = mVideoDataService.start(mDeviceID, mUUID, mAppKey,mChannalId, mResolution,cdnDispatchUrl, dynamicKeyUrl);
            if(!isVideoDataServiceInit){
                Log.i(TAG,"initVideoDataService----------------->vds start failed");
            }else{
                StringBuffer version = new StringBuffer();
                mVideoDataService.getVersion(version);
                Log.d(TAG,"initVideoDataService----------------->VDS Version:"+version.toString());
            }
        }else{
            Log.d(TAG,"initVideoDataService----------------->mVideoDataService getInstance is null!");
        }
	}
	
	public boolean isADPlaying() {
		return isADPlaying;
	}
	
	/**
	 * Reports false during any ad even though the program player exists, which also keeps the
	 * buffer logs in the listener from firing then.
	 */
	public boolean isPlaying() {
		if (mVideoPlayer != null && !isADPlaying) {
			return mVideoPlayer.isPlaying();
		}else{
			Log.i(TAG,"isPlaying----------------->player is null!");
			return false;
		}
	}

	/**
	 * Ignored during ads and before the program is prepared. Otherwise it pauses, shows the next
	 * pause ad at the current position and logs a pause start; startVideo clears isPauseStatus
	 * again.
	 */
	public void pauseVideo() {
		if (isADPlaying) {
			Log.i(TAG,"------------->play ad can not pause");
			return;
		}
		if (mVideoPlayer != null && mVideoPlayer.isPrepared()) {
			Log.i(TAG, "------------->pause start");
			mVideoPlayer.pause();
			isPauseStatus = true;
			showPauseImageView(mVideoPlayer.getCurrentPosition());
			VodLogUploader.getInstance().logPauseStart(mSeriesID, mProgramID, mPrice, mResolution, mDuration, mVideoPlayer.getCurrentPosition());
		}
	}	

	//移除广告倒记时
	private void removeADTextView(){
        Log.i(TAG,"removeADTextView--------------->start!");
        if(mMainHandler !=null){
            mMainHandler.removeMessages(MAIN_HANDLER_FLAG_AD_TEXT);
        }
        if(mTextView != null && mFrameLayout!=null){
            mFrameLayout.removeView(mTextView);
            mTextView = null;
        }
	}

	//移除广告SurfaceView
	private void removeADSurfaceView(){
		Log.i(TAG,"removeADSurfaceView");
	    if (mFrameLayout != null) {
	        View video = mFrameLayout.findViewWithTag(VIEW_ADSURFACEVIEW_TAG);
	        if (video != null) {
	            mFrameLayout.removeView(video);
	        }
	    }
	}
	
	/**
	 * Removes the pause ad view and, when pause ads exist, reports its end with the position, ids
	 * and cache flag stored by showPauseImageView. With no view attached nothing is reported, so
	 * repeated calls from seekTo, startVideo and release send one end report per shown pause ad.
	 */
	private void removePauseImageView() {
		if (mFrameLayout == null) {
			return;
		}
		ImageView piv = (ImageView)mFrameLayout.findViewWithTag("imageView");
		if (mFrameLayout != null && piv != null){
			mFrameLayout.removeView(piv);
			if(pauseinInfos!=null && pauseinInfos.size()>0 && pauseADIndex < pauseinInfos.size()){
		        AdLogUploader.getInstance().reportAdEnd(mSeriesID, mProgramID, pauseADShowTime, pauseADMid, pauseADAid, pauseADMtid, localCached);//暂停播放结束
			}
		}
	}
	
	//移除图片广告
	private void removePicAD(){
  // Queued PLAY_MOVIE messages are dropped too, and the image view reference is cleared so later
  // calls skip the removal.
  Log.i(TAG,"removePicAD--------------->start!");
        if(mMainHandler !=null){
            mMainHandler.removeMessages(PLAY_MOVIE);
        }
        if (mFrameLayout != null && mSeriesPicAD != null) {
        	Log.i(TAG,"removePicAD---mFrameLayout!=null && this.mFrameLayout.findViewWithTag(seriespicad) != null");
    	    mFrameLayout.removeView(mSeriesPicAD);
    		mSeriesPicAD = null;
  		}else{
			Log.i(TAG,"removePicAD---mFrameLayout!=null---"+(mFrameLayout!=null));
  		}
	}
	
	//移除SurfaceView
	private void removeSurfaceView() {
		Log.i(TAG,"removeSurfaceView");
	    if (mFrameLayout != null) {
	        View video = mFrameLayout.findViewWithTag(VIEW_SURFACEVIEW_TAG);
	        if (video != null) {
	            mFrameLayout.removeView(video);
	        }
	    }
	}

	/**
	 * Runs on the control thread as THREAD_HANDLER_FLAG_REPORT_AD_LOG, so the ad manager report is
	 * made away from the main handler's thread.
	 */
	private void reportBeforADLogByThread(final int lid, final int aid, int mtid, final int lbeforeDuration) {
		Log.d(TAG, "reportBeforADLogByThread------------------>lmid:"+lid+" laid:"+aid+"  lmtid:"+mtid+"   lbeforeDuration:"+lbeforeDuration);
		mPelbevexAdManager.reportAdEvent(lid, aid, mtid, lbeforeDuration);
	}

	//请求广告数据
	private void requestADInfo(){
	    if(mPelbevexPlayerInfo!=null){
		    String extend = ""+mExtend;//扩展字段
		    if(mVideoDataService!=null){//VDS初始化
                mAdDataMap = mPelbevexAdManager.requestADInfo(mContext, mPlayType, "", mColumnId, mSeriesID, mProgramID, (mDuration/1000)+"", extend, mVideoDataService);//获取广告列表(子集合)
                beforeAdDuration = mPelbevexAdManager.getBeforeAdLength();
                middleAdDuration = mPelbevexAdManager.getMiddleAdLength();
		    }else{
		        Log.d(TAG,"requestADInfo----------------->mVDS is null!");
		    }
		}else{
		    Log.d(TAG,"requestADInfo----------------->mPelbevexPlayerInfo is null!");
		}
	}

	// show program after ad finish
	private void showVideoPlayer() {
		Log.i(TAG, "showVideoPlayer:------------------->start!");
		if (mMainHandler != null) {
			mMainHandler.sendEmptyMessage(MAIN_HANDLER_REMOVE_AD_SURFACEVIEW);
		}
        mSurfaceView.setLayoutParams( new FrameLayout.LayoutParams(-1, -1));

		mPelbeVexPlayInterface.onBufferStart("VideoStartBuffer");
		
		isADPlaying = false;

		if (mTimerClass != null) {
		    mTimerClass.setTimeout(VIDEO_TIMEOUT);
		}
	
		currentADInfo = null;
		removePicAD();
		removeADTextView();

		isStartVideo = true;
		playUrl(mPlayUrl);
		if(middleInfos !=null && middleInfos.size()>0 ){
		    mMainHandler.sendEmptyMessage(MIDDLE_AD_POLLING);
		}
	}

	/**
	 * Ignored during ads. The target is stored and the seek start logged even when the player is
	 * not prepared; the matching end log comes from onBufferEnd with onSeekComplete. Any exception
	 * is swallowed.
	 */
	public void seekTo(int milliseconds) {
	    Log.i(TAG,"seekTo--------->seekTo start!");
	    if (isADPlaying) {
    		return;
    	}
        Log.i(TAG,"seek to milliseconds= "+milliseconds+"second");
        try {
        	removePauseImageView();
            if (mVideoPlayer != null && mVideoPlayer.isPrepared()) {
            	Log.i(TAG,"seekTo----------------->start!");
            	mVideoPlayer.seekTo(milliseconds);
            	Log.i(TAG,"seekTo----------------->end!");
            }
            mSeekToPosition = milliseconds;
            VodLogUploader.getInstance().logSeekStart(mSeriesID, mProgramID, mPrice, mResolution, mDuration, mSeekToPosition);
        } catch (IllegalArgumentException ex) {
            ex.printStackTrace();
        } catch (SecurityException ex) {
            ex.printStackTrace();
        } catch (IllegalStateException ex) {
            ex.printStackTrace();
        } catch (Exception ex) {
        }
	}
	
    /**
     * Centers the program surface and sizes it by mode: full screen fills the frame, original
     * scales the frame by the Constants proportions, and 4:3 takes the frame height times 4/3 in
     * integer math, so a height of 1080 gives 1440 wide. Other values keep the old size but still
     * center it.
     */
    public void setVideoSize(int sizeType){
    	Log.i(TAG, "setVideoSize: ");
    	FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mSurfaceView.getLayoutParams();
    	layoutParams.gravity = Gravity.CENTER;
    	switch (sizeType) {
    	case Constants.VIDEO_SIZE_FULLSCREEN:
    		layoutParams.width = FrameLayout.LayoutParams.MATCH_PARENT;
    		layoutParams.height = FrameLayout.LayoutParams.MATCH_PARENT;
    		break;
		case Constants.VIDEO_SIZE_ORIGINAL:
			layoutParams.width = (int) (mFrameLayout.getWidth()*Constants.mVideoProportionX);
    		layoutParams.height = (int) (mFrameLayout.getHeight()*Constants.mVideoProportionY);
			break;
		case Constants.VIDEO_SIZE_FOUR_RATIO_THREE:
			layoutParams.width = mFrameLayout.getHeight()*4/3;
    		layoutParams.height = FrameLayout.LayoutParams.MATCH_PARENT;
			break;
		default:
			break;
		}
    	mSurfaceView.setLayoutParams(layoutParams);
    }
	
	/**
	 * Ignored during ads. It clears any pause ad, resumes a prepared program and, after a
	 * pauseVideo, logs the pause end at the current position.
	 */
	public void startVideo() {
		if (isADPlaying) {
			Log.i(TAG, "startVideo---isADPlaying==true");
    		return; 
    	}
    	removePauseImageView();
        if (mVideoPlayer != null && mVideoPlayer.isPrepared()) {
        	isADPlaying = false;
        	mVideoPlayer.start();
        	
        	if (isPauseStatus) {
        		long currentPosition = 0;
        		if(mVideoPlayer!=null){
        			currentPosition = mVideoPlayer.getCurrentPosition();
        		}
        		VodLogUploader.getInstance().logPauseEnd(mSeriesID, mProgramID, mPrice, mResolution, mDuration, currentPosition);
        		isPauseStatus = false;
        	}
        	
        }
    }

	/**
	 * Stops only a prepared program player; the player object itself stays until release.
	 */
	public void stopVideo() {
        if (mVideoPlayer != null && mVideoPlayer.isPrepared()) {
        	mVideoPlayer.stop();
        } 
    }

	/**
	 * Shows pre-roll item beforeADIndex, or starts the program when the list is used up. An image
	 * item shows for its countdown and sets the index to the list size, so no pre-roll follows it.
	 * A video item reports its start, plays through the ad surface and advances the index by one.
	 */
	private void showBeforeADPlayer(List<PelbevexAdManager.BeforeAdItem> beforeList) {
		View view = null;
		Log.i(TAG, "showADPlayer:------------------->start!");
		if(beforeList!=null && beforeList.size()>0 && beforeADIndex < beforeList.size()){
            
            currentADInfo = beforeList.get(beforeADIndex);
            if(currentADInfo.getAdMedia()!=null){
                mADPosition = "before";
                // The previous ad's pending countdown tick must not reach this ad: the next ad
                // player only exists once the ad surface is created again.
                mMainHandler.removeMessages(MAIN_HANDLER_FLAG_AD_TEXT);
                if(currentADInfo.getAdMedia().type.equals("image")){//图片广告
                    // Set before loading, so pause and seek are refused while the image is still
                    // loading.
                    isADPlaying = true;
                    
                    mADType = "image";
                    Log.i(TAG, "before ad type is image");
                    if(currentADInfo.getAdMedia().playTime>0){
                        PIC_AD_DURATION = currentADInfo.getAdMedia().playTime;
                    }else{
                        PIC_AD_DURATION = 15;
                    }
                    Log.i(TAG, "PIC_AD_DURATION="+PIC_AD_DURATION+"---currentADInfo.getMaterialInfo().m_playTime="+currentADInfo.getAdMedia().playTime);
                    String imageUrl = currentADInfo.getAdMedia().url;
                    mSeriesPicAD = new ImageView(mContext);
                    mSeriesPicAD.setTag("seriespicad");
                    mid = currentADInfo.getStartTime();
                    aid = currentADInfo.getEndTime();
                    mtid = currentADInfo.getAdMedia().materialTypeId;
                    localCached = currentADInfo.getAdMedia().localCached;
                    // The play time is kept for the end report; the index jump right after ends
                    // pre-roll once this image finishes.
                    beforeDuration =  beforeList.get(beforeADIndex).getAdMedia().playTime;
                    beforeADIndex = beforeList.size();

                    mADStartTime = System.currentTimeMillis();
                    ImageLoader.getInstance().displayImage(imageUrl, mSeriesPicAD, new ImageLoadingListener() {
            			
                        @Override
                        public void onLoadingStarted(String imageUri, View view) {
                            Log.i(TAG,"showADPlayer---onLoadingStarted");
                        }
                        
                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                            Log.i(TAG,"showADPlayer---onLoadingFailed");
                            // A failed image skips the rest of pre-roll and starts the program.
                            showVideoPlayer();
                        }
                        
                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
                            Log.i(TAG,"showADPlayer---onLoadingComplete");
                            FrameLayout.LayoutParams fParams = new FrameLayout.LayoutParams(mFrameLayout.getWidth(), mFrameLayout.getHeight());
                            if(mSeriesPicAD!=null){
                            	mFrameLayout.addView(mSeriesPicAD, fParams);//adimage

                                callback.onBufferEnd("picAD");

                                View textView = mFrameLayout.findViewWithTag(mTextViewTag);
                                if(textView!=null){
                                    mFrameLayout.removeView(textView);
                                }
                                // The countdown starts only once the image is on screen, and its
                                // final tick ends the ad.
                                addADTextView("before");
                            }
                        }
                        
                        @Override
                        public void onLoadingCancelled(String imageUri, View view) {
                            Log.i(TAG,"showADPlayer---onLoadingCancelled");
                        }
                    });
                }else if(currentADInfo.getAdMedia().type.equals("video")){//视频广告
                
                    mADType = "video";

                    mPelbeVexPlayInterface.onBufferStart("ADStartBuffer");
                    //超时判断
                    if(mTimerClass !=null){
                        mTimerClass.setTimeout(AD_VIDEO_TIMEOUT);
                    }
                    Log.d(TAG,"showADPlayer------------------>beforeADIndex:"+beforeADIndex);

                    mid = currentADInfo.getStartTime();
                    aid = currentADInfo.getEndTime();
                    mtid = currentADInfo.getAdMedia().materialTypeId;
                    // The base shrinks by the previous item's play time: totals of 30 with items
                    // of 10 and 20 give countdown bases of 30 and then 20, since beforeDuration is
                    // still 0 for the first item.
                    beforeAdDuration = beforeAdDuration - beforeDuration;
                    mADStartTime = System.currentTimeMillis();
                    beforeDuration = beforeList.get(beforeADIndex).getAdMedia().playTime;
                    AdLogUploader.getInstance().reportAdStart(mSeriesID, mProgramID, -1, mid, aid, mtid, localCached);//广告开始播放
                    playADUrl(beforeList.get(beforeADIndex).getAdMedia().url);//播放广告

                    // Advanced after playADUrl so that onCompletion can tell whether more items
                    // remain.
                    beforeADIndex++;

                    view = mFrameLayout.findViewWithTag(mTextViewTag);
                    if(view!=null){
                        mFrameLayout.removeView(view);
                    }
                }
            }
        }else{
            showVideoPlayer();
        }
    }

	/**
	 * Adds the float ad on first use, or replays the grow animation on the existing view that
	 * dissmissFloatAD left scaled to zero, and brings it to the front. It then schedules the close
	 * after getDuration seconds and posts a show report to the control thread.
	 */
	private void showFloatAD() {//显示浮层
		View view = mFrameLayout.findViewWithTag(floatADImageViewTAG);
		if(view==null){//view==null追加浮层
			ImageView floatADImageView = loadFloatImageView(mFloatADInfo.getAxis());
			
			FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(mFloatADInfo.getWidth(), mFloatADInfo.getHeight());
			flp.leftMargin = mFloatADInfo.getPosX();
			flp.topMargin = mFloatADInfo.getPosY();
			mFrameLayout.addView(floatADImageView, flp);

			// The layout params set just above are replaced at once by the frame-scaled ones.
			refreshFloatADPosition(mFrameLayout.getWidth(), mFrameLayout.getHeight());
				
			ScaleAnimation mScaleAnimation = new ScaleAnimation(0.1f, 1.0f, 
                    0.1f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f);
            mScaleAnimation.setDuration(300);//设置动画持续时间
            mScaleAnimation.setFillAfter(true);
            floatADImageView.setAnimation(mScaleAnimation);
            floatADImageView.bringToFront();
		}else{
			view.clearAnimation();
			ScaleAnimation mScaleAnimation = new ScaleAnimation(0.1f, 1.0f, 
        			0.1f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f,
        			Animation.RELATIVE_TO_SELF, 0.5f);
        	
        	mScaleAnimation.setDuration(300);//设置动画持续时间
        	mScaleAnimation.setFillAfter(true);
        	view.setAnimation(mScaleAnimation);
        	view.bringToFront();
		}
		isShowFloatAD = true;
		Log.d(TAG,"showFloatAD----------------->open float ad delay "+mFloatADInfo.getDuration()+" second close!");
        Message msg = Message.obtain();
        msg.what = MAIN_HANDLER_FLAG_AD_FLOAT_CONTROL;
        if(mMainHandler != null){
            mMainHandler.sendMessageDelayed(msg, mFloatADInfo.getDuration()*1000);
        }
		
		if(mThreadHandler != null){
            Log.d(TAG,"showFloatAD-----------------report ad：(PELBEVEX vod float ad)>mid："+mFloatADInfo.getMaterialId()+"   aid:"+mFloatADInfo.getAdId()+"    mtid:"+mFloatADInfo.getMaterialTypeId()+"  mSeriesID:"+mSeriesID+"   mProgramID:"+mProgramID);
            Map<String, Integer> map = new HashMap<String,Integer>();
            map.put("lmid", mFloatADInfo.getMaterialId());//点位id
            map.put("laid", mFloatADInfo.getAdId());//活动id
            map.put("lmtid", mFloatADInfo.getMaterialTypeId());//物料类型id
            map.put("lbeforeDuration", mFloatADInfo.getDuration());//时长
            Message.obtain(mThreadHandler, THREAD_HANDLER_FLAG_REPORT_AD_LOG, map).sendToTarget();
        }else{
            Log.d(TAG,"showFloatAD-----------------mThreadHandler is null");
        }
	}

	/**
	 * Same flow as pre-roll for middle ads. Polling stops on entry. An image item sets the index
	 * to the list size and pauses the program itself once loaded, while a video item pauses the
	 * program through playADUrl. With no item left, it resumes the program player.
	 */
	private void showMiddleADPlayer(List<PelbevexAdManager.MiddleAdItem> middleList) {
        View view = null;
        Log.i(TAG, "showMiddleADPlayer:------------------->start!");
        
        // Removing the poll here keeps the middle ad from being triggered a second time while one
        // is showing.
        mMainHandler.removeMessages(MIDDLE_AD_POLLING);
        if(middleList!=null && middleList.size()>0 && middleADIndex < middleList.size()){
            
            currentMiddleADInfo = middleList.get(middleADIndex);
            if(currentMiddleADInfo.getAdMedia()!=null){
                mADPosition = "middle";
                mMainHandler.removeMessages(MAIN_HANDLER_FLAG_AD_TEXT);
                if(currentMiddleADInfo.getAdMedia().type.equals("image")){//图片广告
                    isADPlaying = true;
                    mADType = "image";
                    Log.i(TAG, "middle ad type is image");
                    if(currentMiddleADInfo.getAdMedia().playTime>0){
                        PIC_AD_DURATION = currentMiddleADInfo.getAdMedia().playTime;
                    }else{
                        PIC_AD_DURATION = 15;
                    }
                    Log.i(TAG, "PIC_AD_DURATION="+PIC_AD_DURATION+"---currentMiddleADInfo.getMaterialInfo().m_playTime="+currentMiddleADInfo.getAdMedia().playTime);
                    String imageUrl = currentMiddleADInfo.getAdMedia().url;
                    mSeriesPicAD = new ImageView(mContext);
                    mSeriesPicAD.setTag("seriespicad");
                    mid = currentMiddleADInfo.getStartTime();
                    aid = currentMiddleADInfo.getEndTime();
                    mtid = currentMiddleADInfo.getAdMedia().materialTypeId;
                    middleDuration = middleList.get(middleADIndex).getAdMedia().playTime;
                    middleADIndex = middleList.size();

                    mADStartTime = System.currentTimeMillis();
                    ImageLoader.getInstance().displayImage(imageUrl, mSeriesPicAD, new ImageLoadingListener() {
                        
                        @Override
                        public void onLoadingStarted(String imageUri, View view) {
                            Log.i(TAG,"showADPlayer---onLoadingStarted");
                        }
                        
                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                            Log.i(TAG,"showADPlayer---onLoadingFailed");
                            // A failed image ends the ad as its countdown would, so the program
                            // goes on from where it is.
                            mPelbeVexPlayInterface.onCompletion();
                        }
                        
                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
                            Log.i(TAG,"showADPlayer---onLoadingComplete");
                            FrameLayout.LayoutParams fParams = new FrameLayout.LayoutParams(mFrameLayout.getWidth(), mFrameLayout.getHeight());
                            if(mSeriesPicAD!=null){
                                mFrameLayout.addView(mSeriesPicAD, fParams);//adimage
                                
                                callback.onBufferEnd("picAD");
                                
                                View textView = mFrameLayout.findViewWithTag(mTextViewTag);
                                if (textView != null) {
                                    mFrameLayout.removeView(textView);
                                }
                                addADTextView("middle");
                                // Pauses the player directly rather than through pauseVideo, so no
                                // pause ad or pause log appears under the image.
                                mVideoPlayer.pause();
                                isADPlaying = true;
                            }
                        }
                        
                        @Override
                        public void onLoadingCancelled(String imageUri, View view) {
                            Log.i(TAG, "showADPlayer---onLoadingCancelled");
                        }
                    });
                }else if(currentMiddleADInfo.getAdMedia().type.equals("video")){//视频广告
                
                    mADType = "video";
                    
                    mPelbeVexPlayInterface.onBufferStart("ADStartBuffer");
                    //超时判断
                    if(mTimerClass !=null){
                        mTimerClass.setTimeout(AD_VIDEO_TIMEOUT);
                    }
                    Log.d(TAG,"showMiddleADPlayer------------------>middleADIndex:"+middleADIndex);

                    mid = currentMiddleADInfo.getStartTime();
                    aid = currentMiddleADInfo.getEndTime();
                    mtid = currentMiddleADInfo.getAdMedia().materialTypeId;
                    // Same base arithmetic as pre-roll, using middleDuration from the previous
                    // middle item.
                    middleAdDuration = middleAdDuration - middleDuration;
                    mADStartTime = System.currentTimeMillis();
                    middleDuration = middleList.get(middleADIndex).getAdMedia().playTime;
                    AdLogUploader.getInstance().reportAdStart(mSeriesID, mProgramID, -1, mid, aid, mtid, localCached);//广告开始播放
                    playADUrl(middleList.get(middleADIndex).getAdMedia().url);//播放广告

                    middleADIndex++;
                    

                    view = mFrameLayout.findViewWithTag(mTextViewTag);
                    if (view != null) {
                        mFrameLayout.removeView(view);
                    }
                }
            }
        }else{
            if(mVideoPlayer!=null){
                mVideoPlayer.start();
            }
        }
    }
	
	/**
	 * Shows the pause ad at pauseADIndex, centered and two thirds of the frame on each axis: a
	 * 1920x1080 frame gives 1280x720, since 1920/3*2 = 1280. The item's ids and the pause position
	 * are stored for the end report in removePauseImageView. With three items, successive pauses
	 * show 0, 1, 2, 0 as the index wraps.
	 */
	private void showPauseImageView(int duration) {
		Log.i(TAG,"showPauseImageView----------------->start");
		if(pauseinInfos!=null && pauseinInfos.size()>0 && pauseADIndex < pauseinInfos.size()){
			// The ad countdown view is cleared so it does not sit over the pause ad.
			removeADTextView();

			ImageView piv = (ImageView)mFrameLayout.findViewWithTag("imageView");
			// While a pause ad is still attached, nothing is added, reported or advanced.
			if (piv == null) {
				FrameLayout.LayoutParams fParams = new FrameLayout.LayoutParams(mFrameLayout.getWidth()/3*2, mFrameLayout.getHeight()/3*2);
				fParams.gravity = Gravity.CENTER;
				PelbevexAdManager.PauseAdItem pauseInfo = pauseinInfos.get(pauseADIndex);
				Log.i(TAG, "showPauseImageView----------------->pauseinInfos size:"+pauseinInfos.size());
				ImageView pauseAD = pauseInfo.getView();
				mFrameLayout.addView(pauseAD, fParams);//adimage

				Log.d(TAG,"showPauseImageView-----------------report ad：(PELBEVEX vod pause ad)>mid："+pauseInfo.getX()+"   aid:"+pauseInfo.getY()+"    mtid:"+pauseInfo.getDisplayTime()+"  mSeriesID:"+mSeriesID+"   mProgramID:"+mProgramID);
				if(mThreadHandler != null){
					Map<String, Integer> map = new HashMap<String,Integer>();
					map.put("lmid", pauseInfo.getX());//点位id
					map.put("laid", pauseInfo.getY());//活动id
					map.put("lmtid", pauseInfo.getDisplayTime());//物料类型id
					map.put("lbeforeDuration", 0);//时长
					Message.obtain(mThreadHandler, THREAD_HANDLER_FLAG_REPORT_AD_LOG, map).sendToTarget();
				}
				
			    pauseADShowTime = duration;
                pauseADMid = pauseInfo.getX();
                pauseADAid = pauseInfo.getY();
                pauseADMtid = pauseInfo.getDisplayTime();
                AdLogUploader.getInstance().reportAdStart(mSeriesID, mProgramID, duration, pauseADMid, pauseADAid, pauseADMtid, localCached);
                Log.d(TAG,"showPauseImageView----------------->pause ad log: mid:"+pauseInfo.getX()+"    aid:"+pauseInfo.getY()+"   id:"+pauseInfo.getDisplayTime());
				pauseInfo.setShowing(true);
				pauseADIndex++;
			}
			if(pauseADIndex == pauseinInfos.size()){
				pauseADIndex = 0;
			}
		}else{
			Log.i(TAG,"showPauseImageView----------------->failed");
		}
	}

    @Override
    public boolean quit() {
    	Log.i(TAG,"quit:------------------->start!   "+Thread.currentThread().getName());
    	if (mThreadHandler != null) {
    		mThreadHandler.removeMessages(THREAD_HANDLER_FLAG_LOCK);//线程锁
    		mThreadHandler.removeMessages(THREAD_HANDLER_FLAG_INIT);//初始化
    		mThreadHandler.removeMessages(THREAD_HANDLER_FLAG_RELEASE);//释放
    		mThreadHandler.removeMessages(THREAD_HANDLER_FLAG_REPORT_AD_LOG);//上报广告日志
    		mThreadHandler.removeCallbacksAndMessages(null);
    		mThreadHandler = null;
    	}
    	
    	try {
    		Log.i(TAG,"quit:--------Sem----------->request mSemaphoreEnd start!");
			Constants.mSemaphoreEnd.acquire();//线程锁
			Log.i(TAG,"quit:--------Sem----------->request mSemaphoreEnd finish!");
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
 
    	VodLogUploader.getInstance().release();
    	AdLogUploader.getInstance().release();
    	mContext = null;
    	VideoDataService.getInstance().removeProgram();//VDS移除影片
    	
    	Log.i(TAG,"quit:--------Sem----------->release mSemaphoreEnd start!");
    	Constants.mSemaphoreEnd.release();//释放
    	Log.i(TAG,"quit:--------Sem----------->release mSemaphoreEnd finish!");
    	Log.i(TAG,"quit:--------Sem----------->release mSemaphoreUnit start!"+Constants.mSemaphoreUnit);
        // Only a permit this player took in lockStep is given back.
        if(Constants.mSemaphoreUnit!=null && isSemaphoreUnitAcquired){
        	Constants.mSemaphoreUnit.release();
        }else{
        	Log.i(TAG,"quit:--------Sem----------->release mSemaphoreUnit failed!");
        }
        Log.i(TAG,"quit:--------Sem----------->release mSemaphoreUnit finish!");
        
    	return super.quit();
    }
		
    @Override
	public void run() {
		super.run();
	}

    //释放播放器资源，上报结束日志
    public synchronized void release() {
		Log.i(TAG, "release------------------------>start" + this);
        int duration = getCurrentPosition();
        if(isADPlaying() && "video".equals(mADType) && mADVideoPlayer!=null){//广告中断 取广告播放器的位置
            duration = mADVideoPlayer.getCurrentPosition();
        }
        if(isADPlaying()){//播放广告中
            Log.i(TAG,"release--------->play ad interrupt report ad log duration:"+duration+"  mid:"+mid+"  aid:"+aid+"  mtid:"+mtid);
            Log.d(TAG,"release-----------------report ad (PELBEVEX vod before ad interrupt)>mid："+mid+"   aid:"+aid+"    mtid:"+mtid+"  mSeriesID:"+mSeriesID+"   mProgramID:"+mProgramID);
            if(mThreadHandler != null){
                Map<String, Integer> map = new HashMap<String,Integer>();
                map.put("lmid", mid);//点位id
                map.put("laid", aid);//活动id
                map.put("lmtid", mtid);//物料类型id
                // The interrupt report takes whole seconds: 12500 ms played gives 12.
                map.put("lbeforeDuration", duration/1000);//时长
                Message.obtain(mThreadHandler, THREAD_HANDLER_FLAG_REPORT_AD_LOG, map).sendToTarget();
            }
            Log.i(TAG, "release--------->play ad interrupt report ad log!");
            AdLogUploader.getInstance().reportAdEnd(mSeriesID, mProgramID, duration ,mid, aid, mtid, localCached);
            Log.i(TAG, "release--------->play ad interrupt report ad log!");
        }else{
            // The last argument is 1 when a program player exists with neither completion nor
            // error, 0 after completion without error, and 2 for the rest, such as any error or no
            // player and no completion.
            if (mVideoPlayer != null && !isCompletionStatus && !isErrorStatus) {//播放影片
                VodLogUploader.getInstance().logVodEnd(mSeriesID, mProgramID, mPrice, mResolution, mDuration, duration, 1);
            }else if(isCompletionStatus && !isErrorStatus){
                VodLogUploader.getInstance().logVodEnd(mSeriesID, mProgramID, mPrice, mResolution, mDuration, duration, 0);
            }else{
                VodLogUploader.getInstance().logVodEnd(mSeriesID, mProgramID, mPrice, mResolution, mDuration, duration, 2);
            }
        }
        if (mTimerClass != null) {//结束计时
            mTimerClass.stopAfterTimeout();
            mTimerClass.release();
            mTimerClass = null;
        }
        if (mFlipADUtil != null) {
            mFlipADUtil.release();
        }

        //清空倒记时
        removeADTextView();

        //清空页面view
        removePauseImageView();

        //清空广告内容
        removePicAD();

        //移除floatView
        if(mFrameLayout!=null){
            View view = mFrameLayout.findViewWithTag(floatADImageViewTAG);
            if(view != null){
                mFrameLayout.removeView(view);
            }
        }

        mSurfaceHolder = null;
        
        if (mVideoPlayer != null) {
            mVideoPlayer.release();
            mVideoPlayer = null;
        }
        
        //移除影片view
        removeSurfaceView();
        
        mADSurfaceHolder = null;
        
        if (mADVideoPlayer != null) {
            mADVideoPlayer.stop();
            mADVideoPlayer.release();
            mADVideoPlayer = null;
        }
        
        //移除广告view
        removeADSurfaceView();

        // After this the main handler is null, so later posts that check for null are skipped.
        if(mMainHandler !=null){
            mMainHandler.removeMessages(MAIN_HANDLER_START);
            mMainHandler.removeMessages(MAIN_HANDLER_FLAG_AD_TEXT);
            mMainHandler.removeMessages(MAIN_HANDLER_FLAG_AD_FLOAT_CONTROL);
            mMainHandler.removeMessages(MAIN_HANDLER_FLAG_AD_VIDEO_TIMEOUT);
            mMainHandler.removeMessages(MAIN_HANDLER_FLAG_CALLBACK_ONPREPARE);
            mMainHandler.removeMessages(MAIN_HANDLER_FLAG_THREAD_PREPARE);
            mMainHandler.removeMessages(MAIN_HANDLER_FLAG_THREAD_PREPARE);
            mMainHandler.removeCallbacksAndMessages(null);
            mMainHandler = null;
        }
        if(mThreadHandler!=null){
            // Queued last so quit runs on the control thread after the views and players are gone.
            Message.obtain(mThreadHandler, THREAD_HANDLER_FLAG_RELEASE).sendToTarget();
        }
	}

	/**
	 * Stops the data service only when initVideoDataService started it; the log line shows which
	 * case happened.
	 */
	public void unInitVDS(){
		String logMsg = "VDS------stop-----------unInitVDS failed!>";
		if(mVideoDataService!=null && isVideoDataServiceInit){
			mVideoDataService.stop();
            logMsg = "VDS------stop-----------unInitVDS>";
		}
        Log.d(TAG,logMsg);
	}

	/*-------------------------------主线程 start--------------------------------------*/

    //主线程handler
    {
        // An instance initializer: it runs on the constructing thread before the constructor body,
        // and a Handler built without a Looper binds to that thread's Looper. Every MAIN_ message
        // and all view work therefore run there, and the constructing thread needs a Looper.
        mMainHandler = new Handler(new Handler.Callback() {

            @Override
            public boolean handleMessage(Message msg) {
                switch(msg.what) {
                case MAIN_HANDLER_START://初始化开关
                    initPlayerSDK();
                    break;
                case PLAY_MOVIE://追加播放
                    showVideoPlayer();
                    break;
                case MAIN_HANDLER_FLAG_AD_TEXT://广告倒计时
                    String adPosition = (String) msg.obj;
                    addADTextView(adPosition);
                    break;
                case MAIN_HANDLER_FLAG_AD_FLOAT_CONTROL://浮层广告数据控制器 若浮层展示状态，则关闭，否则开启
                    if(isShowFloatAD){
                        dissmissFloatAD();
                    }else{
                        showFloatAD();
                    }
                    break;
                case MAIN_HANDLER_FLAG_AD_VIDEO_TIMEOUT://广告超时 继续播放视频
                    if(isADPlaying){//处于广告播放中
                        Log.d(TAG,"mHandler-----------------play ad timeout!play program!");
                        // An ad timeout skips every remaining pre-roll item and starts the
                        // program. A middle ad's timeout skips the remaining middle items and
                        // ends the ad as its completion would, so the program resumes where it
                        // stopped. A timeout while no ad is playing goes to the caller.
                        if(beforeInfos!=null && beforeInfos.size()>0){
                            beforeADIndex = beforeInfos.size();
                        }
                        if(mTimerClass!=null){
                            mTimerClass.stopMonitor();
                        }
                        if(isStartVideo){
                            middleADIndex = middleInfos.size();
                            mPelbeVexPlayInterface.onCompletion();
                        }else{
                            showVideoPlayer();
                        }
                    }else{//视频超时
                        callback.onTimeout();
                    }
                    break;
                case MAIN_HANDLER_FLAG_CALLBACK_ONPREPARE://执行prepared方法
                    Log.i(TAG, "handleMessage: MAIN_HANDLER_FLAG_CALLBACK_ONPREPARE");
                    OnPrepared();
                    break;
                // Sent by addProgram once the ads are known; any pre-roll plays before the
                // program.
                case MAIN_HANDLER_FLAG_THREAD_PREPARE://播放片前广告或影片
                    if (beforeInfos!=null&&beforeInfos.size()>0) {
                    	showBeforeADPlayer(beforeInfos);
					}else{
						showVideoPlayer();
					}
                    break;
                case MAIN_HANDLER_ADD_AD_SURFACEVIEW://广告view插入framelayout
                	addADSurfaceView();
                	break;
                case MAIN_HANDLER_REMOVE_AD_SURFACEVIEW://移除广告view
                	removeADSurfaceView();
                	break;
                case SHOW_MIDDLE_AD_PLAYER:
                    Log.i(TAG, "SHOW_MIDDLE_AD_PLAYER");
                    showMiddleADPlayer(middleInfos);
                    break;

                case MIDDLE_AD_POLLING:
                	int videoCurrentPosition = 0;
                    if (mVideoPlayer != null) {
                        videoCurrentPosition = mVideoPlayer.getCurrentPosition();
                    } 
                    Log.i(TAG, "handleMessageThread------------------->videoCurrentPosition="+videoCurrentPosition);
                    // Trigger window: a position after 5000 ms and before 6500 ms. It is 1.5 s
                    // wide while polls are 1 s apart, so steady playback lands one poll in it;
                    // polls at 4600 and 5600 ms catch it at 5600, and the ad then starts 5 s later
                    // with no further polling.
                    if (videoCurrentPosition > (1000 * 5) && videoCurrentPosition < (1000 * 5 + 1500)) {
                    	 Toast.makeText(mContext, "即将进入广告", Toast.LENGTH_SHORT).show();
                    	 mMainHandler.sendEmptyMessageDelayed(SHOW_MIDDLE_AD_PLAYER, 1000 * 5);
                    } else {
                    	 mMainHandler.sendEmptyMessageDelayed(MIDDLE_AD_POLLING, 1000 * 1);
                    }
                    break;
                default:
                    break;
                }
                // Returning false lets the Handler's own handleMessage run too, which does nothing
                // for this plain Handler.
                return false;
            }
        });
    }

	
	/**
	 * Internal listener handed to both players and to VideoMonitor. It updates state and logs
	 * before forwarding to the caller's callback, and it turns onPrepared and onTimeout into main
	 * handler messages so their work runs on that thread.
	 */
	private iPelbeVexPlayInterface mPelbeVexPlayInterface = new iPelbeVexPlayInterface() {
		@Override//广告onPrepared mainHandler中处理
		public void onPrepared() {
			if (mMainHandler != null) {
				Message message = Message.obtain();
				message.what = MAIN_HANDLER_FLAG_CALLBACK_ONPREPARE;
				mMainHandler.sendMessage(message);
			}
		}
		
		@Override
		public void onError(int category, int extra, String errorInfor) {
		    // Recorded so release sends the error end code.
		    isErrorStatus = true;
			callback.onError(category, extra, errorInfor);
		}
		
		// Called at the end of any ad or of the program, and picks the next step by state. With
		// pre-roll items left, it reports the finished one and shows the next. With the program
		// started and middle items left, it reports and shows the next middle item. Otherwise,
		// before the program starts the last pre-roll is reported and the program starts; after it
		// started, a running ad is torn down and the program resumed, and with no ad running the
		// program itself has finished.
		@Override
		public void onCompletion() {
			//1 片前广告播放完成
			//2 片中广告播放完成
			//3 影片播放完成
		    if(beforeInfos!=null && beforeInfos.size()>0 && beforeADIndex < beforeInfos.size()){
		        // Reports go out before the next item is shown, because showing it overwrites mid,
		        // aid, mtid and beforeDuration.
		        String logMsg = "reportBeforeADLog-----------------report ad：(PELBEVEX before ad)>mid："+mid+"   aid:"+aid+"    mtid:"+mtid+"  mSeriesID:"+mSeriesID+"   mProgramID:"+mProgramID;
			if (mThreadHandler!=null) {
			Log.d(TAG,logMsg);
			Map<String, Integer> map = new HashMap<String,Integer>();
			map.put("lmid", mid);//点位id
			map.put("laid", aid);//活动id
			map.put("lmtid", mtid);//物料类型id
			map.put("lbeforeDuration", beforeDuration);
			Message.obtain(mThreadHandler, THREAD_HANDLER_FLAG_REPORT_AD_LOG, map).sendToTarget();
		        // Both reports are sent only while the control thread's handler exists.
		        AdLogUploader.getInstance().reportAdEnd(mSeriesID, mProgramID, beforeDuration*1000 ,mid, aid, mtid, localCached);//广告播放结束
			}
		        showBeforeADPlayer(beforeInfos);
		    }else if (isStartVideo && middleInfos !=null && middleInfos.size()>0 && middleADIndex < middleInfos.size()) {
	        String logMsg = "reportMiddleADLog-----------------report ad：(PELBEVEX middle ad)>mid："+mid+"   aid:"+aid+"    mtid:"+mtid+"  mSeriesID:"+mSeriesID+"   mProgramID:"+mProgramID;
		if (mThreadHandler!=null) {
		Log.d(TAG,logMsg);
		Map<String, Integer> map = new HashMap<String,Integer>();
		map.put("lmid", mid);//点位id
		map.put("laid", aid);//活动id
		map.put("lmtid", mtid);//物料类型id
		map.put("lbeforeDuration", middleDuration);
		Message.obtain(mThreadHandler, THREAD_HANDLER_FLAG_REPORT_AD_LOG, map).sendToTarget();
	        AdLogUploader.getInstance().reportAdEnd(mSeriesID, mProgramID, middleDuration*1000 ,mid, aid, mtid, localCached);//广告播放结束
		}
		showMiddleADPlayer(middleInfos);
			}else{
			    if(!isStartVideo){
			        String logMsg = "reportBeforADLog-----------------report ad：(PELBEVEX before ad)>mid："+mid+"   aid:"+aid+"    mtid:"+mtid+"  mSeriesID:"+mSeriesID+"   mProgramID:"+mProgramID;
					if (mThreadHandler!=null) {
						Log.d(TAG,logMsg);
						Map<String, Integer> map = new HashMap<String,Integer>();
						map.put("lmid", mid);//点位id
						map.put("laid", aid);//活动id
						map.put("lmtid", mtid);//物料类型id
						map.put("lbeforeDuration", beforeDuration);
						Message.obtain(mThreadHandler, THREAD_HANDLER_FLAG_REPORT_AD_LOG, map).sendToTarget();
						AdLogUploader.getInstance().reportAdEnd(mSeriesID, mProgramID, beforeDuration*1000 ,mid, aid, mtid, localCached);//广告播放结束
						}
			        showVideoPlayer();
			    }else{
			        if(isADPlaying){
                        removePicAD();//移除广告图片
                        removeADTextView();//移除广告计时
                        isADPlaying = false;
                        //播放影片
                        startVideo();
                        // The ad player is released after the program resumes; the ad surface
                        // removal is queued to the main handler, and the program surface goes back
                        // to full size from the 0x0 the ad surface set.
                        if(mADVideoPlayer!=null){
                            mADVideoPlayer.release();//广告播放器准备移除
                        }
                        if(mMainHandler != null){
                            mMainHandler.sendEmptyMessage(MAIN_HANDLER_REMOVE_AD_SURFACEVIEW);
                        }
                        mSurfaceView.setLayoutParams(new FrameLayout.LayoutParams(-1, -1));
			        }else{
			            // Marks a normal end so release sends end code 0.
			            isCompletionStatus = true;
			        	callback.onCompletion();
			        }
			    }

			}
		}

		// 提示开始缓冲
		@Override
		public void onBufferStart(String msg) {
		    Log.d(TAG,"mPelbeVexPlayInterface-------------------onBufferStart>");
			callback.onBufferStart(msg);
			// Only the 701 buffering code during program playback is logged as a buffer start; the
			// caller hears about every kind.
			if(msg.equals(iPelbeVexPlayInterface.ON_BUFFER_START_TYPE_701_STATUS) && isPlaying() && !isADPlaying){
			    long currentPosition = 0;
			    if(mVideoPlayer!=null){
			        currentPosition = mVideoPlayer.getCurrentPosition();
			    }
			    VodLogUploader.getInstance().logBufferStart(mSeriesID, mProgramID, mPrice, mResolution, mDuration, currentPosition);
			}
		}
		
		@Override
		public void onBufferEnd(String msg) {
		    Log.d(TAG,"mPelbeVexPlayInterface-------------------onBufferEnd>");
			// A finished seek clears any pause ad and closes the seek log opened by seekTo.
			if (msg.equals("onSeekComplete")) {
				removePauseImageView();
				VodLogUploader.getInstance().logSeekEnd(mSeriesID, mProgramID, mPrice, mResolution, mDuration, mSeekToPosition);
			}
			
			if(msg.equals(iPelbeVexPlayInterface.ON_BUFFER_END_TYPE_702_STATUS) && isPlaying() && !isADPlaying){
			    long currentPosition = 0;
			    if(mVideoPlayer!=null){
			        currentPosition = mVideoPlayer.getCurrentPosition();
			    }
			    VodLogUploader.getInstance().logBufferEnd(mSeriesID, mProgramID, mPrice, mResolution, mDuration, currentPosition);
			}
			callback.onBufferEnd(msg);
		}
		
		@Override
		public void onTimeout() {
		    Log.d(TAG,"onTimeout--------VideoMonitor-----------start!isADPlaying:"+isADPlaying);
			if (mMainHandler != null) {
			    // The monitor's timeout is handled on the main handler, where isADPlaying decides
			    // between skipping ads and telling the caller.
			    mMainHandler.sendEmptyMessage(MAIN_HANDLER_FLAG_AD_VIDEO_TIMEOUT);
			}
		}
	};
    /*-------------------------------主线程 end--------------------------------------*/
    /**
     * surface 监听回调
     */
    {
        // Program surface callbacks; the creation of this surface is what starts the INIT step on
        // the control thread.
        mSurfaceHolderCallback = new SurfaceHolder.Callback() {
            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width,
                    int height) {
            	Log.i(TAG,"surfaceChanged---------------->start! format:"+format+"  width:"+width+"   height:"+height);
                // On a size change the surface is reattached to the program's media player when
                // one exists, and the float and flip ads are laid out again for the frame's new
                // size.
                if(mVideoPlayer!=null && mVideoPlayer.worker!=null && mVideoPlayer.worker.mediaPlayer!=null){
                    if (holder.getSurface().isValid() && mVideoPlayer != null) {
                        mVideoPlayer.worker.mediaPlayer.setDisplay(holder);
                    }
                }
                if(mMainHandler!=null){
                    mMainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            refreshFloatADPosition(mFrameLayout.getWidth(),mFrameLayout.getHeight());
                        }
                    });
                }

                if(mFlipADUtil!=null){
                    mFlipADUtil.refreshPosition(mFrameLayout.getWidth(),mFrameLayout.getHeight());
                }
            }
            
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
            	Log.i(TAG,"mSurfaceHolderCallback---------------> surfaceCreated start!");
            	if (mThreadHandler != null) {
            		Log.i(TAG,"mSurfaceHolderCallback---------------> surfaceCreated mThreadHandler send THREAD_HANDLER_FLAG_INIT!");
            		// INIT runs only once the program has a surface to draw on.
            		Message.obtain(mThreadHandler, THREAD_HANDLER_FLAG_INIT).sendToTarget();
            	}else{
            		Log.i(TAG,"mSurfaceHolderCallback---------------> surfaceCreated mThreadHandler is null!!");
            	}
            }
            
            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
            	Log.i(TAG,"surfaceDestroyed---------------->start!");
            }
        };
        
        // Ad surface callbacks; an ad player exists only from this surface's creation onward.
        mADSurfaceHolderCallback = new SurfaceHolder.Callback() {
            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width,
                    int height) {
            	Log.i(TAG,"mADSurfaceHolderCallback---surfaceChanged---------------->start! format:"+format+"  width:"+width+"   height:"+height);
            	
                if(mADVideoPlayer!=null && mADVideoPlayer.worker!=null && mADVideoPlayer.worker.mediaPlayer!=null){
                    if (holder.getSurface().isValid() && mADVideoPlayer != null) {
                        mADVideoPlayer.worker.mediaPlayer.setDisplay(holder);
                    }
                }
            }
            
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
            	Log.i(TAG,"mADSurfaceHolderCallback---------------> surfaceCreated start!");
            	// mADUrl was stored by playADUrl before this surface was added, so the player
            	// opens the current ad.
            	mADVideoPlayer = new VideoPlayer(mContext, mADUrl, mPelbeVexPlayInterface, mADSurfaceHolder, iPelbeVexPlayInterface.VIDEO_DATA_SERVICE_TYPE_PELBEVEX, false);
			    if(mTimerClass!=null){
	                mTimerClass.startMonitor();
	            }
				// The program surface is shrunk to 0x0 so the ad surface shows; showVideoPlayer
				// and the end of a middle ad restore it.
				mSurfaceView.setLayoutParams(new FrameLayout.LayoutParams(0, 0));
			    // Starts the countdown for the position chosen in showBeforeADPlayer or
			    // showMiddleADPlayer; for a video ad the first tick reads the new player's
			    // position.
			    addADTextView(mADPosition);
            }
            
            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
            	Log.i(TAG,"mADSurfaceHolderCallback---surfaceDestroyed---------------->start!");
            }
        };        
    }


}
