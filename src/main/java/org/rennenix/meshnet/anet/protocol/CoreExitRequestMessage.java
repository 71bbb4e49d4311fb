/*
 * Requests "Core_exit" with no arguments and expects a CORE_EXIT_RESPONSE, which
 * CoreExitResponseHandle builds from the reply's txid.
 */
package org.rennenix.meshnet.anet.protocol;

import org.rennenix.meshnet.anet.RequestMessage;

/**
 * core exit.
 *
 */
public class CoreExitRequestMessage extends RequestMessage {
	
	private static final String FUNCTION = "Core_exit";

	public CoreExitRequestMessage() {
		super(CORE_EXIT);
	}

	@Override
	protected String getFunctionName() {
		return FUNCTION;
	}

	@Override
	public int getResponseType() {
		return CORE_EXIT_RESPONSE;
	}

	@Override
	protected void buildArguments() {
		// nothing to do.
	}

}
