/*
 * Registered under "peers" in MessageParser; wraps the decoded map in a PeerStatsResponseMessage.
 */
package org.rennenix.meshnet.anet.protocol;

import java.util.Map;

public class PeerStatsResponseHandle implements ResponseHandle {

	@SuppressWarnings({ "unchecked", "rawtypes" })
	@Override
	public PeerStatsResponseMessage parseMessage(Map map) {
		return new PeerStatsResponseMessage(map);
	}

}
