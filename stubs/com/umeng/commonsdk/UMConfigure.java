// Plain analytics stand-in for Umeng's UMConfigure: the served SDK's classes fail bytecode
// verification under Robolectric, so this one only logs the start.
package com.umeng.commonsdk;

import android.content.Context;
import android.util.Log;

public final class UMConfigure {
    public static final int DEVICE_TYPE_PHONE = 1;

    private UMConfigure() {
    }

    public static void init(Context context, String appKey, String channel, int deviceType, String pushSecret) {
        Log.i("UMConfigure", "analytics started for " + appKey + " on channel " + channel);
    }
}
