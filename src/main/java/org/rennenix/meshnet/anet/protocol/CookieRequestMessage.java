/*
 * Asks the admin service for a cookie, sent with q "cookie" and no arguments of its own; the reply
 * type is COOKIE_RESPONSE.
 */
package org.rennenix.meshnet.anet.protocol;

import org.rennenix.meshnet.anet.RequestMessage;

/**
 * request cookie.
 */
public class CookieRequestMessage extends RequestMessage {

	private static final long serialVersionUID = -7214797527098233047L;
	private static final String FUNCTION = "cookie";
	
	public CookieRequestMessage() {
		super(COOKIE);
	}

	@Override
	protected void buildArguments() {
		
	}
	
	@Override
	protected String getFunctionName() {
		return FUNCTION;
	}
	
	@Override
	public int getResponseType() {
		return COOKIE_RESPONSE;
	}
}
