/*
 * Hands the decoded reply map to AdminFunctionAvailableResponseMessage, whose constructor does all
 * the parsing.
 */
package org.rennenix.meshnet.anet.protocol;

import java.util.Map;

public class AdminFunctionAvailableResponseHandle implements ResponseHandle {

	@SuppressWarnings("rawtypes")
	@Override
	public AdminFunctionAvailableResponseMessage parseMessage(Map data) {
		
		return new AdminFunctionAvailableResponseMessage(data);
	}
}
