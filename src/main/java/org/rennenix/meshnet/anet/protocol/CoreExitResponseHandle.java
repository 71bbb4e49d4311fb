/*
 * Turns a Core_exit reply into a CoreExitResponseMessage carrying only its txid; a reply without
 * "txid" throws NullPointerException.
 */
package org.rennenix.meshnet.anet.protocol;

import java.nio.ByteBuffer;
import java.util.Map;

public class CoreExitResponseHandle implements ResponseHandle {

	@SuppressWarnings("rawtypes")
	@Override
	public CoreExitResponseMessage parseMessage(Map data) {
		String TxId = new String(
				((ByteBuffer)data.get(ByteBuffer.wrap("txid".getBytes()))).array()
		);
		
		CoreExitResponseMessage response = new CoreExitResponseMessage();
		response.setTxId(TxId);
		
		return response;		
	}
}
