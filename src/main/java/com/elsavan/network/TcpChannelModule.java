/*
 * Exposes a TCP server and a TCP client to uni-app JavaScript over Netty, and reports every event
 * as a JSON object {code, data} through kept-alive callbacks. The server side starts with bind,
 * which listens on a port and tracks the most recently accepted client connection in
 * serverChannel. sendClient writes to that connection, and unbind closes it before shutting down
 * the boss and worker event loop groups. The client side starts with connect, which records the
 * connected channel in clientChannel; send writes to it and disconnect closes it. Payloads are
 * text in a chosen charset (UTF-8 by default), or hexadecimal text when the charset is "HEX".
 */
package com.elsavan.network;

import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;
import io.netty.bootstrap.Bootstrap;
import io.netty.bootstrap.ServerBootstrap;
import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import io.netty.channel.Channel;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelFutureListener;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelOption;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioServerSocketChannel;
import io.netty.channel.socket.nio.NioSocketChannel;
import io.netty.util.CharsetUtil;

import java.nio.charset.Charset;

public class TcpChannelModule extends UniModule {

    private static final String TAG = "console";
    /**
     * Connect timeout in milliseconds, passed to CONNECT_TIMEOUT_MILLIS for client connections.
     */
    private static final int TCP_NET_CONNECT_TIMEOUT = 3000;
    private static final int TCP_MAX_CONNECT = 5;

    private static final String KEY_DATA = "data";
    private static final String KEY_CODE = "code";
    private static final String KEY_PORT = "port";
    private static final String KEY_IP = "ip";
    private static final String KEY_CHARSET = "charset";

    /**
     * Values of the code field in callback objects. Answers to send, sendClient and disconnect use
     * 0 on success, -1 for a bad charset or empty data, and 5 when there is no connection. The
     * bind and connect callbacks receive the event codes 1 to 5 over their lifetime.
     */
    private static final int CODE_NO_ERROR            = 0;
    private static final int CODE_INVALID_PARAMS      = -1;
    private static final int CODE_ERROR_OCCUR         = -2;
    private static final int CODE_CONNECT_SUCCESS     = 1;
    private static final int CODE_DISCONNECT_SUCCESS  = 2;
    private static final int CODE_CONNECT_FAIL        = 3;
    private static final int CODE_RECEIVE_DATA        = 4;
    private static final int CODE_CONNECTION_LOST     = 5;

    private static final String KEY_HEX = "HEX";
    /**
     * Digits indexed by nibble value for HexBinaryToString, so index 10 yields 'A'.
     */
    private static final String hexCode = "0123456789ABCDEF";
    private static final char[] hexCodeArray = hexCode.toCharArray();

    private int connectCount;

    /**
     * Created lazily by bind and discarded by shutdownServerEventGroups, so a later bind gets
     * fresh groups. bossGroup accepts connections on one thread, and workerGroup serves accepted
     * connections on two.
     */
    private NioEventLoopGroup bossGroup;
    private NioEventLoopGroup workerGroup;

    /**
     * Holds the accepted client connection, not the listening socket. It is set in channelActive
     * for each accepted connection, so a newer client replaces the previous one, and it is cleared
     * in channelInactive when that connection ends.
     */
    private Channel serverChannel;
    /**
     * Kept alive across events so that every server event of the current bind reaches the same
     * JavaScript callback; each bind call replaces it.
     */
    private UniJSCallback serverUniJSCallback;
    /**
     * Set only while unbind waits for the client connection to close; channelInactive answers it
     * once and then clears it.
     */
    private UniJSCallback unbindUniJSCallback;

    private Channel clientChannel;
    /**
     * Receives all client events of the latest connect call.
     */
    private UniJSCallback clientUniJSCallback;

