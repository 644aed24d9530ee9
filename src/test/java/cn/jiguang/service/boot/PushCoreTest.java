/*
 * Tests reply parsing, discovery-reply parsing and download retries under Robolectric. The first
 * test builds binary replies with reply and checks the fields that MessageDispatcher.parseResponse
 * returns. The second feeds one JSON text to ConnectionInfo and ServerEndpoint. The third counts
 * how many HTTP requests HttpDownloader.downloadBytes makes against a local server that refuses
 * them all.
 */
package cn.jiguang.service.boot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import cn.jiguang.api.utils.OutputDataUtil;
import cn.jiguang.cache.proto.packet.LoginResponse;
import cn.jiguang.cache.proto.packet.RegisterResponse;
import cn.jiguang.cache.proto.packet.codec.MessageDispatcher;

import cn.jpush.android.http.HttpDownloader;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PushCoreTest {

    /** A reply as the server sends it, inside the 128-byte receive buffer the connection reads into. */
    private static byte[] reply(int command, OutputDataUtil body) {
        byte[] bytes = body.toByteArray();
        OutputDataUtil packet = new OutputDataUtil(128);
        // The header is 24 bytes: a 2-byte total length (24 plus the body), a 1-byte 1, the 1-byte
        // command, an 8-byte 77, then a 4-byte and an 8-byte zero. A 10-byte body gives a length
        // field of 34.
        packet.writeU16(24 + bytes.length);
        packet.writeU8(1);
        packet.writeU8(command);
        packet.writeU64(77);
        packet.writeU32(0);
        packet.writeU64(0);
        for (byte b : bytes) {
            packet.writeU8(b);
        }
        // Bytes past the packet stay zero, as they would in a buffer filled by a short read.
        return Arrays.copyOf(packet.toByteArray(), 128);
    }

    @Test
    public void registerAndLoginRepliesAreReadFromTheReceiveBuffer() {
        OutputDataUtil registered = new OutputDataUtil(128);
        // Register body: a 2-byte result code, an 8-byte id, then the token, registration id and
        // device id, each written with its length.
        registered.writeU16(0);
        registered.writeU64(123456789L);
        registered.writeByteArrayincludeLength("tok".getBytes());
        registered.writeByteArrayincludeLength("reg-1".getBytes());
        registered.writeByteArrayincludeLength("dev-1".getBytes());
        RegisterResponse register = (RegisterResponse) MessageDispatcher.parseResponse(reply(0, registered));
        assertEquals(0, register.code);
        assertEquals(123456789L, register.getJuid());
        assertEquals("tok", register.getToken());
        assertEquals("reg-1", register.getRegistrationId());
        assertEquals("dev-1", register.getDeviceId());
        // The rid is not in the body; it comes from the 8-byte header field that reply sets to 77.
        assertEquals(77L, register.getRid());

        OutputDataUtil loggedIn = new OutputDataUtil(16);
        // Login body: the result code, then a 4-byte session id and a 4-byte server time.
        loggedIn.writeU16(0);
        loggedIn.writeU32(42);
        loggedIn.writeU32(1700000000L);
        LoginResponse login = (LoginResponse) MessageDispatcher.parseResponse(reply(1, loggedIn));
        assertEquals(42, login.getSid());
        assertEquals(1700000000, login.getServerTime());

        OutputDataUtil refused = new OutputDataUtil(16);
        refused.writeU16(108);
        // A non-zero code still yields a response object carrying that code.
        assertEquals(108, MessageDispatcher.parseResponse(reply(1, refused)).code);
        // a heartbeat ack is no reply to register or login, and a cut packet is none at all
        assertNull(MessageDispatcher.parseResponse(reply(2, new OutputDataUtil(0))));
        // Thirty bytes hold the 24-byte header and only 6 body bytes. That is fewer than the 10
        // that the code and id alone take, while the length field claims more.
        assertNull(MessageDispatcher.parseResponse(Arrays.copyOf(reply(0, registered), 30)));
    }

    @Test
    public void discoveryReplyGivesTheServerItsBackupsAndTheEndpoints() throws Exception {
        ConnectionInfo info = new ConnectionInfo();
        // One JSON text carries both the main server and the backups, and each parse method reads
        // its own keys from it.
        String reply = "{\"host\":\"10.0.0.5\",\"port\":7000,\"servers\":[\"a\",\"push.local/gate\",\"stats.local\"],"
                + "\"session_key\":\"k\",\"backups\":[{\"host\":\"10.0.0.6\",\"port\":7002}]}";
        info.parseMain(reply);
        info.parseBackups(reply);
        assertFalse(info.isInvalid());
        assertEquals("10.0.0.5", info.getHost());
        assertEquals(Arrays.asList("10.0.0.6"), info.getBackupHosts());
        assertEquals(Arrays.asList(7002), info.getBackupPorts());
        assertEquals("k", info.sessionKey);
        // A key absent from the reply, here alias, stays null.
        assertNull(info.alias);

        // The second server entry splits at its slash into a host and a path that keeps the slash.
        ServerEndpoint endpoint = new ServerEndpoint(info.servers.get(1));
        assertEquals("push.local", endpoint.host);
        assertEquals("/gate", endpoint.path);

        ConnectionInfo noHost = new ConnectionInfo();
        noHost.parseMain("{\"port\":7000}");
        // Without a host the info is invalid, even though a port is given.
        assertTrue(noHost.isInvalid());
    }

    /** How many requests a fetch makes of a server that refuses every one with a 500. */
    private static int refusedRequests(Consumer<String> fetch) throws Exception {
        // Port 0 lets the system pick a free port, which is read back below to build the URL.
        ServerSocket server = new ServerSocket(0);
        AtomicInteger requests = new AtomicInteger();
        Thread serving = new Thread(() -> {
            while (!server.isClosed()) {
                try (Socket client = server.accept()) {
                    // Each accepted connection counts as one request, so every retry on a new
                    // connection is counted.
                    requests.incrementAndGet();
                    BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(), "ISO-8859-1"));
                    while (!in.readLine().isEmpty()) {
                        // the request head
                    }
                    // An empty 500 reply with Connection: close tells the client not to reuse this
                    // connection.
                    client.getOutputStream().write("HTTP/1.1 500 Error\r\nContent-Length: 0\r\nConnection: close\r\n\r\n".getBytes("ISO-8859-1"));
                } catch (Exception e) {
                    // the server was closed, or the client left
                }
            }
        });
        serving.start();
        ExecutorService caller = Executors.newSingleThreadExecutor();
        try {
            // The fetch runs on another thread with a 20-second limit. A hang fails the test with
            // a timeout, and a failed assertion inside the fetch comes back wrapped in an
            // ExecutionException.
            caller.submit(() -> fetch.accept("http://127.0.0.1:" + server.getLocalPort() + "/file")).get(20, TimeUnit.SECONDS);
        } finally {
            caller.shutdownNow();
            // Closing the socket makes accept throw, which ends the serving loop.
            server.close();
        }
        return requests.get();
    }

    @Test
    public void downloadsTryAsOftenAsTheCallerAsks() throws Exception {
        // one retry after the first attempt, in each of the downloader's four rounds
        assertEquals(8, refusedRequests(url -> assertNull(HttpDownloader.downloadBytes(url, 1, 200L, 0))));
    }
}
