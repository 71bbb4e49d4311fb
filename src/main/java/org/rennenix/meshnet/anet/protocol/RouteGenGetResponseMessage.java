/*
 * Holds a reply listing routes as strings, together with its txid and more flag. It can be built
 * from the decoded bencode map or rebuilt from a Parcel. writeToParcel and the Parcel constructor
 * use the same order: txid, route list, more as an int.
 */
package org.rennenix.meshnet.anet.protocol;

import android.os.Parcel;
import android.os.Parcelable;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.rennenix.meshnet.anet.ResponseMessage;

public class RouteGenGetResponseMessage extends ResponseMessage {
	public static final Parcelable.Creator<RouteGenGetResponseMessage> CREATOR = new Parcelable.Creator<RouteGenGetResponseMessage>() {

		@Override
		public RouteGenGetResponseMessage createFromParcel(Parcel source) {
			return new RouteGenGetResponseMessage(source);
		}

		@Override
		public RouteGenGetResponseMessage[] newArray(int size) {
			// Array creation is not supported, so this Creator serves single-object reads only.
			throw new UnsupportedOperationException();
		}
	};
	private static final String FUNCTION_NAME = "RouteGen_get";
	private final String TAG = RouteGenGetResponseMessage.class.getSimpleName();
	/**
	 * getRoutes returns this list itself, so callers share and can modify it.
	 */
	private final ArrayList<String> mRoutes;

	/**
	 * Reads txid, the route list and then the more flag, matching the order writeToParcel writes them.
	 */
	public RouteGenGetResponseMessage(Parcel source){
		super(ROUTEGEN_GET_RESPONSE);
		mRoutes = new ArrayList<String>();
		setTxId(source.readString());
		source.readStringList(mRoutes);
		setMore(source.readInt() != 0);
	}
	
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public RouteGenGetResponseMessage(Map map){
		super(ROUTEGEN_GET_RESPONSE);
		mRoutes = new ArrayList<String>();
		parser(map);
	}
	
	@SuppressWarnings({ "unchecked", "rawtypes" })
	private void parser(Map map){
		// The "routes" value is a list of ByteBuffers. When it is missing, mRoutes stays empty
		// instead of failing.
		List<ByteBuffer> routes = (List<ByteBuffer>)map.get(ByteBuffer.wrap("routes".getBytes()));
		setTxId(new String(((ByteBuffer)map.get(ByteBuffer.wrap("txid".getBytes()))).array()));
		if(routes != null){
			for(ByteBuffer s : routes){
				mRoutes.add(new String(s.array()));
			}
		}
		try{
			// For example, more=2 gives true, while a missing key gives false. A value that is not
			// a Long is caught, its stack trace is printed, and the flag is set to false.
			Long more = (Long)map.get(ByteBuffer.wrap("more".getBytes()));
			setMore(more != null ? more.longValue() > 0 : false);
		}catch(Exception e){
			e.printStackTrace();
			setMore(false);
		}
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
		dest.writeStringList(mRoutes);
		// The flag is stored as 1 or 0, and the Parcel constructor reads any nonzero value back as
		// true.
		dest.writeInt(hasMore() ? 1 : 0);
	}

	@Override
	public int getRequestType() {
		return ROUTEGEN_GET;
	}

	public ArrayList<String> getRoutes() {
		return mRoutes;
	}
}
