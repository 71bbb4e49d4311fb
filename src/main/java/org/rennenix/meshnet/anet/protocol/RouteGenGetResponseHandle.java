/*
 * Registered under "routes" in MessageParser; wraps the decoded map in a
 * RouteGenGetResponseMessage.
 */
package org.rennenix.meshnet.anet.protocol;

import java.util.Map;

public class RouteGenGetResponseHandle implements ResponseHandle {

	@SuppressWarnings({ "rawtypes", "unchecked" })
	@Override
	public RouteGenGetResponseMessage parseMessage(Map map) {
		return new RouteGenGetResponseMessage(map);
	}

}
