/*
 * On creation, starts each platform helper in turn, passing this activity to each. It then asks
 * OaidHelper for device ids, with this activity as the listener. Both id callbacks only log the
 * OAID they receive.
 */
package org.cocos2dx.lua;

import android.os.Bundle;
import android.util.Log;

import org.cocos2dx.lib.Cocos2dxActivity;

public class AppActivity extends Cocos2dxActivity implements OaidHelper.AppIdsUpdater {
    public static final String TAG = "AppActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DeviceHelper.init(this);
        new AliPayHelper(this);
        new WXHelper(this);
        new BuglyHelper(this);
        ByteDanceHelper.RegisterByteDance(this);
        new OaidHelper(this, "msaoaidsec").getDeviceIds(this);
    }

    @Override
    public void onIdsValid(String oaid) {
        Log.i(TAG, "onIdsValid: " + oaid);
    }

    @Override
    public void OnIdsAvalid(String oaid) {
        Log.i(TAG, "OnIdsAvalid: " + oaid);
    }
}
