/*
 * Runs a UDP client to the admin endpoint given by ip and port, using Netty's blocking transport;
 * run() connects and then blocks its thread until the channel closes. A request without a cookie
 * is parked in mPerformCommands under the id of a fresh cookie request. When the cookie reply
 * arrives, performReal stamps cookie, auth token and id onto it and sends it. Replies are
 * collected per id in mCommandResults until one arrives without the more flag, then handed to
 * every AdminListener; errors go to onError. Caller threads and the Netty thread share these
 * collections, so each is used under its own lock.
 */
package org.rennenix.meshnet.anet;

import android.text.TextUtils;
import android.util.Log;

import io.netty.bootstrap.Bootstrap;
import io.netty.channel.Channel;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelFutureListener;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelPipeline;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.channel.oio.OioEventLoopGroup;
import io.netty.channel.socket.DatagramChannel;
import io.netty.channel.socket.oio.OioDatagramChannel;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.rennenix.meshnet.anet.protocol.CookieRequestMessage;
import org.rennenix.meshnet.anet.protocol.CookieResponseMessage;
import org.rennenix.meshnet.anet.protocol.ErrorResponseMessage;

/**
 * adminclient
 */
public class AdminClient implements Runnable {

    private final static String TAG = AdminClient.class.getSimpleName();

    public final String ANET_COMMAND = "anet.command";
    public final String BCAST_ANET_RESPONSE = "bcast.anet.response";
    public final String ANET_RESPONSE_RESULT = "res";

    private final InetSocketAddress mAdminAddress;            // Socket地址
    private final String mAuthToken;     // 认证Token
    private EventLoopGroup mAdminBoss = null;                 // UDP连接监听所用的线程组

    private boolean mValidated = false;    // 是否通过认证

    /**
     * Set by the connect listener (and run()) once connect completes; perform() treats null or
     * inactive as no connection.
     */
    private volatile Channel mUdpConnectedPoint = null;

    // 监听socket连接状态
    private final ChannelFutureListener mConnectListener = new ChannelFutureListener() {
        @Override
        public void operationComplete(ChannelFuture future) throws Exception {
            // The channel is stored before the first cookie request so perform() sees it active.
            // On failure only a log line is written, and sync() in run() then throws into its
            // catch.
            if (future.isSuccess()) {
                mUdpConnectedPoint = future.channel();
                // A cookie request has type COOKIE, so perform() writes it directly without
                // parking anything; its reply finds no command in performReal and is ignored.
                perform(new CookieRequestMessage());
            } else {
                Log.e(TAG, "Could not connect with ANET: " + mAdminAddress);
            }
        }
    };



    // 命令执行 / 记录 / 返回
    private final Map<String, RequestMessage> mPerformCommands = new HashMap<>();
    /**
     * Parts of a multi-part reply keyed by id; an entry lives from the first part until a part
     * with hasMore false, and is removed after listeners have seen it.
     */
    private final Map<String, ArrayList<ResponseMessage>> mCommandResults = new HashMap<>();

    private final ChannelFutureListener mPerformListener = new ChannelFutureListener() {
        @Override
        public void operationComplete(ChannelFuture future) throws Exception {
            if (future.isSuccess()) {
                Log.i(TAG, "Command write out to ANET process.");
            } else {
                future.cause().printStackTrace();
            }
        }
    };


    // AdminClient 事件监听
    private final List<AdminListener> mListeners = new LinkedList<>();


    public AdminClient(final String ip, final int port, final String auth) {
        // The address is built here but no socket is opened until run().
        this.mAdminAddress = new InetSocketAddress(ip, port);
        this.mAuthToken = auth;
    }


    /**
     * 创建UDP监听点
     * @return
     */
    private Bootstrap createUDPListeningPoint(){
        // The old group is stopped before a new one is made, so a client holds only one group at a
        // time.
        if (mAdminBoss != null) {
            mAdminBoss.shutdownGracefully();
        }

        Bootstrap bootstrap = new Bootstrap();

        mAdminBoss = new OioEventLoopGroup();

        // Outbound RequestMessages go through the encoder; inbound datagrams are decoded to
        // Message objects, and only ResponseMessage instances reach ConnectionHandler.
        bootstrap.group(mAdminBoss).channel(OioDatagramChannel.class)
                .remoteAddress(mAdminAddress)
                .handler(new ChannelInitializer<DatagramChannel>() {
                    @Override
                    protected void initChannel(DatagramChannel ch) throws Exception {

                        ChannelPipeline pipeline = ch.pipeline();
                        //单独的编解码handler
                        pipeline.addLast("encoder",new MessageEncoder());
                        pipeline.addLast("decoder",new MessageDatagramDecoder());

                        //内部类处理器
                        pipeline.addLast("handler", new ConnectionHandler());
                    }
                });

        return bootstrap;
    }

    /**
     * 注销监听器
     */
    public void unregisterListenerAll() {
        synchronized (mListeners) {
            mListeners.clear();
        }
    }


    @Override
    public void run() {

        try {
            // Blocks until the channel closes, so run() needs its own thread. A failed connect or
            // an interrupt lands in the catch and stops the group; a closed channel stops it too.
            mUdpConnectedPoint = createUDPListeningPoint().connect().addListener(mConnectListener).sync().channel();
            mUdpConnectedPoint.closeFuture().await();
            shutdown();
        } catch (Exception e) {
            shutdown();
        }
    }

