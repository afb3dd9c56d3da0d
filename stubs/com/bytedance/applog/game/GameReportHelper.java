// Stand-in for the ByteDance analytics SDK's game events (the SDK is not served): each event is logged.
package com.bytedance.applog.game;

import android.util.Log;

public class GameReportHelper {
    public static final String TAG = "GameReportHelper";

    public static void onEventRegister(String method, boolean isSuccess) {
        Log.i(TAG, "register method=" + method + " success=" + isSuccess);
    }

    public static void onEventPurchase(String contentType, String contentName, String contentId, int contentNumber,
                                       String paymentChannel, String currency, boolean isSuccess, int currencyAmount) {
        Log.i(TAG, "purchase amount=" + currencyAmount + " currency=" + currency + " success=" + isSuccess);
    }
}
