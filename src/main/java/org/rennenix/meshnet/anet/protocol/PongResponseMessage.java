/*
 * Reply to a ping that carries only a txid. It can round-trip through a Parcel, where the txid
 * string is its whole parcel form.
 */
package org.rennenix.meshnet.anet.protocol;

import android.os.Parcel;

import org.rennenix.meshnet.anet.ResponseMessage;

public class PongResponseMessage extends ResponseMessage {
	private static final long serialVersionUID = 247744709521155828L;
	private static final String FUNCTION_NAME = "pong";

	public PongResponseMessage(){
		super(PONG);
	}
	
	/**
	 * Reads the single string that writeToParcel writes, so the two must stay in step.
	 */
	public PongResponseMessage(Parcel in){
		super(PONG);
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

	/**
	 * Pairs this reply with the PING request type.
	 */
	@Override
	public int getRequestType() {
		return PING;
	}

}
