/*
 * Hosts a PelbevexPlayer inside the inflated newtv_player layout and drives its overlay of title,
 * clock, times, seek bar, replay panel and Loading indicator. StartPlayer builds the player
 * through InitPlayer, whose listener relays each SDK event to the single NewTVPlayerCallback, and
 * StopPlayer stops, releases and drops it so a later StartPlayer can build a new one. Control and
 * overlay methods post their work to the UI thread, while the Get and Is queries read the player
 * on the calling thread. The callback field is read at event time, so InitCallback and
 * FinishCallback can swap or detach the listener at any point.
 */
package com.prisaren.familybox.childrentv.wlds.player;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prisaren.familybox.newtv.R;

import io.techery.progresshint.ProgressHintDelegate;
import io.techery.progresshint.addition.widget.SeekBar;

import tv.pelbevex.been.PelbevexPlayerInfo;
import tv.pelbevex.icntvplayersdk.PelbevexPlayer;
import tv.pelbevex.icntvplayersdk.iPelbeVexPlayInterface;

/**
 * Wraps PelbevexPlayer together with its overlay controls. The context must be an Activity, because
 * most public methods cast it and post their work with runOnUiThread. Those methods may therefore
 * be called from any thread.
 */
public class NewTVPlayer extends RelativeLayout 
{
    public final String TAG = "NewTVPlayer";

    /**
     * Kept for inflation, for the SDK constructor and for the Activity cast in every posted
     * method.
     */
    private Context context;

    /**
     * Null means events are dropped; every relay checks it at the moment the event arrives.
     */
    private NewTVPlayerCallback callback = null;
    /**
     * Null until a StartPlayer runnable has run, and null again after StopPlayer; each use checks
     * it first.
     */
    private PelbevexPlayer player;
    /**
     * The onBufferEnd type that is reported as OnSeekComplete instead of OnBufferEnded.
     */
    private final String SeekCompleteInfo = "onSeekComplete";

    private TextView currentTime;//播放时间
    private TextView totalTime;//视频总时间
    private TextView clockView;//时钟
    private TextView title;//标题
    private View v_replay;
    private Loading loading;
    private View playerUI;
    private FrameLayout playerView;
    private SeekBar seekbar;
    private RelativeLayout rl;
    private RelativeLayout rlreplay;
    private RelativeLayout rltitle;
    
    public NewTVPlayer(Context context) {
        super(context);
        this.context = context;
        InitView();
        InitListener();
    }

    public NewTVPlayer(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        InitView();
        InitListener();
    }

    public NewTVPlayer(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        InitView();
        InitListener();
    }

