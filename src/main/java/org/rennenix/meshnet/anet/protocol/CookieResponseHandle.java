/*
 * Builds a CookieResponseMessage from a decoded reply's "txid" and "cookie" byte strings. If
 * either key is missing, the cast value is null and array() throws NullPointerException.
 */
package org.rennenix.meshnet.anet.protocol;

import java.nio.ByteBuffer;
import java.util.Map;

public class CookieResponseHandle implements ResponseHandle {

	@SuppressWarnings("rawtypes")
	@Override
	public CookieResponseMessage parseMessage(Map data) {
		String TxId = new String(
				((ByteBuffer)data.get(ByteBuffer.wrap("txid".getBytes()))).array()
		);
		
		String CookieStr = new String(
				((ByteBuffer)data.get(ByteBuffer.wrap("cookie".getBytes()))).array()
		);
		
		CookieResponseMessage response = new CookieResponseMessage(CookieStr);
		response.setTxId(TxId);
		
		return response;
	}
	
}
