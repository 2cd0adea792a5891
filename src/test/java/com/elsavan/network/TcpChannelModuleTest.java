/*
 * Exercises the TCP module against real loopback sockets, both as server (bind, sendClient,
 * unbind) and as client (connect, send, disconnect). Events reach the bind or connect callback as
 * keep-alive answers. The codes: 1 when a peer connects, 4 with received data, 2 when the peer
 * closes, 3 when a connect fails, and -1 for bad parameters. Send calls answer 0 on success and 5
 * when there is no peer. Netty threads print these answers, so tests wait for them with await.
 */
package com.elsavan.network;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.bradevex.pos.HostCase;

import org.junit.Test;

import java.io.InputStream;
import java.net.ConnectException;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

public class TcpChannelModuleTest extends HostCase {

    private static byte[] read(InputStream in, int length) throws Exception {
        byte[] bytes = new byte[length];
        for (int n = 0; n < length; ) {
            // A single read may return fewer bytes than asked, so reading continues until length
            // bytes are gathered.
            n += in.read(bytes, n, length - n);
        }
        return bytes;
    }

    /**
     * bind listens asynchronously and reports nothing until a client comes, so the peer retries.
     */
    private static Socket connect(int port) throws Exception {
        // Up to 101 attempts 50 ms apart, about 5 seconds, before the last refusal is thrown.
        for (int i = 0; ; i++) {
            try {
                return new Socket("127.0.0.1", port);
            } catch (ConnectException e) {
                if (i == 100) {
                    throw e;
                }
                Thread.sleep(50);
            }
        }
    }

    @Test
    public void serverTalksToItsClient() throws Exception {
        int port = freePort();
        // The port is passed as a string. With charset HEX, received bytes are reported as
        // uppercase hex, so 0A FF becomes "0AFF", and sent hex text may contain spaces: "01 ff"
        // sends 01 FF.
        run("TcpChannelModule.bind {\"ip\":\"127.0.0.1\",\"port\":\"" + port + "\",\"charset\":\"HEX\"}");
        try (Socket peer = connect(port)) {
            await("callback TcpChannelModule.bind keepAlive: {\"code\":1}");
            peer.getOutputStream().write(new byte[]{0x0A, (byte) 0xFF});
            await("callback TcpChannelModule.bind keepAlive: {\"code\":4,\"data\":\"0AFF\"}");
            assertShown("callback TcpChannelModule.sendClient keepAlive: {\"code\":0}",
                    run("TcpChannelModule.sendClient {\"data\":\"01 ff\",\"charset\":\"HEX\"}"));
            assertArrayEquals(new byte[]{1, (byte) 0xFF}, read(peer.getInputStream(), 2));
            run("TcpChannelModule.sendClient {\"data\":\"总计\",\"charset\":\"GBK\"}");
            // Each of the two characters takes 2 bytes in GBK, so 4 bytes arrive.
            assertArrayEquals("总计".getBytes("GBK"), read(peer.getInputStream(), 4));
        }
        // Closing the peer at the end of the try block gives code 2. unbind answers through a
        // plain invoke with code 0.
        await("callback TcpChannelModule.bind keepAlive: {\"code\":2}");
        assertShown("callback TcpChannelModule.unbind: {\"code\":0}", run("TcpChannelModule.unbind"));
    }

    @Test
    public void anOlderClientLeavingKeepsTheNewestOne() throws Exception {
        int port = freePort();
        // Without a charset, text is sent and received as UTF-8.
        run("TcpChannelModule.bind {\"port\":\"" + port + "\"}");
        Socket older = connect(port);
        await("keepAlive: {\"code\":1}");
        try (Socket newer = connect(port)) {
            newer.getOutputStream().write('n');
            await("keepAlive: {\"code\":4,\"data\":\"n\"}");
            // The older client closing still reports code 2, but sendClient keeps going to the
            // newer client.
            older.close();
            await("keepAlive: {\"code\":2}");
            assertShown("sendClient keepAlive: {\"code\":0}", run("TcpChannelModule.sendClient {\"data\":\"ok\"}"));
            assertArrayEquals("ok".getBytes(StandardCharsets.UTF_8), read(newer.getInputStream(), 2));
        }
    }

    @Test
    public void unbindWithAClientClosesItFirst() throws Exception {
        int port = freePort();
        run("TcpChannelModule.bind {\"port\":\"" + port + "\"}");
        try (Socket peer = connect(port)) {
            await("keepAlive: {\"code\":1}");
            // Unbinding while a client is connected closes that client, whose stream then reads
            // -1, and it does not report code 2.
            run("TcpChannelModule.unbind");
            await("callback TcpChannelModule.unbind: {\"code\":0}");
            assertEquals(-1, peer.getInputStream().read());
        }
        assertNotShown("keepAlive: {\"code\":2}", output());
    }

