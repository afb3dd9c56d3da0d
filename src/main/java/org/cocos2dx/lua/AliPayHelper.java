/*
 * Bridges Lua-side Alipay payment and login requests to the Alipay SDK. Order text reaches aliPay
 * in pieces that are appended to a shared static buffer; once its length equals the expected
 * total, Handler message 0 runs openAliPay, which clears the buffer and calls PayTask.payV2 on a
 * new thread. Login text goes through aliLogin, and message 1 runs openAliLogin, which turns the
 * JSON into a URL-encoded query, runs AuthTask.authV2 on a worker thread, and passes the parsed
 * ids to the stored Lua function on the GL thread. The constructor must run first, because it sets
 * the static activity and Handler that the static entry points use.
 */
package org.cocos2dx.lua;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.alipay.sdk.app.AuthTask;
import com.alipay.sdk.app.PayTask;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;

public class AliPayHelper {
    /**
     * Set by the constructor and used by both worker threads to build the SDK task objects.
     */
    private static Activity sActivity;
    private static Handler mHandler;
    /**
     * Accumulates order chunks across aliPay calls and is reset only in openAliPay.
     */
    private static String orderInfo = "";
    private static String loginInfo = "";
    /**
     * Lua function handle for the login result; it is released after one callback, so each login
     * needs a fresh handle.
     */
    public static int loginLuaFunc = 0; //登录回调函数

