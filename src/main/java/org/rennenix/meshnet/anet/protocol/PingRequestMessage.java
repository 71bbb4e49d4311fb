/*
 * Builds the argument-free "ping" request and expects a PONG reply.
 */
package org.rennenix.meshnet.anet.protocol;

import org.rennenix.meshnet.anet.RequestMessage;

public class PingRequestMessage extends RequestMessage {
	private static final String FUNCTION = "ping";
	private static final long serialVersionUID = 1084194406822953049L;

	public PingRequestMessage(){
		super(PING);
	}

	@Override
	protected final String getFunctionName() {
		return FUNCTION;
	}

	@Override
	protected void buildArguments() {
	}

	@Override
	public int getResponseType() {
		return PONG;
	}

}
