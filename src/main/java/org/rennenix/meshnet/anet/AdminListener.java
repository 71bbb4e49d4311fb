/*
 * Callback for admin replies: the complete list of parts for a command, or one error reply.
 */
package org.rennenix.meshnet.anet;

import java.util.List;

/**
 * 消息监听接口
 */
public interface AdminListener {
    void onResponse(List<ResponseMessage> responses);

    void onError(ResponseMessage errorResponse);
}
