/*
 * Requests the list of admin functions ("Admin_availableFunctions") for one page, sending the page
 * number as the "page" argument.
 */
package org.rennenix.meshnet.anet.protocol;

import org.rennenix.meshnet.anet.RequestMessage;

public class AdminFunctionAvailableRequestMessage extends RequestMessage {
	
	private static final long serialVersionUID = -33848909799200591L;
	/**
	 * This mPage hides the base field, so setPage here does not change the counter that nextPage()
	 * and populate() advance.
	 */
	private int mPage = 0;
	
	public AdminFunctionAvailableRequestMessage() {
		super(ADMIN_FUNCTION_AVAILABLE);
	}

	@Override
	public void setPage(int page) {
		this.mPage = page;
	}

	@Override
	protected void buildArguments() {
		mArguments.clear();
		mArguments.put("page", mPage);
	}

	@Override
	protected String getFunctionName() {
		return "Admin_availableFunctions";
	}

	@Override
	public int getResponseType() {
		return ADMIN_FUNCTION_AVAILABLE_RESPONSE;
	}
}
