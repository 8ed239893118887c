/*
 * Hosts the Unity player and a NewTV player view on one screen, switching between them by sliding
 * the hidden one past the right edge. onCreate sets up the layout, optional log capture and the
 * network receiver, then shows the Unity view. A static reference to the live instance lets the
 * application forward low-memory and trim-memory events to it. restartApplication relaunches the
 * activity through an alarm before ending the process.
 */
package com.prisaren.familybox.childrentv;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.FrameLayout;

import com.example.appservicelib.receiver.NetStateChangeReceiver;
import com.prisaren.familybox.childrentv.wlds.player.NewTVPlayer;
import com.prisaren.happyfamily.logupload.LogTestService;
import com.prisaren.happyfamily.utils.DeviceUtil;
import com.unity3d.player.UnityPlayerActivity;

public class MainActivity extends UnityPlayerActivity {
	
	private final String Tag = "MainActivity";
	
	private FrameLayout unityView;
	private NewTVPlayer newtvPlayer;
	
	/**
	 * Set in onCreate and cleared in onDestroy; the static forwarding methods do nothing while it
	 * is null.
	 */
	private static MainActivity  main;
	/**
	 * Identifiers accepted by ShowView; any other value leaves both views off screen.
	 */
	public final int UNITY_VIEW_ID = 0;
	public final int NEWTV_PLAYER_VIEW_ID = 1;


	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		main = this;
		Log.e(Tag, "MainActivity.main = " + main);
		setContentView(R.layout.activity_main);
		Log.e(Tag, "---MainActivity onCreate---");
		// Log capture starts only when the logcat_save string resource is exactly "true".
		if(isSaveLogcat()){
			LogTestService.startService(this);
		}

		// Paired with the unregister call in onDestroy.
		NetStateChangeReceiver.registerReceiver(this);
		// InitView must run after setContentView so the ids resolve, and before ShowView, which
		// moves both views it assigns.
		InitView();
		ShowView(UNITY_VIEW_ID);
	}

	public boolean isSaveLogcat() {
		String isSaveLog = getApplication().getApplicationContext().getResources().getString(R.string.logcat_save);
		Log.d(Tag, "---is save logcat---"+isSaveLog);
		// Comparing on the literal needs no null check; values such as "TRUE" or " true" count as
		// false.
		return "true".equals(isSaveLog);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		main = null;
		NetStateChangeReceiver.unRegisterReceiver(this);
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		Log.e(Tag, "---onLowMemory---");
	}

	@Override
	public void onTrimMemory(int level) {
		super.onTrimMemory(level);
		Log.e(Tag, "----onTrimMemory----" + level);
	}
	
	/**
	 * Called from the application's onLowMemory; routes the event into the activity's own handler
	 * when an instance is alive.
	 */
	public static void ApplicationOnLowMemory(){
		Log.e("MainActivity", "---ApplicationOnLowMemory---" + main);
		if(main != null){
			main.onLowMemory();
		}
	}
	
	public static void ApplicationOnTrimMemory(int level){
		Log.e("MainActivity", "----ApplicationOnTrimMemory----" + level + ", "+main);
		if(main != null){
			main.onTrimMemory(level);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Log.e(Tag, "---onKeyDown---");
		// Returning false leaves the mute key unhandled here, so the Unity player base class never
		// sees it and the system's default handling applies.
		if (KeyEvent.KEYCODE_VOLUME_MUTE == keyCode) {
			return false;
		}
		
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		Log.e(Tag, "---onKeyUp---");
		if (KeyEvent.KEYCODE_VOLUME_MUTE == keyCode) {
			return false;
		}
		
		return super.onKeyUp(keyCode, event);
	}

	@Override
	public boolean onKeyMultiple(int keyCode, int repeatCount, KeyEvent event) {
		Log.e(Tag, "---onKeyMultiple---");
		if (KeyEvent.KEYCODE_VOLUME_MUTE == keyCode) {
			return false;
		}
		
		return super.onKeyMultiple(keyCode, repeatCount, event);
	}
	
	private void InitView(){
		unityView = (FrameLayout)findViewById(R.id.unity_view);
		// mUnityPlayer is inherited from UnityPlayerActivity; its view is placed inside the
		// unity_view frame.
		unityView.addView(mUnityPlayer.getView());
		
		newtvPlayer = (NewTVPlayer)findViewById(R.id.player_view);
	}
	
	public void ShowView(final int viewID){
		
		// Posting to the UI thread lets callers on other threads switch views.
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				int screenWidth = DeviceUtil.getScreenWidth(getApplicationContext());
				
				// Both views are first pushed right: on a 1920-pixel screen the Unity view goes to
				// 1919 and the player to 1920, then the chosen one returns to 0.
				unityView.setTranslationX(screenWidth - 1);
				newtvPlayer.setTranslationX(screenWidth);
				
				switch(viewID){
				case UNITY_VIEW_ID:
					unityView.setTranslationX(0);
					break;
				case NEWTV_PLAYER_VIEW_ID:
					newtvPlayer.setTranslationX(0);
					break;
				}
			}
		});
	}

    public void restartApplication() {
        final Intent intent = new Intent(getApplicationContext(), MainActivity.class);
        // FLAG_CANCEL_CURRENT drops any earlier pending intent with the same request code, so the
        // alarm carries this new intent.
        final PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 123456, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        final AlarmManager mgr = (AlarmManager) getApplicationContext().getSystemService(Context.ALARM_SERVICE);
        // The alarm fires about 100 ms later on wall-clock time and starts MainActivity in a new
        // process, after System.exit below ends this one.
        mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 100, pendingIntent);
        System.exit(0);
    }
	
	/**
	 * Null until onCreate has run InitView.
	 */
	public NewTVPlayer GetNewtvPlayer(){
		return newtvPlayer;
	}
}