    public void InitView(){
        // attachToRoot is true, so the layout's views become children of this RelativeLayout and
        // the lookups below search them; the newtv_loading id must name a Loading view or the cast
        // fails.
        LayoutInflater.from(context).inflate(R.layout.newtv_player, this, true);
         playerView = (FrameLayout) findViewById(R.id.newtv_player_view);
        seekbar = (SeekBar) findViewById(R.id.newtv_seekbar);
        rlreplay = (RelativeLayout) findViewById(R.id.newtv_rlreplay);
        rl = (RelativeLayout) findViewById(R.id.newtv_rl);
        rltitle = (RelativeLayout) findViewById(R.id.newtv_rltitle);
        v_replay = findViewById(R.id.newtv_pause_replay);
        currentTime = (TextView) findViewById(R.id.newtv_currentTime);
        totalTime = (TextView) findViewById(R.id.newtv_totleTime);
        clockView = (TextView) findViewById(R.id.newtv_clock);
        title = (TextView) findViewById(R.id.newtv_title);
        loading = (Loading) findViewById(R.id.newtv_loading);
        playerUI = findViewById(R.id.newtv_player_ui);
    }
    private void InitListener(){
        // The click reads callback when it happens, so a callback set after construction still
        // receives OnPauseReplay.
        v_replay.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.OnPauseReplay();
                }
            }
        });
    }
    private void InitPlayer(String appKey, String appSecret, String key, String channalID, String programID, String programListID, String source, long duration, String resolution, String uuid, String columnId, String extend){
        
        // A second StartPlayer while a player exists keeps the old player and ignores the new
        // arguments; StopPlayer must run first to switch programme.
        if (player != null) {
            return;
        }

        // Every argument is copied into the info object as given; nothing is validated here.
        PelbevexPlayerInfo info = new PelbevexPlayerInfo();
        info.setAppKey(appKey);
        info.setAppSecret(appSecret);
        info.setKey(key);
        info.setChannalId(channalID);
        info.setProgramID(programID);
        info.setProgramListID(programListID);
        info.setSource(source);
        info.setDuration(duration);
        info.setResolution(resolution);
        info.setUuid(uuid);
        info.setColumnId(columnId);
        info.setExtend(extend);

        // The SDK renders into playerView; each listener method logs the event and forwards it,
        // turning null strings into "" so the callback's string parameters are never null.
        player = new PelbevexPlayer(context, playerView, info, new iPelbeVexPlayInterface() {

            @Override
            public void onPrepared() {
                Log.d(TAG, "onPrepared - ");

                if (callback != null) {
                    callback.OnPrepared();
                }

            }

            @Override
            public void onError(int what, int extra, String statusCode) {
                Log.d(TAG, "onError - " + what + ", " + extra + ", " + statusCode);

                if (callback != null) {
                    if (statusCode == null) {
                        callback.OnError(what, extra, "");
                    }
                    else {
                        callback.OnError(what, extra, statusCode);
                    }
                    
                }
            }

            @Override
            public void onCompletion() {
                Log.d(TAG, "onCompletion - ");

                if (callback != null) {
                    callback.OnComplete();
                }

            }

            @Override
            public void onBufferStart(String type) {
                Log.d(TAG, "onBufferStart - " + type);

                if (callback != null) {
                    if (type == null) {
                        callback.OnBufferStarted("");
                    }
                    else {
                        callback.OnBufferStarted(type);
                    }
                    
                }
            }

            @Override
            public void onBufferEnd(String type) {
                Log.d(TAG, "onBufferEnd - " + type);

                if (callback != null) {
                    // equals is called on the constant, so a null type is handled by the next
                    // branch; a seek completion raises only OnSeekComplete, never OnBufferEnded as
                    // well.
                    if (SeekCompleteInfo.equals(type)){
                        callback.OnSeekComplete();
                    }
                    else if (type == null) {
                        callback.OnBufferEnded("");
                    }
                    else {
                        callback.OnBufferEnded(type);
                    }
                }
            }

            @Override
            public void onTimeout() {
                Log.d(TAG, "onTimeout - ");

                if (callback != null) {
                    callback.OnTimeout();
                }
            }

        });
    }

    public void InitCallback(NewTVPlayerCallback call) {
        this.callback = call;
    }

    public void FinishCallback(){
        this.callback = null;
    }

    /**
     * Returns 0 when no player exists. Units are whatever PelbevexPlayer reports.
     */
    public int GetVideoDuration(){
        if (player != null) {
            return player.getDuration();
        }
        else {
            return 0;
        }
    }

    /**
     * Like GetVideoDuration, returns 0 without a player and is not posted to the UI thread.
     */
    public int GetCurrentTime(){
        if (player != null) {
            return player.getCurrentPosition();
        }
        else {
            return 0;
        }
    }

    public void StartVideo(){

        Log.d(TAG, "StartVideo - ");

        ((Activity)context).runOnUiThread(new Runnable() {
            @Override
            public void run() {

                Log.d(TAG, "Runnable: StartVideo");

                if (player != null) {
                    if (!player.isPlaying()) {
                        player.startVideo();
                    }
                }

            }
        });
        
    }

    public void PauseVideo(){

        Log.d(TAG, "PauseVideo - ");

        ((Activity)context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "Runnable: PauseVideo");
                if (player != null) {
                    if (player.isPlaying()) {
                        player.pauseVideo();
                    }
                }

            }
        });
    }

    /**
     * pos is passed unchanged to seekTo; OnSeekComplete is raised from onBufferEnd, not from this
     * method.
     */
    public void Seek(final int pos){

        Log.d(TAG, "Seek - " + pos);

        ((Activity)context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "Runnable: Seek - " + pos);
                if (player != null) {
                    player.seekTo(pos);
                }
            }
        });
    }

    public void StartPlayer(final String appKey, final String appSecret, final String key, final String channalID, final String programID, final String programListID, final String source, final long duration, final String resolution, final String uuid, final String columnId, final String extend){

        Log.d(TAG, "StartPlayer - " + programID);

        ((Activity)context).runOnUiThread(new Runnable() {
            @Override
            public void run() {

                Log.d(TAG, "Runnable: StartPlayer - " + programID);

                // OnStart fires after InitPlayer even when InitPlayer returned early because a
                // player already existed.
                InitPlayer(appKey, appSecret, key, channalID, programID, programListID, source, duration, resolution, uuid, columnId, extend);

                if (callback != null) {
                    callback.OnStart();
                }
            }
        });
    }

    public void StopPlayer(){

        Log.d(TAG, "StopPlayer - ");

        ((Activity)context).runOnUiThread(new Runnable() {
            @Override
            public void run() {

                Log.d(TAG, "Runnable: StopPlayer - ");

                // Without a player nothing happens and OnStop is not raised.
                if (player == null) {
                    return;
                }

                // Stopping, releasing and then clearing the field lets a later StartPlayer pass
                // InitPlayer's guard and build a new player.
                player.stopVideo();
                player.release();
                player = null;

                if (callback != null) {
                    callback.OnStop();
                }
            }
        });
        
    }

    /**
     * Returns false without a player and reads the player on the calling thread; IsADPlaying below
     * works the same way.
     */
    public boolean IsPlaying(){

        if (player == null) {
            return false;
        }

        return player.isPlaying();
    }

    public boolean IsADPlaying(){

        if (player == null) {
            return false;
        }

        return player.isADPlaying();
    }
    /**
     * s is displayed exactly as given; no time formatting happens in this class, and the other
     * text setters below follow the same pattern.
     */
    public void InitLeftTime(final String s){
        ((Activity)context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                currentTime.setText(s);
            }
        });
       
    }
    public void InitRigthTotleTime(final String s){
        ((Activity)context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                totalTime.setText(s);
            }
        });
        
    }
    public void InitLeftTitle(final String s){
        ((Activity)context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                title.setText(s);
            }
        });
        
    }
    public void InitRigthClockTime(final String s){
        ((Activity)context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                clockView.setText(s);
            }
        });
        
    }
    /**
     * INVISIBLE rather than GONE, so the title bar keeps its layout space while hidden.
     */
    public void InitTopView(boolean visibility){
        if(visibility){
            ((Activity)context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    rltitle.setVisibility(VISIBLE);
                }
            });
            
        }else{
            ((Activity)context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    rltitle.setVisibility(INVISIBLE);
                }
            });
            
        }
        
    }
    /**
     * Same show and hide pattern as InitTopView, applied to rl.
     */
    public void InitSeekBarView(boolean visibility){
        if(visibility){
            ((Activity)context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    rl.setVisibility(VISIBLE);
                }
            });
            
        }else{
            ((Activity)context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    rl.setVisibility(INVISIBLE);
                }
            });
        }
    }
    /**
     * position is passed to setProgress unscaled; no conversion from player time happens here.
     */
    public void InitProgressBar(final int position){
        ((Activity)context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                 seekbar.setProgress(position);
            }
        });
        
    }
    /**
     * Inverted relative to the other Init*View methods: true hides rlreplay and false shows it.
     */
    public void InitReplayView(boolean visibility){
        if(visibility){
            ((Activity)context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    rlreplay.setVisibility(INVISIBLE);
                }
            });
            
        }else{
            ((Activity)context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    rlreplay.setVisibility(VISIBLE);
                }
            });
            
        }
    }
    /**
     * Visibility and the Loading animation change together in one UI-thread runnable, which also
     * suits Loading.stop(); repeated true calls do not start a second timer because Loading guards
     * start().
     */
    public void InitBufferView(boolean visibility){
        if(visibility){
            ((Activity)context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    loading.setVisibility(VISIBLE);
                    loading.start();
                }
            });
           
        }else{
            ((Activity)context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    loading.setVisibility(INVISIBLE);
                    loading.stop();
                }
            });
            
        }
    }
    /**
     * speed becomes the time text of the seek bar's hint popup.
     */
    public void InitSpeedTime(final String speed) {
        ((Activity)context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                seekbar.getHintDelegate().setPopTime(speed);
            }
        });

    }
    public void InitBarView(boolean visibility){
        // The delegate is fetched on the calling thread; only the popup calls are posted.
        ProgressHintDelegate hintDelegate = seekbar.getHintDelegate();
        if(visibility){
            ((Activity)context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    hintDelegate.showPopup();
                    // Always-shown keeps the popup open once shown; the hide branch clears that
                    // flag before calling hidePopup.
                    hintDelegate.setPopupAlwaysShown(true);
                }
            });
           
        }else{
            ((Activity)context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    hintDelegate.setPopupAlwaysShown(false);
                    hintDelegate.hidePopup();
                }
            });
            
            
        }
    }

}