    @Test
    public void serverRejectsBadParametersAndMissingClients() throws Exception {
        // These cover a missing port, a port that is not a number (reported with
        // NumberFormatException's text), an unknown charset, and a sendClient with no client
        // connected.
        String printed = run("TcpChannelModule.bind {\"ip\":\"127.0.0.1\"}", "TcpChannelModule.bind {\"port\":\"80a\"}",
                "TcpChannelModule.bind {\"port\":\"" + freePort() + "\",\"charset\":\"EBCDIC-X\"}",
                "TcpChannelModule.sendClient {\"data\":\"x\"}", "TcpChannelModule.unbind");
        assertShown("bind keepAlive: {\"code\":-1,\"data\":\"port string:null\"}", printed);
        assertShown("bind keepAlive: {\"code\":-1,\"data\":\"For input string: \\\"80a\\\"\"}", printed);
        assertShown("bind keepAlive: {\"code\":-1,\"data\":\"charset:EBCDIC-X not support\"}", printed);
        assertShown("sendClient keepAlive: {\"code\":5}", printed);
    }

    @Test
    public void clientTalksToItsServer() throws Exception {
        try (ServerSocket server = new ServerSocket(0)) {
            run("TcpChannelModule.connect {\"ip\":\"127.0.0.1\",\"port\":\"" + server.getLocalPort() + "\"}");
            try (Socket peer = server.accept()) {
                await("callback TcpChannelModule.connect keepAlive: {\"code\":1}");
                // With the default UTF-8, non-ASCII text arrives intact.
                peer.getOutputStream().write("héllo".getBytes(StandardCharsets.UTF_8));
                await("callback TcpChannelModule.connect keepAlive: {\"code\":4,\"data\":\"héllo\"}");
                assertShown("callback TcpChannelModule.send keepAlive: {\"code\":0}", run("TcpChannelModule.send {\"data\":\"ok\"}"));
                assertArrayEquals("ok".getBytes(StandardCharsets.UTF_8), read(peer.getInputStream(), 2));
                // disconnect answers 0, then the connect callback reports 2 and the server side
                // sees end of stream.
                assertShown("callback TcpChannelModule.disconnect keepAlive: {\"code\":0}", run("TcpChannelModule.disconnect"));
                await("callback TcpChannelModule.connect keepAlive: {\"code\":2}");
                assertEquals(-1, peer.getInputStream().read());
            }
        }
    }

    @Test
    public void clientReportsAFailedConnectAndCanTryAgain() throws Exception {
        int port = freePort();
        // Nothing listens on the freed port, so the connect is refused and code 3 carries the
        // exception text.
        run("TcpChannelModule.connect {\"ip\":\"127.0.0.1\",\"port\":\"" + port + "\"}");
        await("callback TcpChannelModule.connect keepAlive: {\"code\":3,\"data\":\"Connection refused");
        try (ServerSocket server = new ServerSocket(port)) {
            // A later connect on the same port succeeds once a server is listening there.
            run("TcpChannelModule.connect {\"ip\":\"127.0.0.1\",\"port\":\"" + port + "\"}");
            server.accept().close();
            await("callback TcpChannelModule.connect keepAlive: {\"code\":1}");
        }
    }

    @Test
    public void clientRejectsBadParametersAndMissingConnections() throws Exception {
        // These cover a missing ip, a missing port and an unknown charset. send and disconnect
        // without a connection each answer 5.
        String printed = run("TcpChannelModule.connect {\"port\":\"9100\"}", "TcpChannelModule.connect {\"ip\":\"127.0.0.1\"}",
                "TcpChannelModule.connect {\"ip\":\"127.0.0.1\",\"port\":\"9100\",\"charset\":\"hexx\"}",
                "TcpChannelModule.send {\"data\":\"x\"}", "TcpChannelModule.disconnect");
        assertShown("connect keepAlive: {\"code\":-1,\"data\":\"ip string:null\"}", printed);
        assertShown("connect keepAlive: {\"code\":-1,\"data\":\"port string:null\"}", printed);
        assertShown("connect keepAlive: {\"code\":-1,\"data\":\"charset:hexx not support\"}", printed);
        assertShown("send keepAlive: {\"code\":5}", printed);
        assertShown("disconnect keepAlive: {\"code\":5}", printed);
    }
}
