package org.cocos2dx.lua;

import static org.cocos2dx.lua.LuaCalls.call;
import static org.cocos2dx.lua.LuaCalls.logged;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class ByteDanceHelperTest {
    @Before
    public void start() {
        ShadowLog.stream = System.out;
        Robolectric.buildActivity(AppActivity.class).setup();
    }

    /** The game server is not here: a local socket, set as the HTTP proxy, takes the GET. */
    private String requestLineFor(String info) throws Exception {
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            CompletableFuture<String> line = CompletableFuture.supplyAsync(() -> {
                try (Socket socket = server.accept()) {
                    String request = new BufferedReader(new InputStreamReader(socket.getInputStream())).readLine();
                    OutputStream out = socket.getOutputStream();
                    out.write("HTTP/1.1 200 OK\r\nContent-Length: 2\r\nConnection: close\r\n\r\nok".getBytes());
                    out.flush();
                    return request;
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            });
            System.setProperty("http.proxyHost", "127.0.0.1");
            System.setProperty("http.proxyPort", String.valueOf(server.getLocalPort()));
            try {
                call(ByteDanceHelper.class, "aliPay", info, info.length());
            } finally {
                System.clearProperty("http.proxyHost");
                System.clearProperty("http.proxyPort");
            }
            return line.get(10, TimeUnit.SECONDS);
        }
    }

    @Test
    public void payOnTheAdChannelIsReportedAndSubmitted() throws Exception {
        String line = requestLineFor("501,30,100012,dev1,1700000000,100012");
        assertTrue(line, line.startsWith("GET http://api.game-server.example:80/api/Local/SdkCallBack?data={"));
        assertTrue(line, line.contains("\"playerid\":\"501\""));
        assertTrue(line, line.contains("\"issubmit\":1"));
        assertTrue(logged("GameReportHelper", "purchase amount=30"));
    }

    @Test
    public void payIsReportedOnlyWhenBothChannelsAreTheAdChannel() throws Exception {
        assertTrue(requestLineFor("501,30,100012,dev1,1700000000,100013").contains("\"issubmit\":0"));
        assertTrue(requestLineFor("501,30,100013,dev1,1700000000,100013").contains("\"issubmit\":0"));
        assertFalse(logged("GameReportHelper", "purchase"));
    }

    @Test
    public void registerAndPayEventsReachTheAnalytics() {
        ByteDanceHelper.onRegister(501);
        ByteDanceHelper.onPay(30);
        assertTrue(logged("GameReportHelper", "register method=douyin success=true"));
        assertTrue(logged("GameReportHelper", "purchase amount=30"));
    }
}
