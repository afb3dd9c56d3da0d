/*
 * Drives WeChat login, web-page sharing and payment through the OpenSDK API object kept in
 * Constants.wx_api. The constructor must run first: it creates and registers that API with
 * Constants.APP_ID and installs a receiver that registers again on the WeChat refresh broadcast.
 * The static methods each build a request and hand it to sendReq. wxLogin also stores the Lua
 * callback handle in Constants.wxLoginLuaFunc.
 */
package org.cocos2dx.lua;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.zhjh.sxxh.wxapi.Constants;
import com.zhjh.sxxh.wxapi.Util;

public class WXHelper {
	public WXHelper( Context appActivity ){
	    Constants.wx_api = WXAPIFactory.createWXAPI(appActivity, Constants.APP_ID);
        // 将该app注册到微信
        Constants.wx_api.registerApp(Constants.APP_ID);
        appActivity.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // 将该app注册到微信
                Constants.wx_api.registerApp( Constants.APP_ID );
            }
        }, new IntentFilter("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP"));
    }

    /**
     *微信登陆
     */
    public static String wxLogin(int nPlayerId,int nLuaFunc) {
        final SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "wechat_sdk_demo_test";
        Constants.wx_api.sendReq(req);
        // The callback handle is stored after sendReq, and the returned text is the same whatever
        // the request's outcome.
        Constants.wxLoginLuaFunc = nLuaFunc;
        return "cocos wxLogin success";
    }

    /**
     *微信分享
     */
    public static String wxShareText( String Title ,String Text ,String ImageUrl, String linkUrl,int flag) {
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = linkUrl;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = Title;
        msg.description = Text;
        // ImageUrl is treated as a local file path; when it decodes, a 120x120 thumbnail replaces
        // it and the full bitmap is recycled.
        Bitmap bmp = BitmapFactory.decodeFile(ImageUrl);
        if (bmp != null) {
            Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, 120, 120, true);
            bmp.recycle();
            msg.thumbData = Util.bmpToByteArray(thumbBmp, true);
        }

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("webpage");
        req.message = msg;
        // A flag of 0 shares to a chat session and 1 to the timeline; any other value leaves the
        // request's default scene.
        if(flag == 0){
                req.scene = SendMessageToWX.Req.WXSceneSession;
        }
        else if(flag == 1){
                req.scene = SendMessageToWX.Req.WXSceneTimeline;
        }

        Constants.wx_api.sendReq(req);
        return "cocos wxShareText success";
    }

    private static String buildTransaction(final String type) {
        // Returns the type followed by the current milliseconds, e.g. "webpage" plus the time, or
        // only the time when type is null.
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

        private static void wxPay(String appId,String partnerId,String prepayId,
            String nonceStr,String timeStamp,String sign, int orderCode){
        PayReq request = new PayReq();
        request.appId = appId;
        request.partnerId = partnerId;
        request.prepayId = prepayId;
        request.nonceStr= nonceStr;
        request.timeStamp= timeStamp;
        // packageValue and extData are fixed literals, and the other fields are passed through
        // exactly as the caller supplies them.
        request.packageValue = "Sign=WXPay";
        request.sign= sign;
        request.extData= "app";
        Constants.wx_api.sendReq(request);
    }
}
