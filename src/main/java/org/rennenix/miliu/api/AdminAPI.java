/*
 * Blocking wrapper around an AdminClient that runs on its own thread. call sends a request, then
 * waits on mReplies, which the listener callbacks fill by txid, until a matching reply arrives or
 * TIMEOUT_MS passes. Each send first reconnects if the client thread has died, and every txid used
 * is remembered, so a late reply to an earlier send still counts. Error replies become
 * IOExceptions, and since call is synchronized, each instance has only one request in flight.
 */
package org.rennenix.miliu.api;

import android.text.TextUtils;

import java.io.IOException;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.rennenix.meshnet.anet.AdminClient;
import org.rennenix.meshnet.anet.AdminListener;
import org.rennenix.meshnet.anet.Message;
import org.rennenix.meshnet.anet.RequestMessage;
import org.rennenix.meshnet.anet.ResponseMessage;
import org.rennenix.meshnet.anet.protocol.CorepidRequestMessage;
import org.rennenix.meshnet.anet.protocol.CorepidResponseMessage;
import org.rennenix.meshnet.anet.protocol.ErrorResponseMessage;
import org.rennenix.meshnet.anet.protocol.PeerStatsRequestMessage;
import org.rennenix.meshnet.anet.protocol.PeerStatsResponseMessage;

/**
 * AdminAsyncAPI的同步版本: 每个调用发出请求后等待回复, 超时或出错时抛出IOException.
 */
public class AdminAPI implements AdminListener {

    // 等待回复的总时间, 及未收到回复时重发的间隔(毫秒)
    private static final long TIMEOUT_MS = 5000;
    private static final long RESEND_MS = 2000;
    // 连接尚未建立(请求被丢弃)时重试的间隔
    private static final long RETRY_MS = 50;

    private final String mIp;
    private final int mPort;
    private final String mPassword;

    /**
     * Replaced by connect once its thread has ended; used from the constructor and from call,
     * which holds the instance lock.
     */
    private AdminClient mAdminClient;
    private Thread mThread;

    // 已收到的回复, 按txid
    private final Map<String, List<ResponseMessage>> mReplies = new HashMap<>();

    public AdminAPI(InetAddress address, int port, String password) {
        mIp = address.getHostAddress();
        mPort = port;
        mPassword = password;
        connect();
    }

    /**
     * The client thread ends when its channel closes (e.g. the port was unreachable while anet
     * was down); a new client is opened then.
     */
    private void connect() {
        // A running thread is reused; a dead one means its client is shut down and a fresh client
        // is created, registered and started.
        if (mThread == null || !mThread.isAlive()) {
            if (mAdminClient != null) {
                mAdminClient.shutdown();
            }
            mAdminClient = new AdminClient(mIp, mPort, mPassword);
            mAdminClient.registerListener(this);
            mThread = new Thread(mAdminClient);
            mThread.start();
        }
    }

    /**
     * Sends the request and returns every part of its reply. AdminClient drops a request made
     * while its channel is not up yet (the request then keeps its txid and has no cookie), so it
     * is tried again shortly; a request sent without reply is sent again every RESEND_MS.
     */
    private synchronized List<ResponseMessage> call(RequestMessage request) throws IOException {
        List<String> txids = new ArrayList<>();
        synchronized (mReplies) {
            // Clears replies left over from an earlier call so they cannot match this request's
            // txids.
            mReplies.clear();
        }
        long end = System.currentTimeMillis() + TIMEOUT_MS;
        long next = 0;
        // Wakes at the next send time, at the deadline or on a callback's notify. A dropped send
        // retries after 50 ms and a sent one after 2000 ms, so a request that is sent goes out at
        // 0, 2000 and 4000 ms before the 5000 ms deadline.
        for (long now = System.currentTimeMillis(); now < end; now = System.currentTimeMillis()) {
            if (now >= next) {
                connect();
                String txid = request.getTxId();
                mAdminClient.handle(request);
                // AdminClient gives the request the txid of the cookie request it waits on
                boolean sent = !txid.equals(request.getTxId()) || !TextUtils.isEmpty(request.getCookie());
                // The txid read after handle is the one the reply will carry, so it is recorded
                // even when handle changed it.
                txids.add(request.getTxId());
                next = now + (sent ? RESEND_MS : RETRY_MS);
            }
            synchronized (mReplies) {
                for (String txid : txids) {
                    List<ResponseMessage> replies = mReplies.get(txid);
                    if (replies != null) {
                        // Only the first element is checked, because onError stores an error as a
                        // one-element list.
                        if (replies.get(0).getType() == Message.ERROR) {
                            throw new IOException("anet error: " + ((ErrorResponseMessage) replies.get(0)).getError());
                        }
                        return replies;
                    }
                }
                try {
                    // Waits until the next send time or the deadline, whichever is sooner, and at
                    // least 1 ms, because wait(0) would block until notified.
                    mReplies.wait(Math.max(1, Math.min(next, end) - now));
                } catch (InterruptedException e) {
                    throw new IOException(e);
                }
            }
        }
        throw new IOException("No reply from anet " + mIp + ":" + mPort);
    }

    @Override
    public void onResponse(List<ResponseMessage> responses) {
        synchronized (mReplies) {
            // Keyed by the first part's txid, with the parts copied into a new list.
            mReplies.put(responses.get(0).getTxId(), new ArrayList<>(responses));
            mReplies.notifyAll();
        }
    }

    @Override
    public void onError(ResponseMessage errorResponse) {
        List<ResponseMessage> replies = new ArrayList<>();
        replies.add(errorResponse);
        synchronized (mReplies) {
            mReplies.put(errorResponse.getTxId(), replies);
            mReplies.notifyAll();
        }
    }

    /**
     * Core进程Id
     */
    public int Core_pid() throws IOException {
        CorepidResponseMessage response = (CorepidResponseMessage) call(new CorepidRequestMessage()).get(0);
        // The pid arrives as a string; a non-numeric one throws NumberFormatException rather than
        // IOException.
        return Integer.parseInt(response.getPid());
    }

    /**
     * 所有节点的流量
     * @return {发送字节数, 接收字节数}
     */
    public int[] InterfaceController_peerStats() throws IOException {
        int[] send_recv = new int[2];
        // A reply can come in several parts, so every peer of every part is added in: index 0 gets
        // bytesOut and index 1 bytesIn, and both stay 0 when there are no peers.
        for (ResponseMessage response : call(new PeerStatsRequestMessage())) {
            for (PeerStatsResponseMessage.Peer peer : ((PeerStatsResponseMessage) response).getPeers()) {
                send_recv[0] += peer.bytesOut;
                send_recv[1] += peer.bytesIn;
            }
        }
        return send_recv;
    }
}
