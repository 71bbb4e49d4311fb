/*
 * Wraps an AdminClient that runs on its own thread, started in the constructor, and exposes one
 * method per admin request. Each request method builds a request message and passes it to the
 * client's handle method. None of these methods returns a reply, and any IOException from handle
 * reaches the caller. Listeners are added to and removed from the same client, and shutdown stops
 * the client before dropping every listener.
 */
package org.rennenix.miliu.api;

import java.io.IOException;

import org.rennenix.meshnet.anet.AdminClient;
import org.rennenix.meshnet.anet.AdminListener;
import org.rennenix.meshnet.anet.protocol.AdminFunctionAvailableRequestMessage;
import org.rennenix.meshnet.anet.protocol.CoreExitRequestMessage;
import org.rennenix.meshnet.anet.protocol.CorepidRequestMessage;
import org.rennenix.meshnet.anet.protocol.PeerStatsRequestMessage;
import org.rennenix.meshnet.anet.protocol.PingRequestMessage;
import org.rennenix.meshnet.anet.protocol.RouteGenGetRequestMessage;

public class AdminAsyncAPI {

    /**
     * Shared by every method. It is created once in the constructor and serves both as the
     * thread's Runnable and as the target of every request.
     */
    private final AdminClient mAdminClient;

    private final Thread mThread;

    public AdminAsyncAPI(String ip, int port, String token) {
        mAdminClient = new AdminClient(ip, port, token);
        // The thread starts here, before any request method can be called on this object.
        mThread = new Thread(mAdminClient);
        mThread.start();
    }

    /**
     * Core进程Id
     * @throws IOException
     */
    public void Core_pid() throws IOException {
        mAdminClient.handle(new CorepidRequestMessage());
    }

    /**
     * 请求核心信息，一般用于测试连接通不通
     * @throws IOException
     */
    public void ping() throws IOException {
        mAdminClient.handle(new PingRequestMessage());
    }

    /**
     * 查看连接的节点
     * @throws IOException
     */
    public void InterfaceController_peerStats() throws IOException {
        mAdminClient.handle(new PeerStatsRequestMessage());
    }

    /**
     * 查看可用的方法
     * @throws IOException
     */
    public void Admin_availableFunctions() throws IOException {
        mAdminClient.handle(new AdminFunctionAvailableRequestMessage());
    }

    /**
     * 退出Core
     * @throws IOException
     */
    public void Core_exit() throws IOException {
        mAdminClient.handle(new CoreExitRequestMessage());
    }

    public void RouteGen_getGeneratedRoutes() throws IOException {
        // Unlike the other requests, this message takes the admin function name as a constructor
        // argument.
        mAdminClient.handle(new RouteGenGetRequestMessage("RouteGen_getGeneratedRoutes"));
    }

    public void registerAdminListener(AdminListener listener) {
        mAdminClient.registerListener(listener);
    }

    public void unregisterAdminListener(AdminListener listener) {
        mAdminClient.unregisterListener(listener);
    }

    public void shutdown() {
        // The client is shut down first, and then all of its listeners are removed.
        mAdminClient.shutdown();
        mAdminClient.unregisterListenerAll();
    }

}
