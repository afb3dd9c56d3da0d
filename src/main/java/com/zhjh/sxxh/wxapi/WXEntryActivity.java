/*
 * Receives the WeChat SDK's callbacks for this app through the shared Constants.wx_api handle. A
 * successful SendAuth response passes its code to the Lua function whose id is in
 * Constants.wxLoginLuaFunc, on the GL thread, and then releases that function. Any response closes
 * the activity.
 */
package com.zhjh.sxxh.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Constants.wx_api must already be set when WeChat opens this activity; otherwise this
        // line throws.
        Constants.wx_api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls see the new intent rather than the one the
        // activity was first created with.
        setIntent(intent);
        Constants.wx_api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    /**
     *微信登录结果，把 code 交给 Lua
     */
    @Override
    public void onResp(BaseResp resp) {
        // Failed, cancelled or non-login responses skip the Lua call entirely, and the callback id
        // is not released in that case.
        if (resp instanceof SendAuth.Resp && resp.errCode == BaseResp.ErrCode.ERR_OK) {
            final String code = ((SendAuth.Resp) resp).code;
            Cocos2dxHelper.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    Cocos2dxLuaJavaBridge.callLuaFunctionWithString(Constants.wxLoginLuaFunc, code);
                    // The Lua function is called once and then released, so each login needs a
                    // fresh id in wxLoginLuaFunc.
                    Cocos2dxLuaJavaBridge.releaseLuaFunction(Constants.wxLoginLuaFunc);
                }
            });
        }
        finish();
    }
}
