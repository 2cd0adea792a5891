/*
 * Gives uni-app JavaScript a UDP socket over Netty with broadcast enabled, and reports opened,
 * closed and received-datagram events to one registered callback as {code, data, sender}. The
 * constructor prepares the event loop group and the bootstrap. open binds a channel, whose handler
 * stores its context so that close can end the channel and then shut the group down. Register the
 * callback before open, because events that arrive without a callback are dropped.
 */
package com.elsavan.network;

import android.util.Log;

import com.alibaba.fastjson.JSONObject;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;
import io.netty.bootstrap.Bootstrap;
import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelOption;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.DatagramPacket;
import io.netty.channel.socket.nio.NioDatagramChannel;

import java.net.InetSocketAddress;

public class UdpChannelModule extends UniModule {

    private static final String TAG = "console";
    private static final String UDP_PROTO_PROCESSOR = "UdpProtoProcessor";
    private static final String KEY_DATA = "data";
    private static final String KEY_CODE = "code";
    private static final String KEY_SENDER = "sender";
    private static final String KEY_IP = "ip";
    private static final String KEY_PORT = "port";

    /**
     * Event codes for the code field; the values match the TCP module's CODE_CONNECT_SUCCESS,
     * CODE_DISCONNECT_SUCCESS and CODE_RECEIVE_DATA.
     */
    private static final int CODE_OPENED              = 1;
    private static final int CODE_CLOSED              = 2;
    private static final int CODE_RECEIVE_DATA        = 4;

    private final Bootstrap bootstrap;
    private final EventLoopGroup eventLoopGroup;
    /**
     * Set when the channel becomes active and cleared when it goes inactive; close uses it to
     * close the channel.
     */
    private ChannelHandlerContext udpChannelHandlerContext;
    private UniJSCallback uniJSCallback;

    public UdpChannelModule() {
        eventLoopGroup = new NioEventLoopGroup();
        // SO_BROADCAST permits sending to broadcast addresses, and the channel requests 4096-byte
        // socket buffers for receiving and sending.
        bootstrap = new Bootstrap().group(eventLoopGroup)
                .channel(NioDatagramChannel.class)
                .option(ChannelOption.SO_BROADCAST, true)
                .option(ChannelOption.SO_RCVBUF, 4096)
                .option(ChannelOption.SO_SNDBUF, 4096)
                .handler(new UdpChannel());
    }

    @UniJSMethod(uiThread = false)
    public void registerCallback(UniJSCallback uniJSCallback) {
        this.uniJSCallback = uniJSCallback;
    }

    @UniJSMethod(uiThread = false)
    public void open(JSONObject param) {
        // Port 0 lets the system pick a free local port. Binding is asynchronous, and its result
        // arrives as CODE_OPENED through channelActive.
        bootstrap.bind(0).channel();
    }

    @UniJSMethod(uiThread = false)
    public void close(JSONObject param) {
        if(udpChannelHandlerContext != null) {
            udpChannelHandlerContext.close();
        }
        // The group is final and never recreated, so after close this instance cannot open again.
        eventLoopGroup.shutdownGracefully();
    }

    /**
     * Sends param's data as one datagram to its ip and port (a string, as in the TCP module),
     * encoded with the platform default charset as channelRead0 decodes. Nothing is sent while the
     * channel is not open.
     */
    @UniJSMethod(uiThread = false)
    public void sendTo(JSONObject param) {
        if(udpChannelHandlerContext != null) {
            InetSocketAddress recipient = new InetSocketAddress((String) param.get(KEY_IP), Integer.parseInt((String) param.get(KEY_PORT)));
            byte[] bytes = ((String) param.get(KEY_DATA)).getBytes();
            udpChannelHandlerContext.writeAndFlush(new DatagramPacket(Unpooled.wrappedBuffer(bytes), recipient));
        }
    }


    /**
     * Every event keeps the callback alive; sender is null for the open and close events.
     */
    private void eventCallback(int code, Object eventResult, InetSocketAddress sender) {
        if(uniJSCallback != null) {
            JSONObject ret = new JSONObject();
            ret.put(KEY_CODE, code);
            ret.put(KEY_DATA, eventResult);
            ret.put(KEY_SENDER, sender);
            uniJSCallback.invokeAndKeepAlive(ret);
        }
    }

    private class UdpChannel extends ChannelInitializer<NioDatagramChannel> {
        @Override
        protected void initChannel(NioDatagramChannel ch) throws Exception {
            // Runs once for each bound channel and adds a fresh processor under the name
            // UDP_PROTO_PROCESSOR.
            ch.pipeline().addLast(UDP_PROTO_PROCESSOR, new UdpProtoProcessor());
        }
    }

    private class UdpProtoProcessor extends SimpleChannelInboundHandler<DatagramPacket> {

        @Override
        public void channelActive(ChannelHandlerContext ctx) throws Exception {
            super.channelActive(ctx);
            Log.w(TAG, "udp channelActive");
            udpChannelHandlerContext = ctx;
            eventCallback(CODE_OPENED, null,null);
        }

        @Override
        public void channelInactive(ChannelHandlerContext ctx) throws Exception {
            // Reported before the stored context is cleared.
            eventCallback(CODE_CLOSED, null,null);
            super.channelInactive(ctx);
            Log.w(TAG, "udp channelInactive");
            udpChannelHandlerContext = null;
        }
        @Override
        protected void channelRead0(ChannelHandlerContext channelHandlerContext, DatagramPacket datagramPacket) throws Exception {
            // Each datagram arrives whole, so one event carries exactly one packet; its bytes are
            // decoded with the platform default charset.
            ByteBuf byteBuf = datagramPacket.content();
            int byteLength = byteBuf.readableBytes();
            byte[] bytes = new byte[byteLength];
            byteBuf.readBytes(bytes);
            String text = new String(bytes);
            InetSocketAddress sender = datagramPacket.sender();
            eventCallback(CODE_RECEIVE_DATA, text, sender);
        }
        @Override
        public void userEventTriggered(ChannelHandlerContext ctx, Object evt) throws Exception {
        }
        @Override
        public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) throws Exception {
            Log.e(TAG, "udp channel exception caught " + cause.toString());
            // Closing leads to channelInactive, which reports CODE_CLOSED.
            ctx.close();
        }
    }
}
