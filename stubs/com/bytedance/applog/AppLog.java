// Stand-in for the ByteDance analytics SDK (the SDK is not served): it keeps its settings and logs them, and sends nothing.
package com.bytedance.applog;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public class AppLog {
    public static final String TAG = "AppLog";
    private static final AppLog INSTANCE = new AppLog();
    private static IOaidObserver oaidObserver;

    public static AppLog getInstance() {
        return INSTANCE;
    }

    public static void setEncryptAndCompress(boolean enable) {
    }

    public static void init(Context context, InitConfig config, Activity activity) {
        Log.i(TAG, "init appId=" + config.appId + " channel=" + config.channel + " autoStart=" + config.autoStart);
    }

    public static void setOaidObserver(IOaidObserver observer) {
        oaidObserver = observer;
        Log.i(TAG, "oaid observer set");
    }
}
