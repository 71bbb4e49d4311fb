/*
 * Writes each outgoing RequestMessage as the bytes from its populate() call; other outbound
 * objects pass through this encoder untouched.
 */
package org.rennenix.meshnet.anet;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.MessageToByteEncoder;

/**
 * RequestMessage 编码
 */
public class MessageEncoder extends MessageToByteEncoder<RequestMessage> {

    private static final String TAG = MessageEncoder.class.getSimpleName();

    @Override
    protected void encode(ChannelHandlerContext ctx, RequestMessage msg, ByteBuf out) {
        out.writeBytes(msg.populate());
    }

}