    public AliPayHelper(Activity appActivity) {
        sActivity = appActivity;
        // A Handler built without a Looper binds to the looper of the thread running this
        // constructor, and the SDK launches below are dispatched on that thread.
        mHandler = new Handler() {
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 0: {
                        openAliPay();
                        break;
                    }
                    case 1: {
                        openAliLogin();
                        break;
                    }
                }
            }
        };
    }

    /**
     *支付宝原生支付
     */
    private static void aliPay(String orderInfoIn, int order_len) {
        // Only exact equality triggers the launch, e.g. with order_len 10 the chunks "abcd" then
        // "efghij" give lengths 4 then 10, and message 0 is sent after the second chunk.
        orderInfo += orderInfoIn;
        if( orderInfo.length() == order_len ) {
            mHandler.sendEmptyMessage(0);
        }
    }

    public void openAliPay() {
        // The order is copied before the buffer is reset, so the next order can start accumulating
        // while this payment thread runs.
        final String tempOrderInfo = orderInfo;
        System.out.println("支付宝原生：" + orderInfo);
        orderInfo = "";
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                PayTask alipay = new PayTask(sActivity);
                // payV2 blocks until the Alipay flow returns, which is why it runs on its own
                // thread rather than on the handler's thread.
                Map<String, String> result = alipay.payV2(tempOrderInfo, true);
            }
        };

        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     *支付宝登录
     */
    private static void aliLogin(String loginInfoIn, int alilogin_len, int nLuaFunc) {
        // Unlike aliPay this replaces instead of appending, so the whole login string must arrive
        // in one call for the length check to pass.
        loginInfo = loginInfoIn;
        loginLuaFunc = nLuaFunc;
        if( loginInfo.length() == alilogin_len ) {
            mHandler.sendEmptyMessage(1);
        }
    }

    public void openAliLogin() {
        Log.e("cocos 111",loginInfo);
        // The JSON object is used as a String map, and the key order of the query built from it
        // follows this map's iteration order.
        Map<String, String> map = (Map) JSONObject.parseObject(loginInfo);
        final String authInfo = buildOrderParam(map);
        Log.e("cocos 222",authInfo);
        Runnable authRunnable = new Runnable() {
            @Override
            public void run() {
                // 构造AuthTask 对象
                AuthTask authTask = new AuthTask(sActivity);
                // 调用授权接口，获取授权结果
                Map<String, String> result = authTask.authV2(authInfo, true);

                if (result == null) {
                    return;
                }
                Log.e("cocos 33333",result.toString());
                String memo = null;
                String resultStatus = "";

                // The "result" entry, not "memo", is what gets split into fields below.
                for (String key : result.keySet()) {
                    if (TextUtils.equals(key, "resultStatus")) {
                        resultStatus = result.get(key);
                    } else if (TextUtils.equals(key, "result")) {
                        memo = result.get(key);
                    } else if (TextUtils.equals(key, "memo")) {
                        String memo_tag = result.get(key);
                    }
                }
                // The result is an '&'-separated list; e.g. the item auth_code="abc" becomes
                // "\"abc\"" after getValue and abc after removeBrackets.
                String[] resultArray = memo.split("&");
                String alipay_open_id = null;
                String auth_code = null;
                String result_code = null;
                for (String item : resultArray) {
                    if (item.startsWith("alipay_open_id")) {
                        alipay_open_id = getValue("alipay_open_id=",item);
                        alipay_open_id = removeBrackets(alipay_open_id,true);
                        continue;
                    }
                    if (item.startsWith("auth_code")) {
                        auth_code = getValue("auth_code=",item);
                        auth_code = removeBrackets(auth_code,true);
                        continue;
                    }
                    if (item.startsWith("result_code")) {
                        result_code = getValue("result_code=",item);
                        result_code = removeBrackets(result_code, true);
                    }
                }
                // Keys absent from the result appear as the text "null", e.g. "id1,null,200".
                final String loginResult = alipay_open_id + "," + auth_code + "," + result_code;
                // Lua bridge calls are made on the GL thread, and the function is released right
                // after its single call.
                Cocos2dxHelper.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        Cocos2dxLuaJavaBridge.callLuaFunctionWithString(loginLuaFunc, loginResult);
                        Cocos2dxLuaJavaBridge.releaseLuaFunction(loginLuaFunc);
                    }
                });
            }
        };

        Thread authThread = new Thread(authRunnable);
        authThread.start();
    }

    /**
     * Removes at most one leading and one trailing double quote, and only when the flag is set and
     * the text is non-empty; e.g. "\"abc\"" becomes abc, and a lone "\"" becomes an empty string.
     */
    private String removeBrackets(String content, boolean removeBraces) {
        String text = content;
        if (removeBraces && !TextUtils.isEmpty(text)) {
            if (text.startsWith("\"")) {
                text = text.replaceFirst("\"", "");
            }
            if (text.endsWith("\"")) {
                text = text.substring(0, text.length() - 1);
            }
        }
        return text;
    }

    /**
     * Expects tail to begin with headKey and returns everything after it, e.g. ("auth_code=",
     * "auth_code=x") gives "x".
     */
    private String getValue(String headKey, String tail) {
        return tail.substring(headKey.length());
    }

    /**
     * construct authInfo 构造授权参数列表
     *
     */
    public String buildOrderParam(Map<String, String> orderArgs) {
        // Every key except the last is followed by '&', and the last is appended outside the loop,
        // so the query has no trailing separator; e.g. {a=1, b=x y} gives "a=1&b=x+y".
        List<String> keys = new ArrayList<String>(orderArgs.keySet());

        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < keys.size() - 1; i++) {
            String key = keys.get(i);
            String value = orderArgs.get(key);
            sb.append(buildKeyValue(key, value, true));
            sb.append("&");
        }

        String tailKey = keys.get(keys.size() - 1);
        String tailValue = orderArgs.get(tailKey);
        sb.append(buildKeyValue(tailKey, tailValue, true));

        return sb.toString();
    }


    /**
     * build key&value pair
     *
     */
    private String buildKeyValue(String key, String value, boolean isEncode) {
        StringBuilder sb = new StringBuilder();
        sb.append(key);
        sb.append("=");
        if (isEncode) {
            try {
                // URLEncoder applies form encoding, so spaces become '+'; UTF-8 is a charset every
                // Java platform must support, so the raw-value fallback is not expected to run.
                sb.append(URLEncoder.encode(value, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                sb.append(value);
            }
        } else {
            sb.append(value);
        }
        return sb.toString();
    }
}
