/*
 * Turns each received datagram into at most one Message. Packets of four bytes or fewer are logged
 * and dropped. Longer ones are parsed by MessageParser, and a null result or any exception adds
 * nothing, so the handler sees nothing for them.
 */
package org.rennenix.meshnet.anet;

import android.util.Log;

import io.netty.buffer.ByteBufUtil;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.socket.DatagramPacket;
import io.netty.handler.codec.MessageToMessageDecoder;

import java.util.List;

import org.rennenix.meshnet.anet.protocol.MessageParser;

/**
 * 支持DatagramPacket的解码器
 */
public class MessageDatagramDecoder extends MessageToMessageDecoder<DatagramPacket> {

    private static String TAG = MessageDatagramDecoder.class.getSimpleName();

    @Override
    protected void decode(ChannelHandlerContext ctx, DatagramPacket msg, List<Object> out) throws Exception {

        int length = msg.content().readableBytes();
        if (length <= 4) {
            Log.e(TAG, "Read " + length + " bytes, too short to discard.");
        } else {

            try {
                // 解析消息
                Message response = MessageParser.parser(ByteBufUtil.getBytes(msg.content()), length);
                if (response != null) {
                    out.add(response);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
