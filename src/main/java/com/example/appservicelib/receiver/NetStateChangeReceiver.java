/*
 * Logs changes in network connectivity. registerReceiver subscribes the one shared receiver to
 * connectivity broadcasts, and onReceive logs the active network's type name. Because one instance
 * is shared, registering it twice, or unregistering it when it is not registered, goes to the same
 * object.
 */
package com.example.appservicelib.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

/**
 * Logs each change of the network state. One receiver serves the whole app.
 */
public class NetStateChangeReceiver extends BroadcastReceiver {

    private static final String TAG = "NetStateChangeReceiver";
    private static final NetStateChangeReceiver receiver = new NetStateChangeReceiver();

    public static void registerReceiver(Context context) {
        context.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public static void unRegisterReceiver(Context context) {
        context.unregisterReceiver(receiver);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // Both a null network info (no active network) and a network that is not connected are
        // logged as "disconnected".
        Log.d(TAG, "network state: " + (info != null && info.isConnected() ? info.getTypeName() : "disconnected"));
    }
}
