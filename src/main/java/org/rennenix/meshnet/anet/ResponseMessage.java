package org.rennenix.meshnet.anet;

import android.os.Parcelable;

/**
 * Base for parsed replies. Each subclass is Parcelable and reports the request type it answers.
 */
public abstract class ResponseMessage extends Message implements Parcelable {
	private static final long serialVersionUID = 4882132623994382097L;

	public ResponseMessage(int messageType) {
		super(messageType);
	}

	/**
	 * get function name
	 * 
	 * @return function name
	 */
	public abstract String getFunctionName();
	
	/**
	 * get request type.
	 */
	public abstract int getRequestType();
}
