/*
 * Holds the cookie string from a "cookie" reply together with its txid, and writes both to a
 * Parcel.
 */
package org.rennenix.meshnet.anet.protocol;

import android.os.Parcel;

import org.rennenix.meshnet.anet.ResponseMessage;

public final class CookieResponseMessage extends ResponseMessage {

	private static final long serialVersionUID = -2441145935791815890L;
	private final static String FUNCTION_NAME = "cookie";
	private final String mCookie;
	
	public CookieResponseMessage(String cookie) {
		super(COOKIE_RESPONSE);
		this.mCookie = cookie;
	}
	
	/**
	 * Reads txid then cookie, the order in which writeToParcel writes them.
	 */
	public CookieResponseMessage(Parcel in) {
		super(COOKIE_RESPONSE);
		setTxId(in.readString());
		mCookie = in.readString();
	}

	/**
	 * Passing this to a request's setCookie, with a non-empty auth token also set, makes that
	 * request signed.
	 */
	public final String getCookie() {
		return mCookie;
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
		dest.writeString(mCookie);
	}
	
	@Override
	public int getRequestType() {
		return COOKIE;
	}
}
