/*
 * Single entry point for callers. Init stores the context and callback, registers a receiver for
 * the download broadcast and prepares an intent for DownLoadService. download() passes requests to
 * DownloadHelper with the stored context. The receiver turns each broadcast into JSON for the
 * callback, and onDestroy unregisters it. Init must run before download and onDestroy, since both
 * rely on mContext.
 */
package com.alvovel.hxfiledownload;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class DownloadInit {
    public static String BROADCAST_DOWNLOAD_ACTION = "BROADCAST_DOWNLOAD_ACTION";
    public static String ACTION_KEY_URL = "ACTION_KEY_URL";
    public static String ACTION_KEY_ID = "ACTION_KEY_ID";
    public static String ACTION_KEY_NAME = "ACTION_KEY_NAME";
    public static String ACTION_KEY_PROGRESS = "ACTION_KEY_PROGRESS";
    public static String ACTION_KEY_STATE = "ACTION_KEY_STATE";
    public static String ACTION_KEY_SAVEFOLDER = "ACTION_KEY_SAVEFOLDER";
    public static String ACTION_KEY_TOTALSIZE = "ACTION_KEY_TOTALSIZE";
    static DownloadInit mDownloadInit = null;
    IDownloadCallback mDownloadCallback;
    Context mContext;
    static public DownloadInit GetInstance() {
        if (mDownloadInit == null) {
            mDownloadInit = new DownloadInit();
        }
        return mDownloadInit;
    }

    public void Init(Context context, IDownloadCallback downloadCallback) {
        mContext = context;
        mDownloadCallback = downloadCallback;
        intent = new Intent(context, DownLoadService.class);
        IntentFilter filter = new IntentFilter();
        filter.addAction(BROADCAST_DOWNLOAD_ACTION);
        // From API 33, a receiver for broadcasts that don't come from the system must say whether
        // it is exported; not exported limits it to this app's broadcasts, which the senders
        // address by package.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            mContext.registerReceiver(mReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            mContext.registerReceiver(mReceiver, filter);
        }
    }

    public void onDestroy() {
        if (mContext != null) {
            // unregisterReceiver throws IllegalArgumentException if the receiver is not
            // registered, for example on a second onDestroy.
            mContext.unregisterReceiver(mReceiver);
        } else {
            Log.e("DownloadInit", "mContext is null !");
        }

    }

    BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(BROADCAST_DOWNLOAD_ACTION)) {
                String url = intent.getStringExtra(ACTION_KEY_URL);
                String id = intent.getStringExtra(ACTION_KEY_ID);
                String name = intent.getStringExtra(ACTION_KEY_NAME);
                int state = intent.getIntExtra(ACTION_KEY_STATE, 0);
                int progress = intent.getIntExtra(ACTION_KEY_PROGRESS, 0);
                // A missing extra gives 0 for progress and state, and progress is clamped to the
                // range 0 to 100.
                if (progress > 100) {
                    progress = 100;
                } else if (progress < 0) {
                    progress = 0;
                }
                String json = makeJson(id, name, state, progress, url);
                if (null != mDownloadCallback) {
                    mDownloadCallback.callBackItem(json);
                }
            }
        }
    };

    public void download(String file_id, String name, String path, String download_path) {
        DownloadHelper.GetInstance().download(this.mContext,file_id, name, path,download_path);
    }

    private Intent intent = null;

    /**
     * Stops only DownLoadService, which pauses its newest DownLoadUtil; downloads started through
     * download() run in DownloadHelper and keep going.
     */
    public void stopDownload() {
        if (intent != null) {
            mContext.stopService(intent);
        }

    }


    /**
     * Builds type and data but returns only the data object, with keys upatastate, progress, id,
     * name and url. A null id, name or url is left out, because org.json's put removes a key for a
     * null value. Returns null on a JSONException.
     */
    public String makeJson(String rigisterId, String name, int state, int progress, String url) {
        try {
            JSONObject json = new JSONObject();
            json.put("type", "10001");
            JSONObject jsonChile = new JSONObject();
            json.put("data", jsonChile);
            jsonChile.put("upatastate", state);
            jsonChile.put("progress", progress);
            jsonChile.put("id", rigisterId);
            jsonChile.put("name", name);
            jsonChile.put("url", url);
            return jsonChile.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }
}
