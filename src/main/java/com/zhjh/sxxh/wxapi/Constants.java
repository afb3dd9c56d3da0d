/*
 * Static state for the WeChat path: the SDK handle that WXEntryActivity relies on, channel
 * settings, an init flag and a Lua callback id.
 */
package com.zhjh.sxxh.wxapi;

import com.tencent.mm.opensdk.openapi.IWXAPI;

public class Constants {
    // 微信开放平台的 AppID，发布时换成真实的
    public static final String APP_ID = "YOUR_WX_APP_ID";
    public static IWXAPI wx_api;

    public static String DY_APP_ID = "";
    public static String AppChannel = "";
    public static int isInit = 0;
    public static int wxLoginLuaFunc = 0; //微信登录回调函数
}
