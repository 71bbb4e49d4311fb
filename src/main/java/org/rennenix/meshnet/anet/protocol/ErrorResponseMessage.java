/*
 * Carries the text of an "error" reply and its txid, which are written to a Parcel and read back
 * in that order.
 */
package org.rennenix.meshnet.anet.protocol;

import android.os.Parcel;

import org.rennenix.meshnet.anet.ResponseMessage;

public class ErrorResponseMessage extends ResponseMessage {
	private static final long serialVersionUID = 5351097296233191598L;
	private final static String FUNCTION_NAME = "error";
	private String mError;
	
	/**
	 * Leaves mError null, so getError() and the parceled error are null.
	 */
	public ErrorResponseMessage() {
		super(ERROR);
	}
	
	public ErrorResponseMessage(Parcel in) {
		super(ERROR);
		setTxId(in.readString());
		this.mError = in.readString();
	}
	
	public ErrorResponseMessage(String errorStr) {
		super(ERROR);
		this.mError = errorStr;
	}

	@Override
	public String getFunctionName() {
		return FUNCTION_NAME;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(getTxId());
		dest.writeString(getError());
	}
	
	/**
	 * Not bound to one request: the type reported is ANY.
	 */
	@Override
	public int getRequestType() {
		return ANY;
	}
	
	public final String getError() {
		return mError;
	}
}
