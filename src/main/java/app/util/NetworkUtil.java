/*
 * Reports whether any network the system lists is in the CONNECTED state. It returns false for a
 * null context, a missing ConnectivityManager or an empty list.
 */
package app.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.HashMap;

/**
 * 网络状态检测，需要 android.permission.ACCESS_NETWORK_STATE 权限
 */
@SuppressLint("MissingPermission")
public class NetworkUtil {

    static {
        new HashMap<>();
    }

    public static boolean isNetworkConnected(Context context) {
        if (context != null) {
            // The system service is looked up on the application context, whatever context is
            // passed in.
            ConnectivityManager mConnectivityManager = (ConnectivityManager) context.getApplicationContext()
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            if (mConnectivityManager != null) {
                NetworkInfo[] mNetworkInfo = mConnectivityManager.getAllNetworkInfo();
                if (mNetworkInfo != null && mNetworkInfo.length > 0) {
                    for (NetworkInfo info : mNetworkInfo) {
                        if (info != null) {
                            // The first CONNECTED entry ends the scan; null entries are skipped.
                            if (info.getState() == NetworkInfo.State.CONNECTED) {
                                return true;
                            }
                        }
                    }
                }
            }
        }
        return false;
    }

}