    /**
     * 发送命令消息
     * @param command
     */
    private void perform(RequestMessage command) throws IOException {
        // Example: a request without a cookie takes the id T of a new cookie request. It is stored
        // under T and only the cookie request goes out; the COOKIE_RESPONSE carrying T later
        // releases it. Cookie requests and commands that already hold a cookie are written
        // directly.
        if (mUdpConnectedPoint != null && mUdpConnectedPoint.isActive()) {
            if (command.getType() != Message.COOKIE && TextUtils.isEmpty(command.getCookie())) {
                final CookieRequestMessage cookieCommand = new CookieRequestMessage();
                command.setTxId(cookieCommand.getTxId());
                synchronized (mPerformCommands) {
                    mPerformCommands.put(cookieCommand.getTxId(), command);
                }
                mUdpConnectedPoint.writeAndFlush(cookieCommand);
            } else {
                mUdpConnectedPoint.writeAndFlush(command);
            }
        } else {
            // 连接不可用, 清空待执行命令和结果
            synchronized (mPerformCommands) {
                // After this, replies still in flight for earlier ids find neither a parked
                // command nor partial results.
                mPerformCommands.clear();
            }
            synchronized (mCommandResults) {
                mCommandResults.clear();
            }
        }

    }


    /**
     * Runs on the Netty thread on each cookie reply; an id with no parked command does nothing.
     * The command stays parked after sending, so later replies for the same id can chain it again.
     */
    private void performReal(final String txid, final String cookie) {

        final RequestMessage command;

        synchronized (mPerformCommands) {
            command = mPerformCommands.get(txid);
        }

        if (command != null) {
            command.setCookie(cookie);
            command.setAuth(mAuthToken);
            command.setTxId(txid);
            // The channel is in use here because a reply has just arrived on it.
            ChannelFuture future = mUdpConnectedPoint.writeAndFlush(command);
            future.addListener(mPerformListener);
        }

    }



    /**
     * Public entry for callers; with no active channel the request is dropped and all pending
     * state is cleared.
     */
    public void handle(RequestMessage request) throws IOException {
        perform(request);
    }


    public void shutdown() {

        if (mAdminBoss != null) {
            mAdminBoss.shutdownGracefully();
        }
    }


    /**
     * 连接管理
     */
    private class ConnectionHandler extends SimpleChannelInboundHandler<ResponseMessage> {

        @Override
        protected void channelRead0(ChannelHandlerContext ctx, ResponseMessage msg) throws Exception {

            Log.d(TAG, "Received anet message from server: type " + msg.getType());

            // 默认认证成功
            if (!AdminClient.this.mValidated) {
                AdminClient.this.mValidated = true;
            }

            // Cookie replies release a parked command, errors end the transaction, and any other
            // reply counts as one part of a command result.
            if (msg.getType() == Message.COOKIE_RESPONSE) {

                // Cookie --> 通过TXID检索命令吧
                final CookieResponseMessage cookieMsg = (CookieResponseMessage) msg;
                performReal(cookieMsg.getTxId(), cookieMsg.getCookie());

            } else if (msg.getType() == Message.ERROR) {

                // Error
                synchronized (mPerformCommands) {
                    // An error removes the parked command, so no chained re-send follows for this
                    // id.
                    mPerformCommands.remove(msg.getTxId());
                }
                Log.d(TAG, "ANET Error: " + ((ErrorResponseMessage) msg).getError());
                synchronized (mListeners) {
                    for (AdminListener l : mListeners) {
                        l.onError(msg);
                    }
                }

            } else {

                // Delete command
                if (!msg.hasMore()) {
                    synchronized (mPerformCommands) {
                        mPerformCommands.remove(msg.getTxId());
                    }
                }

                // Response -> mutiple
                synchronized (mCommandResults) {
                    ArrayList<ResponseMessage> results = mCommandResults.get(msg.getTxId());
                    if (results == null) {
                        results = new ArrayList<>();
                        mCommandResults.put(msg.getTxId(), results);
                    }

                    results.add(msg);

                    // Listeners get the list of every part in arrival order. They run on the Netty
                    // thread while the results and listener locks are held.
                    if (!msg.hasMore()) {
                        synchronized (mListeners) {
                            for (AdminListener l : mListeners) {
                                l.onResponse(results);
                            }
                        }
                        mCommandResults.remove(msg.getTxId());
                    }
                }

                // Response |> chain command
                RequestMessage command = null;
                synchronized (mPerformCommands) {
                    command = mPerformCommands.get(msg.getTxId());
                }

                // A command is still parked only after a part with more set. It is re-sent with
                // more set and, since it now holds a cookie, goes out directly. After the final
                // part it was removed above, so nothing is sent.
                if (command != null) {
                    command.setMore(msg.hasMore());
                    perform(command);
                }
            }

        }

        @Override
        public void channelReadComplete(ChannelHandlerContext ctx) throws Exception {
            ctx.flush();
        }

        @Override
        public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) throws Exception {
            cause.printStackTrace();
            // Closing the channel ends the await in run(), which then shuts the group down.
            ctx.close();
        }

    }


    /**
     * 为UDP连接Channel注册消息处理器, 支持多个处理器
     * @param listener
     */
    public void registerListener(AdminListener listener) {
        synchronized (mListeners) {
            // Removing first keeps a single entry per listener and moves a re-registered one to
            // the end of the notify order.
            mListeners.remove(listener);
            mListeners.add(listener);
        }
    }

    /**
     * 注销监听器
     * @param listener
     */
    public void unregisterListener(AdminListener listener) {
        synchronized (mListeners) {
            mListeners.remove(listener);
        }
    }



}
