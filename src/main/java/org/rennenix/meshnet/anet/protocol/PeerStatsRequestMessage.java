/*
 * Describes the argument-free InterfaceController_peerStats request and names PEER_STATS_RESPONSE
 * as the reply type it expects.
 */
package org.rennenix.meshnet.anet.protocol;

import org.rennenix.meshnet.anet.RequestMessage;

public class PeerStatsRequestMessage extends RequestMessage {
	private static final long serialVersionUID = 6945941694783907298L;

	public PeerStatsRequestMessage(){
		super(PEER_STATS);
	}
	
	/**
	 * Adds nothing, since this call takes no arguments.
	 */
	@Override
	protected void buildArguments() {
	}

	@Override
	protected String getFunctionName() {
		return "InterfaceController_peerStats";
	}

	@Override
	public int getResponseType() {
		return PEER_STATS_RESPONSE;
	}
}
