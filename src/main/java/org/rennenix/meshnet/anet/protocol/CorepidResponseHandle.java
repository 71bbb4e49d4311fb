package org.rennenix.meshnet.anet.protocol;

import java.nio.ByteBuffer;
import java.util.Map;

public class CorepidResponseHandle implements ResponseHandle {

	@SuppressWarnings("rawtypes")
	@Override
	public CorepidResponseMessage parseMessage(Map data) {
		String TxId = new String(
				((ByteBuffer)data.get(ByteBuffer.wrap("txid".getBytes()))).array()
		);
		// pid is kept as text, not parsed to a number. A missing txid or pid throws
		// NullPointerException.
		String pid = new String(
				((ByteBuffer)data.get(ByteBuffer.wrap("pid".getBytes()))).array()
		);
		
		CorepidResponseMessage response = new CorepidResponseMessage(pid);
		response.setTxId(TxId);
		
		return response;
	}
}
