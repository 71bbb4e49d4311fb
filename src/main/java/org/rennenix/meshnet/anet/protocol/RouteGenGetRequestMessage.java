/*
 * Request whose function name is supplied by the caller and whose reply is expected as
 * ROUTEGEN_GET_RESPONSE.
 */
package org.rennenix.meshnet.anet.protocol;

import org.rennenix.meshnet.anet.RequestMessage;

public class RouteGenGetRequestMessage extends RequestMessage {
	private final String mMethod;

	public RouteGenGetRequestMessage(String method){
		super(ROUTEGEN_GET);
		mMethod = method;
	}

	@Override
	protected final String getFunctionName() {
		// Returns whatever the constructor received, so the caller chooses the admin function that
		// is called.
		return mMethod;
	}

	@Override
	protected void buildArguments() {
	}

	@Override
	public int getResponseType() {
		return ROUTEGEN_GET_RESPONSE;
	}
}
