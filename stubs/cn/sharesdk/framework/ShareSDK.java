package cn.sharesdk.framework;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for ShareSDK's ShareSDK: the share service's set-up, which here only logs.
 */
public class ShareSDK {

    public static void initSDK(Context context, String appKey) {
        Log.i("ShareSDK", "initSDK " + appKey);
    }
}
