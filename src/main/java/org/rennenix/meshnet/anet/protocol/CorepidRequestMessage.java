/*
 * Requests the process id with q "Core_pid" and no arguments of its own; the reply is decoded as
 * CORE_PID_RESPONSE into a CorepidResponseMessage.
 */
package org.rennenix.meshnet.anet.protocol;

import org.rennenix.meshnet.anet.RequestMessage;

/**
 * request process id from server.
 */
public class CorepidRequestMessage extends RequestMessage {

	private static final long serialVersionUID = 6676866092439440291L;
	private static final String FUNCTION = "Core_pid";

	public CorepidRequestMessage() {
		super(CORE_PID);
	}

	@Override
	protected String getFunctionName() {
		return FUNCTION;
	}

	@Override
	public int getResponseType() {
		return CORE_PID_RESPONSE;
	}

	@Override
	protected void buildArguments() {
		
	}
}
