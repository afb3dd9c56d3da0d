/*
 * Checks that ByteDanceHelper's payment report, given as one comma-separated string, reaches the
 * game server as an HTTPS GET whose data query holds the report as JSON, and that analytics events
 * are logged. requestFor installs a local proxy and a test TLS context, makes the call, restores
 * both and returns the two request lines. reportIn parses the second line.
 */
package org.cocos2dx.lua;

import static org.cocos2dx.lua.LuaCalls.call;
import static org.cocos2dx.lua.LuaCalls.logged;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.security.KeyStore;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import org.json.JSONObject;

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

    /**
     * The game server is not here: a local socket, set as the HTTPS proxy, opens the tunnel and answers
     * with a test certificate for the server's name. Returns the CONNECT line and the tunnelled GET line.
     */
    private String[] requestFor(String info) throws Exception {
        // The same PKCS12 store serves as both key and trust material, so the client accepts the
        // certificate this socket presents.
        KeyStore keys = KeyStore.getInstance("PKCS12");
        keys.load(getClass().getResourceAsStream("/game-server.p12"), "testpass".toCharArray());
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, "testpass".toCharArray());
        TrustManagerFactory trustManagers = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trustManagers.init(keys);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keyManagers.getKeyManagers(), trustManagers.getTrustManagers(), null);
        // The default factory is kept so the finally block can put it back for later tests.
        SSLSocketFactory systemTls = HttpsURLConnection.getDefaultSSLSocketFactory();
        // Port 0 picks a free port; a backlog of 1 on loopback is enough for the single connection
        // the helper makes.
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            CompletableFuture<String[]> lines = CompletableFuture.supplyAsync(() -> {
                try (Socket socket = server.accept()) {
                    BufferedReader proxyIn = new BufferedReader(new InputStreamReader(socket.getInputStream()));
                    // The first line of a proxied HTTPS request is CONNECT host:port HTTP/1.1.
                    String connect = proxyIn.readLine();
                    // Skips the CONNECT headers up to the blank line; a client that closes early
                    // gives null here, failing the future.
                    while (!proxyIn.readLine().isEmpty()) {
                    }
                    // Only after this 200 does the client start its TLS handshake inside the
                    // tunnel.
                    socket.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes());
                    // Wraps the accepted socket as the TLS endpoint; autoClose false leaves
                    // closing the plain socket to the try-with-resources.
                    SSLSocket tunnel = (SSLSocket) tls.getSocketFactory().createSocket(socket, null, socket.getPort(), false);
                    // Server mode is needed because this side answers the client's handshake.
                    tunnel.setUseClientMode(false);
                    String request = new BufferedReader(new InputStreamReader(tunnel.getInputStream())).readLine();
                    OutputStream out = tunnel.getOutputStream();
                    // Connection: close with a 2-byte body lets the client finish reading and
                    // return.
                    out.write("HTTP/1.1 200 OK\r\nContent-Length: 2\r\nConnection: close\r\n\r\nok".getBytes());
                    out.flush();
                    return new String[]{connect, request};
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            });
            // These JVM-wide settings send the helper's HTTPS connection through the local socket,
            // and they must be in place before the call.
            System.setProperty("https.proxyHost", "127.0.0.1");
            System.setProperty("https.proxyPort", String.valueOf(server.getLocalPort()));
            HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());
            try {
                call(ByteDanceHelper.class, "aliPay", info, info.length());
            } finally {
                System.clearProperty("https.proxyHost");
                System.clearProperty("https.proxyPort");
                HttpsURLConnection.setDefaultSSLSocketFactory(systemTls);
            }
            // If the helper never connects or never sends its GET within 10 seconds, this throws a
            // TimeoutException and the test fails.
            return lines.get(10, TimeUnit.SECONDS);
        }
    }

    /** The report that a GET line carries, read as the server reads its request target. */
    private JSONObject reportIn(String getLine) throws Exception {
        // A request line is method, target and version; a raw space in the target would give more
        // than three parts and fail here.
        String[] parts = getLine.split(" ");
        assertEquals(getLine, 3, parts.length);
        URI target = new URI(parts[1]);
        assertEquals("/api/Local/SdkCallBack", target.getPath());
        assertTrue(target.getQuery(), target.getQuery().startsWith("data="));
        // getQuery has already percent-decoded the target, so the text after "data=" parses
        // directly as JSON.
        return new JSONObject(target.getQuery().substring("data=".length()));
    }

    @Test
    public void payOnTheAdChannelIsReportedAndSubmitted() throws Exception {
        // The fields are player id, price, channel, device id, time and server channel, which map
        // to playerid, price, channel, deviceid, time and serverchannel in the report.
        String[] lines = requestFor("501,30,100012,dev1,1700000000,100012");
        // The host and port in CONNECT show that the helper's target is port 443 on the game
        // server.
        assertTrue(lines[0], lines[0].startsWith("CONNECT api.game-server.example:443 "));
        JSONObject report = reportIn(lines[1]);
        assertEquals("501", report.getString("playerid"));
        // issubmit is 1 here because both channel fields are 100012, and a purchase of 30 is
        // logged to analytics.
        assertEquals(1, report.getInt("issubmit"));
        assertTrue(logged("GameReportHelper", "purchase amount=30"));
        assertEquals("30", report.getString("price"));
        assertEquals("100012", report.getString("channel"));
        assertEquals("dev1", report.getString("deviceid"));
        assertEquals("1700000000", report.getString("time"));
        assertEquals("100012", report.getString("serverchannel"));
        assertEquals("100012", report.getString("submitchannel"));
    }

    @Test
    public void payIsReportedOnlyWhenBothChannelsAreTheAdChannel() throws Exception {
        // The server channel 100013 differs, so issubmit is 0.
        assertEquals(0, reportIn(requestFor("501,30,100012,dev1,1700000000,100013")[1]).getInt("issubmit"));
        // Both channels are 100013, which is not 100012, so issubmit is again 0 and no purchase
        // event is logged in either case.
        assertEquals(0, reportIn(requestFor("501,30,100013,dev1,1700000000,100013")[1]).getInt("issubmit"));
        assertFalse(logged("GameReportHelper", "purchase"));
    }

    @Test
    public void registerAndPayEventsReachTheAnalytics() {
        // These calls go straight to the analytics events, with no server request.
        ByteDanceHelper.onRegister(501);
        ByteDanceHelper.onPay(30);
        assertTrue(logged("GameReportHelper", "register method=douyin success=true"));
        assertTrue(logged("GameReportHelper", "purchase amount=30"));
    }
}
