/*
 * Runs the app's Lua-facing jobs inside a Robolectric AppActivity. Setup runs onCreate; each test
 * then calls a helper method by reflection through LuaCalls and checks what reaches the shadow
 * log. Work a helper hands to its own thread is awaited with awaitLog, and work posted to the main
 * looper runs when the test idles it.
 */
package org.cocos2dx.lua;

import static org.cocos2dx.lua.LuaCalls.awaitLog;
import static org.cocos2dx.lua.LuaCalls.call;
import static org.cocos2dx.lua.LuaCalls.logged;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Build;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.zhjh.sxxh.wxapi.Constants;

import java.math.BigInteger;
import java.security.MessageDigest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AppJobsTest {
    private AppActivity activity;

    @Before
    public void start() {
        ShadowLog.stream = System.out;
        // setup() drives onCreate, so every helper is created again before each test.
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
    }

    @Test
    public void startSetsUpEveryHelper() {
        assertEquals("com.zhjh.sxxh", activity.getPackageName());
        assertNotNull(Constants.wx_api);
        assertEquals(1, Constants.isInit);
        assertTrue(logged("AppLog", "init appId=YOUR_DY_APP_ID"));
        assertTrue(ShadowLog.getLogsForTag("CrashReport").size() > 0);
    }

    @Test
    public void aliPayWaitsForTheWholeOrderThenPays() throws Exception {
        // The order arrives in chunks with the full length given each time: "app_id=1&biz=" is 13
        // characters, so after it nothing is posted and the looper stays idle.
        call(AliPayHelper.class, "aliPay", "app_id=1&biz=", 20);
        assertTrue(shadowOf(Looper.getMainLooper()).isIdle());
        // 13 + 7 characters from "order42" reach the declared 20, so the whole order is paid in
        // one payV2 call.
        call(AliPayHelper.class, "aliPay", "order42", 20);
        shadowOf(Looper.getMainLooper()).idle();
        awaitLog("PayTask", "payV2: app_id=1&biz=order42");
    }

    @Test
    public void aliLoginSendsEncodedAuthAndAnswersLua() throws Exception {
        String json = "{\"app_id\":\"2021\",\"scope\":\"auth user\"}";
        // json.length() is the total expected length, so one chunk completes the request; 7 is the
        // Lua function id that the answer goes to.
        call(AliPayHelper.class, "aliLogin", json, json.length(), 7);
        shadowOf(Looper.getMainLooper()).idle();
        // The Alipay auth call answers status 6001 with an empty result here, and Lua receives the
        // three-field string null,null,null.
        awaitLog("Cocos2dxLuaJavaBridge", "lua function 7 <- null,null,null");
        assertTrue(logged("AuthTask", "app_id=2021"));
        // The JSON fields reach the auth string as key=value pairs with form encoding, so the
        // space in "auth user" becomes "+".
        assertTrue(logged("AuthTask", "scope=auth+user"));
    }

    @Test
    public void deviceIdIsMd5OfAndroidIdAndSerial() throws Exception {
        String androidId = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
        // The expected id is the MD5 of ANDROID_ID concatenated with Build.SERIAL; %032x keeps
        // leading zeros so the result is always 32 hex digits.
        byte[] md5 = MessageDigest.getInstance("MD5").digest((androidId + Build.SERIAL).getBytes());
        assertEquals(String.format("%032x", new BigInteger(1, md5)), DeviceHelper.getDeviceID());
    }

    @Test
    public void clipboardIsEmptyThenHoldsTheCopiedText() {
        // An empty clipboard gives "" rather than null.
        assertEquals("", DeviceHelper.getTextToClipboard());
        DeviceHelper.copyTextToClipboard("room 1234");
        assertEquals("room 1234", DeviceHelper.getTextToClipboard());
    }

    @Test
    public void simCheckFollowsTheSimState() {
        TelephonyManager telephony = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setSimState(TelephonyManager.SIM_STATE_READY);
        assertTrue(DeviceHelper.hasSimCard());
        shadowOf(telephony).setSimState(TelephonyManager.SIM_STATE_ABSENT);
        assertFalse(DeviceHelper.hasSimCard());
    }

    @Test
    public void crashReportReachesBugly() {
        // Setup has already written CrashReport entries, so the test counts only growth after
        // crashReport.
        int before = ShadowLog.getLogsForTag("CrashReport").size();
        BuglyHelper.crashReport("lua error", 3);
        assertTrue(ShadowLog.getLogsForTag("CrashReport").size() > before);
    }

    @Test
    public void oaidIdsReachTheApp() {
        // The device-id SDK refuses the certificate here, yet the app is still told its ids, all
        // null.
        assertTrue(logged("OaidHelper", "cert not init or check not pass"));
        assertTrue(logged("AppActivity", "onIdsValid: null,null,null"));
    }
}
