/*
 * Tests the WeChat login, share and pay paths against a dynamic-proxy IWXAPI put in
 * Constants.wx_api after AppActivity setup. The proxy records each sendReq argument in sent. On
 * handleIntent it passes the prepared response to the handler, so building WXEntryActivity replays
 * a WeChat answer. Login results are read from the Lua bridge log, and share and pay requests from
 * sent in call order.
 */
package org.cocos2dx.lua;

import static org.cocos2dx.lua.LuaCalls.call;
import static org.cocos2dx.lua.LuaCalls.logged;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.zhjh.sxxh.wxapi.Constants;
import com.zhjh.sxxh.wxapi.WXEntryActivity;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class WXHelperTest {
    /** WeChat is not installed here: this IWXAPI keeps what is sent and delivers {@link #response}. */
    private final List<Object> sent = new ArrayList<Object>();
    /**
     * Set before WXEntryActivity is built, because its onCreate calls handleIntent, which delivers
     * this value.
     */
    private BaseResp response;

    @Before
    public void start() {
        ShadowLog.stream = System.out;
        Robolectric.buildActivity(AppActivity.class).setup();
        // Assigned after setup, so it replaces whatever handle AppActivity's start-up stored.
        Constants.wx_api = (IWXAPI) Proxy.newProxyInstance(IWXAPI.class.getClassLoader(), new Class<?>[]{IWXAPI.class},
                (proxy, method, args) -> {
                    if (method.getName().equals("sendReq")) {
                        sent.add(args[0]);
                    } else if (method.getName().equals("handleIntent")) {
                        ((IWXAPIEventHandler) args[1]).onResp(response);
                    }
                    // Boolean methods report success; all others get null, so a method returning
                    // another primitive type would fail to unbox.
                    return method.getReturnType() == boolean.class ? true : null;
                });
    }

    private WXEntryActivity loginAnswered(int errCode) {
        // 9 is the Lua function id that the auth code later reaches, as the bridge log shows.
        assertEquals("cocos wxLogin success", WXHelper.wxLogin(1001, 9));
        assertEquals("snsapi_userinfo", ((SendAuth.Req) sent.get(0)).scope);
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = errCode;
        resp.code = "wx-code-1";
        response = resp;
        // Building the activity runs onCreate, which makes the proxy deliver response to onResp at
        // once.
        return Robolectric.buildActivity(WXEntryActivity.class).setup().get();
    }

    @Test
    public void loginHandsTheAuthCodeToLua() {
        WXEntryActivity entry = loginAnswered(BaseResp.ErrCode.ERR_OK);
        // runOnGLThread runs the task immediately here, so the log is present without waiting.
        assertTrue(logged("Cocos2dxLuaJavaBridge", "lua function 9 <- wx-code-1"));
        assertTrue(entry.isFinishing());
    }

    @Test
    public void failedLoginSendsNothingToLua() {
        WXEntryActivity entry = loginAnswered(BaseResp.ErrCode.ERR_USER_CANCEL);
        // With ERR_USER_CANCEL the bridge is never touched, not even to release function 9.
        assertTrue(ShadowLog.getLogsForTag("Cocos2dxLuaJavaBridge").isEmpty());
        assertTrue(entry.isFinishing());
    }

    @Test
    public void shareSendsAWebPageWithAThumbnailToTheFlaggedScene() throws Exception {
        File image = File.createTempFile("share", ".png");
        // A 300 by 200 image is used, so the square 120 by 120 thumbnail below shows it is scaled
        // to a fixed size whatever its shape.
        ImageIO.write(new BufferedImage(300, 200, BufferedImage.TYPE_INT_RGB), "png", image);
        // The last argument picks the scene: 0 sends to a chat session, 1 to the timeline.
        WXHelper.wxShareText("title", "text", image.getPath(), "https://example.com/room", 0);
        WXHelper.wxShareText("title", "text", image.getPath(), "https://example.com/room", 1);

        SendMessageToWX.Req session = (SendMessageToWX.Req) sent.get(0);
        assertEquals(SendMessageToWX.Req.WXSceneSession, session.scene);
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, ((SendMessageToWX.Req) sent.get(1)).scene);
        assertEquals("https://example.com/room", ((WXWebpageObject) session.message.mediaObject).webpageUrl);
        Bitmap thumb = BitmapFactory.decodeByteArray(session.message.thumbData, 0, session.message.thumbData.length);
        assertEquals(120, thumb.getWidth());
        assertEquals(120, thumb.getHeight());
    }

    @Test
    public void shareWithAMissingImageIsStillSent() {
        // Without this, Robolectric would decode any path into a bitmap; with it, a missing file
        // gives no bitmap.
        ShadowBitmapFactory.setAllowInvalidImageData(false); // decode as a device does: no file, no bitmap
        assertEquals("cocos wxShareText success",
                WXHelper.wxShareText("title", "text", "/no/such/share.png", "https://example.com/room", 0));
        assertEquals("https://example.com/room",
                ((WXWebpageObject) ((SendMessageToWX.Req) sent.get(0)).message.mediaObject).webpageUrl);
    }

    @Test
    public void paySendsAPayRequest() throws Exception {
        // Called by reflection by name and count; the arguments map to app id, partner, prepay id,
        // nonce, timestamp and sign, plus 1.
        call(WXHelper.class, "wxPay", "wxapp", "partner", "prepay", "nonce", "1700000000", "signed", 1);
        PayReq request = (PayReq) sent.get(0);
        // The package value is fixed to Sign=WXPay rather than taken from any argument.
        assertEquals("Sign=WXPay", request.packageValue);
        assertEquals("prepay", request.prepayId);
        assertEquals("signed", request.sign);
    }
}
