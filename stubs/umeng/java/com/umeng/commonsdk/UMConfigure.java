/*
 * Stand-in for the Umeng analytics SDK's UMConfigure (com.umeng.commonsdk), an analytics service.
 * Written for this project: a no-op, so nothing is reported anywhere.
 */
package com.umeng.commonsdk;

import android.content.Context;

public class UMConfigure {

    public static void init(Context context, String appKey, String channel, int deviceType, String pushSecret) {
    }
}