    /**
     * 绑定本地ip，创建tcp server
     *
     * @param param 数据传递格式{method:'bind', arguments:[{ip:'192.168.0.1', port:'8080'}], callbackID:'xxx'}
     * @param uniJSCallback 绑定结果会返回通知
     */
    @UniJSMethod(uiThread = false)
    public void bind(JSONObject param, UniJSCallback uniJSCallback) {
        // Stored before validation, so even parameter errors are reported through this callback
        // with invokeAndKeepAlive.
        serverUniJSCallback = uniJSCallback;

        String ip = (String) param.get(KEY_IP);
        String portStr = (String) param.get(KEY_PORT);
        // The ip may be empty, in which case all local addresses are used (see below), but the
        // port is required.
        if(TextUtils.isEmpty(portStr)) {
            serverEventCallback(CODE_INVALID_PARAMS, "port string:"+portStr);
            return;
        }
        // Refuses only while a client connection is tracked, not while the server is merely
        // listening without a client.
        if(serverChannel != null) {
            serverEventCallback(CODE_CONNECT_FAIL, "channel already existed");
            return;
        }
        // For example "8080" gives 8080, while "80a" throws and is reported as CODE_INVALID_PARAMS
        // with the exception message.
        int port = 0;
        try {
            port = Integer.parseInt(portStr);
        } catch (NumberFormatException e) {
            serverEventCallback(CODE_INVALID_PARAMS, e.getLocalizedMessage());
            return;
        }

        // The same charset selection is repeated in sendClient, connect and send. A name the
        // platform supports, such as US-ASCII, wins; the literal "HEX" switches to hex text; an
        // empty value keeps UTF-8; anything else is rejected.
        boolean isHexCharset = false;
        Charset charset = CharsetUtil.UTF_8;
        String charsetString = (String) param.get(KEY_CHARSET);
        if(!TextUtils.isEmpty(charsetString)) {
            if(Charset.isSupported(charsetString)) {
                charset = Charset.forName(charsetString);
            } else if(KEY_HEX.equals(charsetString)){
                isHexCharset = true;
            } else {
                serverEventCallback(CODE_INVALID_PARAMS, "charset:"+charsetString+" not support");
                return;
            }
        }

        // Groups survive from an earlier bind until shutdownServerEventGroups runs, so they are
        // created only when missing.
        if(bossGroup == null) {
            bossGroup = new NioEventLoopGroup(1);
        }
        if(workerGroup == null) {
            workerGroup = new NioEventLoopGroup(2);
        }

        // Effectively final copies, because the anonymous handlers below capture them.
        boolean finalIsHexCharset = isHexCharset;
        Charset finalCharset = charset;
        // SO_BACKLOG bounds the queue of connections not yet accepted, and SO_KEEPALIVE is applied
        // to each accepted connection.
        ServerBootstrap serverBootstrap = new ServerBootstrap()
                .group(bossGroup, workerGroup)
                .channel(NioServerSocketChannel.class)
                .option(ChannelOption.SO_BACKLOG, 128)
                .childOption(ChannelOption.SO_KEEPALIVE, true)

        .childHandler(new ChannelInitializer<SocketChannel>() {
                    @Override
                    protected void initChannel(SocketChannel ch) throws Exception {

                        // A new handler instance is added for each accepted connection, and all of
                        // them share this module's fields.
                        ch.pipeline().addLast(new ChannelInboundHandlerAdapter() {
                            @Override
                            public void channelActive(ChannelHandlerContext ctx) {
                                Channel channel = ctx.channel();
                                Log.d(TAG, "tcp server " + "local:" + channel.localAddress() + " remote client:" + channel.remoteAddress());
                                // Overwritten on every accepted connection, so sendClient always
                                // targets the newest client.
                                serverChannel = channel;
                                serverEventCallback(CODE_CONNECT_SUCCESS, null);
                            }

                            @Override
                            public void channelInactive(ChannelHandlerContext ctx) throws Exception {
                                Channel channel = ctx.channel();
                                Log.d(TAG, "tcp server " + "local:" + channel.localAddress() + " remote client:" + channel.remoteAddress());
                                super.channelInactive(ctx);
                                ctx.close();//在channelInactive中执行断开与客户端的连接
                                // Clearing the field lets bind and sendClient see that no client
                                // is connected; an older client's end leaves the newest tracked.
                                if (serverChannel == channel) {
                                    serverChannel = null;
                                }
                                // When unbind started this close, the groups are shut down and
                                // unbind gets its single answer through invoke. Otherwise the peer
                                // or an error ended the connection, and a disconnect event goes to
                                // the bind callback.
                                if(unbindUniJSCallback !=null) {
                                    shutdownServerEventGroups();
                                    JSONObject ret = new JSONObject();
                                    ret.put(KEY_CODE, CODE_NO_ERROR);
                                    ret.put(KEY_DATA, null);
                                    unbindUniJSCallback.invoke(ret);
                                    unbindUniJSCallback = null;
                                } else {
                                    serverEventCallback(CODE_DISCONNECT_SUCCESS, null);
                                }
                            }

                            @Override
                            public void channelReadComplete(ChannelHandlerContext ctx) throws Exception {
                            }

                            @Override
                            public void channelRead(ChannelHandlerContext ctx, Object msg) throws Exception {
                                // Each read delivers whatever bytes the socket produced, so one
                                // message from the peer may be split over several
                                // CODE_RECEIVE_DATA events or joined with the next one.
                                ByteBuf byteBuf = (ByteBuf) msg;
                                int byteLength = byteBuf.readableBytes();
                                byte[] bytes = new byte[byteLength];
                                byteBuf.readBytes(bytes);
                                byteBuf.release();
                                // In hex mode the bytes 0x0A 0xFF become "0AFF"; otherwise they
                                // are decoded with the charset chosen at bind time.
                                if(finalIsHexCharset) {
                                    String hex = HexBinaryToString(bytes, 0, byteLength);
                                    serverEventCallback(CODE_RECEIVE_DATA, hex);
                                } else {
                                    String text = new String(bytes, finalCharset);
                                    serverEventCallback(CODE_RECEIVE_DATA, text);
                                }
                            }

                            @Override
                            public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) throws Exception {
                                // The exception is not sent to JavaScript. The close below
                                // triggers channelInactive, which reports the disconnect or
                                // answers unbind.
                                cause.printStackTrace();
                                ctx.close(); //抛出异常，断开与客户端的连接
                            }
                        });
                    }
        });

