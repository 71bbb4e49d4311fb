/*
 * Acknowledges a Core_exit request. The txid is its only data and the only field written to or
 * read from a Parcel.
 */
package org.rennenix.meshnet.anet.protocol;

import android.os.Parcel;

import org.rennenix.meshnet.anet.ResponseMessage;

public class CoreExitResponseMessage extends ResponseMessage {

	private final static String FUNCTION_NAME = "Core_exit";
	
	public CoreExitResponseMessage() {
		super(CORE_EXIT_RESPONSE);
	}

	public CoreExitResponseMessage(Parcel in) {
		super(CORE_EXIT_RESPONSE);
		setTxId(in.readString());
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
	}
	
	@Override
	public int getRequestType() {
		// Links this reply back to the CORE_EXIT request type.
		return CORE_EXIT;
	}
}
