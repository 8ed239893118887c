/*
 * Counts seconds while monitoring is on and, once the count has reached timeout, has the next
 * Timer tick call the callback's onTimeout and stop monitoring. The flag and count are volatile
 * because the Timer thread reads them while callers reset them.
 */
package tv.pelbevex.icntvplayersdk;

import android.util.Log;

import java.util.Timer;
import java.util.TimerTask;

public class VideoMonitor {

	public static VideoMonitor instance;
	private iPelbeVexPlayInterface callback;
	private String tag="TimerClass ";
	private volatile boolean monitoring = false;
	private volatile int tickCount = 0;
	private int timeout = 10;	//10秒超时
	
	private VideoMonitor() {
		// Field initializers run before this body, so monitorTask and timer already exist here
		// even though they are declared below.
		timer.schedule(monitorTask, 1, 1000);
	}
	
	public static VideoMonitor getInstance(){
		if(instance == null){
			instance = new VideoMonitor();
		}
		return instance;
    }
	
	public void setTimeout(int to){
		timeout = to;
	}
	
	public void setCallback(iPelbeVexPlayInterface callback){
		this.callback = callback;
	}
	
	public void startMonitor(){
		Log.i(tag,"startVideoMonitor--------->start!");
		monitoring = true;
		tickCount = 0;
	}

	public void stopMonitor(){
		Log.i(tag,"closeVideoMonitor--------->start!");
		monitoring = false;
		tickCount = 0;
	}
	
	public void stopAfterTimeout(){
		stopMonitor();
	}
	
	TimerTask monitorTask = new TimerTask() {
		
		public void run() {
			if(monitoring == true){
				// With timeout 10, ticks raise the count from 0 to 10 and the eleventh tick fires.
				// With no callback, the count just restarts and monitoring goes on.
				if(tickCount < timeout){
					tickCount++;
				} else {
					tickCount = 0;	//调用时通知
					if (callback != null) {
						Log.i(tag,"runVideoMonitor--------->onTimeout!");
						callback.onTimeout();
						stopAfterTimeout();
					}
				}
			}
		}
	};
	Timer timer= new Timer();
	
	public void release(){
		if (monitorTask != null) {
			monitorTask.cancel();
			monitorTask = null;
		}
		if(timer != null){
			timer.cancel();
			timer = null;
		}
		instance = null;
	}
	
}
