/*
 * Exercises the UDP module against a loopback peer socket. Events from the channel reach the
 * callback given to registerCallback as keep-alive answers: 1 after open, 4 with each received
 * datagram and its sender, and 2 after close.
 */
package com.elsavan.network;

import static org.junit.Assert.assertEquals;

import com.bradevex.pos.HostCase;

import org.junit.Test;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

public class UdpChannelModuleTest extends HostCase {

    @Test
    public void sendsToAPeerAndHearsItsReply() throws Exception {
        try (DatagramSocket peer = new DatagramSocket(0, InetAddress.getLoopbackAddress())) {
            peer.setSoTimeout(5000);
            String send = "UdpChannelModule.sendTo {\"ip\":\"127.0.0.1\",\"port\":\"" + peer.getLocalPort() + "\",\"data\":\"ping\"}";
            // registerCallback comes first, so its callback receives every later event. A sendTo
            // issued before open prints no error line.
            assertNotShown("error", run("UdpChannelModule.registerCallback", send, "UdpChannelModule.open {}"));
            await("callback UdpChannelModule.registerCallback keepAlive: {\"code\":1}");
            run(send);
            DatagramPacket datagram = new DatagramPacket(new byte[64], 64);
            peer.receive(datagram);
            assertEquals("ping", new String(datagram.getData(), 0, datagram.getLength()));
            peer.send(new DatagramPacket("pong".getBytes(), 4, datagram.getSocketAddress()));
            // The reply's sender address and port identify the peer socket.
            await("keepAlive: {\"code\":4,\"data\":\"pong\",\"sender\":{\"address\":\"127.0.0.1\",\"port\":" + peer.getLocalPort() + "}}");
            run("UdpChannelModule.close {}");
            await("callback UdpChannelModule.registerCallback keepAlive: {\"code\":2}");
        }
    }
}
