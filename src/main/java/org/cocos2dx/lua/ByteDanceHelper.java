/*
 * Connects the game to the ByteDance AppLog analytics and conversion SDKs and reports registration
 * and purchase events. RegisterByteDance takes the channel from HumeSDK, falling back to
 * Constants.AppChannel when that channel is empty. It then builds an InitConfig, initialises
 * BDConvert followed by AppLog, and sets Constants.isInit to 1. The event methods send fixed-shape
 * GameReportHelper events. aliPay splits a comma-separated order record, reports a purchase only
 * for one matching channel, and forwards the record as JSON to a callback URL with a blocking GET.
 */
package org.cocos2dx.lua;

import android.app.Activity;

import com.bytedance.ads.convert.BDConvert;
import com.bytedance.applog.AppLog;
import com.bytedance.applog.IOaidObserver;
import com.bytedance.applog.InitConfig;
import com.bytedance.applog.game.GameReportHelper;
import com.bytedance.hume.readapk.HumeSDK;
import com.zhjh.sxxh.wxapi.Constants;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class ByteDanceHelper {

    public static void RegisterByteDance(Activity appActivity){
        String channel = HumeSDK.getChannel(appActivity);
        String version = HumeSDK.getVersion();
        // The app id is assigned here, overwriting whatever Constants held before it is read on
        // the next line.
        Constants.DY_APP_ID = "YOUR_DY_APP_ID";
        String appID = Constants.DY_APP_ID;
        String appChannel = "";
        if ("".equals(channel)) {
            appChannel = Constants.AppChannel;
        }
        else {
            appChannel = channel;
        }

        final InitConfig config = new InitConfig(appID, appChannel);
        config.setUriConfig(0);
        config.setEnablePlay(true);
        config.setAbEnable(true);
        config.setLogEnable(true);
        config.setImeiEnable(false);
        config.setAutoTrackEnabled(true);
        //加密压缩日志
        AppLog.setEncryptAndCompress(true);
        // BDConvert is given the AppLog instance before AppLog.init runs with the config.
        BDConvert.getInstance().init(appActivity, AppLog.getInstance());
        config.setAutoStart(true);
        AppLog.init(appActivity, config, appActivity);
        Constants.isInit = 1;
    }

    public static void setOaidObserver(IOaidObserver observer) {
        AppLog.setOaidObserver(observer);
    }

    /**
     * Every call reports a successful registration with the method "douyin".
     */
    public static void  onRegister(int nUserID) {
        boolean isSuccessful = true;
        String registrationMethod = "douyin";
        GameReportHelper.onEventRegister(registrationMethod, isSuccessful);
    }

    public static void  onPay(int currencyAmount) {
        // Reports one purchase in "¥" of the given amount, marked successful, with the item fields
        // left blank.
        GameReportHelper.onEventPurchase("", "", "", 1, "", "¥", true, currencyAmount);
    }


    /**
     * The record must be exactly order_len long and hold six comma-separated fields in this order:
     * playerid, price, channel, deviceid, time, serverChannel; any IOException or JSONException
     * propagates to the caller.
     */
    private static void aliPay(String orderInfo,int order_len) throws IOException, JSONException {
        System.out.println("cocos aliPay: " + orderInfo);
        if( orderInfo.length() == order_len) {
            String[] Info = orderInfo.split(",");
            System.out.println("cocos aliPay playerid : " + Info[0]);
            System.out.println("cocos aliPay price : " + Info[1]);
            System.out.println("cocos aliPay channel : " + Info[2]);
            System.out.println("cocos aliPay deviceid : " + Info[3]);
            System.out.println("cocos aliPay time : " + Info[4]);
            System.out.println("cocos aliPay serverChannel : " + Info[5]);

            boolean isSubmit = false;
            // A purchase is reported only when the client channel equals the server channel and
            // both are "100012"; e.g. "7,600,100012,d,t,100012" reports 600 and sets issubmit to
            // 1.
            if ( Info[2].equals( Info[5] ) && Info[2].equals( "100012" )){
                GameReportHelper.onEventPurchase("", "", "", 1, "", "¥", true, Integer.parseInt(Info[1]));
                isSubmit = true;
            }

            JSONObject jsonObj = new JSONObject();
            jsonObj.put("playerid", Info[0]);
            jsonObj.put("price", Info[1]);
            jsonObj.put("channel", Info[2]);
            jsonObj.put("deviceid", Info[3]);
            jsonObj.put("time", Info[4]);
            jsonObj.put("serverchannel", Info[5]);
            int nIsSubmit = 0;
            if(isSubmit){
                nIsSubmit = 1;
            }
            jsonObj.put("issubmit", nIsSubmit);
            jsonObj.put("submitchannel", Info[5]);

            // The whole JSON object is URL-encoded into a single data query parameter.
            String data = "data=" + URLEncoder.encode(jsonObj.toString(), "UTF-8");
            String urlString = "https://api.game-server.example:443/api/Local/SdkCallBack?" + data;
            System.out.println("cocos aliPay url11 : " + urlString);
            // 执行GET请求
            URL url = new URL( urlString );
            // The request blocks the calling thread for up to 5 seconds to connect and up to 5
            // seconds per read.
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("GET");
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(5000);

            // 获取响应结果
            int responseCode = conn.getResponseCode();
            // Only an HTTP 200 response body is read, and it is only printed; other status codes
            // are ignored.
            if (responseCode == HttpURLConnection.HTTP_OK) {
                BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                String inputLine;
                StringBuilder response = new StringBuilder();
                while ((inputLine = in.readLine()) != null) {
                    response.append(inputLine);
                }
                in.close();

                // 处理返回结果
                System.out.println(response);
            }

            conn.disconnect();
        }
    }
}
