/*
 * Carries the Core_pid reply's process id and txid and writes both to a Parcel. The Parcel
 * constructor reads them back in the same order, txid first.
 */
package org.rennenix.meshnet.anet.protocol;

import android.os.Parcel;

import org.rennenix.meshnet.anet.ResponseMessage;

public class CorepidResponseMessage extends ResponseMessage {

	private static final long serialVersionUID = 466947944802028920L;
	private final static String FUNCTION_NAME = "Core_pid";
	/**
	 * The process id as text, the decimal digits of the reply's integer.
	 */
	private final String mPid;
	
	public CorepidResponseMessage(String pid) {
		super(CORE_PID_RESPONSE);
		this.mPid = pid;
	}

	public CorepidResponseMessage(Parcel in) {
		super(CORE_PID_RESPONSE);
		setTxId(in.readString());
		mPid = in.readString();
	}

	/**
	 * Returned as text, so a caller needing a number must parse it, for example with
	 * Long.parseLong, since the reply held a Long.
	 */
	public final String getPid() {
		return mPid;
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
		dest.writeString(mPid);
	}
	
	@Override
	public int getRequestType() {
		return CORE_PID;
	}
}