        // With no ip, the server listens on the given port on all local addresses.
        if (TextUtils.isEmpty(ip)) {
            serverBootstrap.localAddress(port);
        } else {
            serverBootstrap.localAddress(ip, port);
        }

        // Binding is asynchronous: bind returns at once and a failure arrives later as
        // CODE_ERROR_OCCUR. Success produces no event until a client connects.
        serverBootstrap.bind().addListener(new ChannelFutureListener() {
            @Override
            public void operationComplete(ChannelFuture future) throws Exception {
                if (!future.isSuccess()) {
                    Log.w(TAG, "tcp server accept fail...");
                    future.channel().close(); //如果绑定失败，则关掉连接
                    serverEventCallback(CODE_ERROR_OCCUR, null);
                }
            }
        });
    }

    /**
     * 解除绑定，关闭tcp server
     */
    @UniJSMethod(uiThread = false)
    public void unbind(UniJSCallback unbindCallback) {
        Log.i(TAG, "调用了unbind");
        // With a connected client the answer is deferred: closing the connection runs
        // channelInactive, which shuts down the groups and then invokes unbindCallback.
        if(serverChannel != null) {
            unbindUniJSCallback = unbindCallback;
            serverChannel.close();
        } else {
            // With no client, the groups are shut down at once, which ends the listener running on
            // them, and the answer is sent immediately.
            shutdownServerEventGroups();
            JSONObject ret = new JSONObject();
            ret.put(KEY_CODE, CODE_NO_ERROR);
            ret.put(KEY_DATA, null);
            if(unbindCallback !=null) {
                // invoke, unlike invokeAndKeepAlive, gives a one-shot answer.
                unbindCallback.invoke(ret);
            }
        }
    }

    /**
     * 发送数据到客户端
     *
     * @param param {data:'xxx', charset(default utf-8 or hex）}
     * @param uniJSCallback 发送结果会返回通知
     */
    @UniJSMethod(uiThread = false)
    public void sendClient(JSONObject param, UniJSCallback uniJSCallback) {
        // Starts as CODE_INVALID_PARAMS, so both early rejections below report -1 with a reason in
        // data. It becomes CODE_CONNECTION_LOST when no client is connected, or CODE_NO_ERROR once
        // the write is queued.
        int code = CODE_INVALID_PARAMS;
        if(serverChannel == null) {
            code = CODE_CONNECTION_LOST;
        } else {
            boolean isHexCharset = false;
            Charset charset = CharsetUtil.UTF_8;
            String charsetString = (String) param.get(KEY_CHARSET);
            if(!TextUtils.isEmpty(charsetString)) {
                if(Charset.isSupported(charsetString)) {
                    charset = Charset.forName(charsetString);
                } else if(KEY_HEX.equals(charsetString)){
                    isHexCharset = true;
                } else {
                    if(uniJSCallback != null) {
                        JSONObject ret = new JSONObject();
                        ret.put(KEY_CODE, code);
                        ret.put(KEY_DATA, "charset:"+charsetString+" not support");
                        uniJSCallback.invokeAndKeepAlive(ret);
                    }
                    return;
                }
            }

            String dataString = (String) param.get(KEY_DATA);
            // A missing string and an empty string are both rejected, so zero-length writes never
            // happen.
            if(TextUtils.isEmpty(dataString)) {
                if(uniJSCallback != null) {
                    JSONObject ret = new JSONObject();
                    ret.put(KEY_CODE, code);
                    ret.put(KEY_DATA, "data invalid");
                    uniJSCallback.invokeAndKeepAlive(ret);
                }
                return;
            }

            ByteBuf byteBuf = Unpooled.buffer();
            // In hex mode "01 ff" is sent as the two bytes 0x01 0xFF.
            byteBuf.writeBytes(isHexCharset ? HexStringToBinary(dataString) : dataString.getBytes(charset));
            // writeAndFlush is asynchronous and its future is not checked, so CODE_NO_ERROR means
            // the write was queued, not that it was delivered.
            serverChannel.writeAndFlush(byteBuf);
            code = CODE_NO_ERROR;
        }
        if(uniJSCallback != null) {
            JSONObject ret = new JSONObject();
            ret.put(KEY_CODE, code);
            uniJSCallback.invokeAndKeepAlive(ret);
        }
    }

    /**
     *
     * 连接tcp server
     *
     * @param param {ip, port,  charset(default utf-8 or hex）}
     * @param uniJSCallback 连接结果会返回通知
     */
    @UniJSMethod(uiThread = false)
    public void connect(JSONObject param, UniJSCallback uniJSCallback) {
        // Stored first, so parameter errors are reported on it; every later event of this
        // connection goes here too.
        clientUniJSCallback = uniJSCallback;

        String ip = (String) param.get(KEY_IP);
        // Unlike bind, connect requires an ip.
        if(TextUtils.isEmpty(ip)) {
            clientEventCallback(CODE_INVALID_PARAMS, "ip string:"+ip);
            return;
        }

        String portStr = (String) param.get(KEY_PORT);
        if(TextUtils.isEmpty(portStr)) {
            clientEventCallback(CODE_INVALID_PARAMS, "port string:"+portStr);
            return;
        }

        boolean isHexCharset = false;
        Charset charset = CharsetUtil.UTF_8;
        String charsetString = (String) param.get(KEY_CHARSET);
        if(!TextUtils.isEmpty(charsetString)) {
            if(Charset.isSupported(charsetString)) {
                charset = Charset.forName(charsetString);
            } else if(KEY_HEX.equals(charsetString)){
                isHexCharset = true;
            } else {
                clientEventCallback(CODE_INVALID_PARAMS, "charset:"+charsetString+" not support");
                return;
            }
        }

        // clientChannel is set only once a connection succeeds, so this refuses a second connect
        // while one is established.
        if(clientChannel != null) {
            clientEventCallback(CODE_CONNECT_FAIL, "channel already existed");
            return;
        }
        int port = 0;
        try {
            port = Integer.parseInt(portStr);
        } catch (NumberFormatException e) {
            clientEventCallback(CODE_INVALID_PARAMS, e.getLocalizedMessage());
            return;
        }

        // Each connection gets its own event loop group, which channelInactive shuts down when the
        // connection ends.
        final EventLoopGroup eventLoopGroup = new NioEventLoopGroup();

        final boolean finalIsHexCharset = isHexCharset;
        final Charset finalCharset = charset;
        // TCP_NODELAY sends small writes immediately, and an unreachable server is given up after
        // TCP_NET_CONNECT_TIMEOUT (3000 ms).
        new Bootstrap()
                .group(eventLoopGroup)
                .channel(NioSocketChannel.class)
                .option(ChannelOption.SO_KEEPALIVE, true)
                .option(ChannelOption.TCP_NODELAY, true)// 禁用nagle算法
                .option(ChannelOption.CONNECT_TIMEOUT_MILLIS, TCP_NET_CONNECT_TIMEOUT)
                .handler(new ChannelInitializer<SocketChannel>() {

                    @Override
                    protected void initChannel(SocketChannel ch) {
                        // SimpleChannelInboundHandler releases each ByteBuf after channelRead0
                        // returns, which is why the bytes are copied out first.
                        ch.pipeline().addLast(new SimpleChannelInboundHandler<ByteBuf>() {
                            @Override
                            public void channelActive(ChannelHandlerContext ctx) {
                                Channel channel = ctx.channel();
                                Log.d(TAG, "tcp local:" + channel.localAddress() + " remote:" + channel.remoteAddress());
                                // Reports success to JavaScript. send works once the connect
                                // listener below has stored clientChannel.
                                clientEventCallback(CODE_CONNECT_SUCCESS, null);
                            }

                            @Override
                            public void channelInactive(ChannelHandlerContext ctx) throws Exception {
                                Channel channel = ctx.channel();
                                Log.d(TAG, "tcp client " + "local:" + channel.localAddress() + " remote server:" + channel.remoteAddress());
                                super.channelInactive(ctx);
                                ctx.close();//在channelInactive中执行断开与服务端的连接
                                // The group served only this connection, so it is shut down here,
                                // whether the close came from disconnect, from the server or from
                                // an error.
                                eventLoopGroup.shutdownGracefully();
                                clientChannel = null;
                                // Sent for every end of an established connection, including one
                                // caused by disconnect, which has already answered its own
                                // callback.
                                clientEventCallback(CODE_DISCONNECT_SUCCESS, null);
                            }

                            @Override
                            protected void channelRead0(ChannelHandlerContext ctx, ByteBuf byteBuf) {
                                int byteLength = byteBuf.readableBytes();
                                byte[] bytes = new byte[byteLength];
                                byteBuf.readBytes(bytes);
                                // Same conversion as on the server side, using the charset chosen
                                // at connect time.
                                if(finalIsHexCharset) {
                                    String hex = HexBinaryToString(bytes, 0, byteLength);
                                    clientEventCallback(CODE_RECEIVE_DATA, hex);
                                } else {
                                    String text = new String(bytes, finalCharset);
                                    clientEventCallback(CODE_RECEIVE_DATA, text);
                                }
                            }
                            @Override
                            public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) {
                                Log.i(TAG, cause.getLocalizedMessage());
                                ctx.close();//抛出异常，断开与服务端的连接
                                // The error is reported with its message, and the close above
                                // leads to a separate CODE_DISCONNECT_SUCCESS event from
                                // channelInactive.
                                clientEventCallback(CODE_ERROR_OCCUR, cause.getLocalizedMessage());
                            }
                        });
                    }
                }).connect(ip, port).addListener(new ChannelFutureListener() {
                    @Override
                    public void operationComplete(ChannelFuture future) throws Exception {
                        // On failure the channel is closed, its group shut down and the cause
                        // reported as CODE_CONNECT_FAIL. connectCount is reset and clientChannel
                        // is recorded only on success.
                        if (!future.isSuccess()) {
                            Log.w(TAG, "tcp connect fail...");
                            future.channel().close(); //如果连接失败，则关掉连接
                            eventLoopGroup.shutdownGracefully();
                            clientEventCallback(CODE_CONNECT_FAIL, future.cause().getLocalizedMessage());
                        } else {
                            connectCount = 0;
                            clientChannel = future.channel();
                        }
                    }
                });
    }

    /**
     * 中断连接
     *
     * @param uniJSCallback 中断结果会返回通知
     */
    @UniJSMethod(uiThread = false)
    public void disconnect(UniJSCallback uniJSCallback) {
        // Closing is asynchronous: this answers CODE_NO_ERROR right away, and clientChannel stays
        // set until channelInactive clears it.
        int code = CODE_INVALID_PARAMS;
        if(clientChannel == null) {
            code = CODE_CONNECTION_LOST;
        } else {
            clientChannel.close();
            code = CODE_NO_ERROR;
        }
        if(uniJSCallback != null) {
            JSONObject ret = new JSONObject();
            ret.put(KEY_CODE, code);
            uniJSCallback.invokeAndKeepAlive(ret);
        }
    }

    /**
     * 发送数据
     *
     * @param param {data:'xxx', charset(default utf-8 or hex）}
     * @param uniJSCallback 发送结果会返回通知
     */
    @UniJSMethod(uiThread = false)
    public void send(JSONObject param, UniJSCallback uniJSCallback) {
        // Same checks and codes as sendClient, but it writes to the connection made by connect.
        int code = CODE_INVALID_PARAMS;
        if(clientChannel == null) {
            code = CODE_CONNECTION_LOST;
        } else {
            boolean isHexCharset = false;
            Charset charset = CharsetUtil.UTF_8;
            String charsetString = (String) param.get(KEY_CHARSET);
            if(!TextUtils.isEmpty(charsetString)) {
                if(Charset.isSupported(charsetString)) {
                    charset = Charset.forName(charsetString);
                } else if(KEY_HEX.equals(charsetString)){
                    isHexCharset = true;
                } else {
                    if(uniJSCallback != null) {
                        JSONObject ret = new JSONObject();
                        ret.put(KEY_CODE, code);
                        ret.put(KEY_DATA, "charset:"+charsetString+" not support");
                        uniJSCallback.invokeAndKeepAlive(ret);
                    }
                    return;
                }
            }

            String dataString = (String) param.get(KEY_DATA);
            if(TextUtils.isEmpty(dataString)) {
                if(uniJSCallback != null) {
                    JSONObject ret = new JSONObject();
                    ret.put(KEY_CODE, code);
                    ret.put(KEY_DATA, "data invalid");
                    uniJSCallback.invokeAndKeepAlive(ret);
                }
                return;
            }

            ByteBuf byteBuf = Unpooled.buffer();
            byteBuf.writeBytes(isHexCharset ? HexStringToBinary(dataString) : dataString.getBytes(charset));
            // Queued asynchronously, so CODE_NO_ERROR means the data was accepted for sending.
            clientChannel.writeAndFlush(byteBuf);
            code = CODE_NO_ERROR;
        }
        if(uniJSCallback != null) {
            JSONObject ret = new JSONObject();
            ret.put(KEY_CODE, code);
            uniJSCallback.invokeAndKeepAlive(ret);
        }
    }

    /**
     * Sends {code, data} to the callback of the latest bind and keeps that callback alive for
     * further events. Events are dropped when no bind has stored a callback.
     */
    private void serverEventCallback(int code, Object eventResult) {
        if(serverUniJSCallback != null) {
            JSONObject ret = new JSONObject();
            ret.put(KEY_CODE, code);
            ret.put(KEY_DATA, eventResult);
            serverUniJSCallback.invokeAndKeepAlive(ret);
        }
    }

    /**
     * Client-side counterpart that uses the callback of the latest connect.
     */
    private void clientEventCallback(int code, Object eventResult) {
        if(clientUniJSCallback != null) {
            JSONObject ret = new JSONObject();
            ret.put(KEY_CODE, code);
            ret.put(KEY_DATA, eventResult);
            clientUniJSCallback.invokeAndKeepAlive(ret);
        }
    }

    /**
     * Setting the fields to null makes the next bind create new groups, since a group that has
     * been shut down cannot be reused.
     */
    private void shutdownServerEventGroups() {
        if(workerGroup != null) {
            workerGroup.shutdownGracefully();
            workerGroup = null;
        }
        if(bossGroup != null) {
            bossGroup.shutdownGracefully();
            bossGroup = null;
        }
    }

    /**
     * 对输入的16进制字符串进行解码
     */
    private static byte[] HexStringToBinary(String data) {
        // Null or empty input gives null, though callers already reject empty data.
        if(TextUtils.isEmpty(data)) return null;
        // Spaces are removed first, so "0A 1b" becomes "0A1b".
        data = data.replaceAll(" ", "");
        // Two digits make one byte; with an odd digit count, the last digit is not read.
        byte[] hex = new byte[data.length() / 2];
        int j = 0;
        for (int i = 0; i < hex.length; i++) {
            // Each byte is built from a high and a low digit: '1' and 'b' give (1 << 4) | 11 =
            // 0x1B.
            byte temp = (byte) (Character.digit(data.charAt(j++), 16) & 0xff);
            temp = (byte) ((temp << 4) | (Character.digit(data.charAt(j++), 16) & 0xff));
            hex[i] = temp;
        }
        return hex;
    }

    /**
     * 对输入的数据进行16进制编码
     *
     * @param input 要编码的数组
     * @param start 开始位置
     * @param num   数组分量数目
     */
    private static String HexBinaryToString(byte[] input, int start, int num) {
        //空值检测
        if ( (input == null) || (input.length == 0) || (num > input.length) ) {
            // Null input, an empty array, or a num larger than the array yields an empty string.
            return "";
        }
        StringBuilder output = new StringBuilder(input.length * 2);
        //开始转换
        for (int i = 0, j = start; i < num && j < input.length; i++, j++) {
            // The loop stops after num bytes or at the end of the array, whichever comes first.
            byte temp = input[j];
            // Masking after the shift keeps sign extension out of the index, so byte 0xFF (-1)
            // gives high 15 and low 15, which is "FF".
            int hight = (temp >> 4) & 0x0f;
            output.append(hexCodeArray[hight]);
            int lower = temp & 0x0f;
            output.append(hexCodeArray[lower]);
        }
        return output.toString();
    }
}
