/*
 * Builds an ErrorResponseMessage from a reply's "txid" and "error" byte strings, decoded with the
 * default charset; a missing key throws NullPointerException.
 */
package org.rennenix.meshnet.anet.protocol;

import java.nio.ByteBuffer;
import java.util.Map;

public class ErrorResponseHandle implements ResponseHandle {

	@SuppressWarnings("rawtypes")
	@Override
	public ErrorResponseMessage parseMessage(Map data) {	
		String TxId = new String(
				((ByteBuffer)data.get(ByteBuffer.wrap("txid".getBytes()))).array()
		);
		
		String errorStr = new String(
				((ByteBuffer)data.get(ByteBuffer.wrap("error".getBytes()))).array()
		);
		
		ErrorResponseMessage response = new ErrorResponseMessage(errorStr);
		response.setTxId(TxId);
		
		return response;
	}
}
