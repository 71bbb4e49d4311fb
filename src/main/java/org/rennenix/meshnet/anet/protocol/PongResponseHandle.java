/*
 * Registered under "pong" in MessageParser; builds a PongResponseMessage carrying only the reply's
 * txid.
 */
package org.rennenix.meshnet.anet.protocol;

import java.nio.ByteBuffer;
import java.util.Map;

public class PongResponseHandle implements ResponseHandle {

	@SuppressWarnings({"rawtypes" })
	@Override
	public PongResponseMessage parseMessage(Map map) {
		// The txid value is a ByteBuffer, and its backing array is decoded with the platform
		// charset.
		String TxId =new String(((ByteBuffer)map.get(ByteBuffer.wrap("txid".getBytes()))).array());
		PongResponseMessage message = new PongResponseMessage();
		message.setTxId(TxId);
		return message;
	}

}
