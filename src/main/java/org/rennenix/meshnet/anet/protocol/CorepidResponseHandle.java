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
		// pid is kept as text. A missing txid or pid throws NullPointerException.
		String pid = ((Long)data.get(ByteBuffer.wrap("pid".getBytes()))).toString();
		
		CorepidResponseMessage response = new CorepidResponseMessage(pid);
		response.setTxId(TxId);
		
		return response;
	}
}
