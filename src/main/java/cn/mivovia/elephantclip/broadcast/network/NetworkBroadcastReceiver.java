/*
 * Receives connectivity broadcasts and ignores any other action. After each change it asks
 * NetworkUtil whether a network is connected and calls onNetworkConnected or onNetworkDisconnected
 * on the listener given at construction.
 */
package cn.mivovia.elephantclip.broadcast.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import app.core.network.NetworkListener;
import app.util.Logger;
import app.util.NetworkUtil;

/**
 * @ClassName NetworkBroadcastReceiver
 * @Description 网络状态变化广播, registered for ConnectivityManager.CONNECTIVITY_ACTION
 *
 * Tells its listener whether a network is connected after each change.
 */
public class NetworkBroadcastReceiver extends BroadcastReceiver {

    public static final String TAG = "NetworkBroadcastReceiver";

    public final NetworkListener listener;

    public NetworkBroadcastReceiver(NetworkListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || !ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
            return;
        }
        if (listener == null) {
            return;
        }
        // The state is checked afresh at every broadcast and not compared with the last one, so
        // the listener can hear the same state twice in a row.
        if (NetworkUtil.isNetworkConnected(context)) {
            Logger.info(TAG, "network connected");
            listener.onNetworkConnected();
        } else {
            Logger.info(TAG, "network disconnected");
            listener.onNetworkDisconnected();
        }
    }
}
