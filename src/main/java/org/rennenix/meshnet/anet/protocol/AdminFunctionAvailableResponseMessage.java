/*
 * Parses an "availableFunctions" reply into AdminFunction entries. The reply is a bencode map
 * keyed by ByteBuffer, and each entry lists every AdminFunctionArgument with its name, required
 * flag and type. It then reads "txid" and the "more" paging flag. Lookups wrap literal key bytes
 * in ByteBuffer, which works because ByteBuffer equality and hash codes follow content. The nested
 * types' Parcel constructors must read fields in the order their writeToParcel writes them.
 */
package org.rennenix.meshnet.anet.protocol;

import android.os.Parcel;
import android.os.Parcelable;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.rennenix.meshnet.anet.ResponseMessage;

public final class AdminFunctionAvailableResponseMessage extends ResponseMessage {
	
	private static final long serialVersionUID = 4056826832228382708L;
	private final static String FUNCTION_NAME = "availableFunctions";
	private final List<AdminFunction> mAdminFunctions;
	
	public AdminFunctionAvailableResponseMessage(Map messageData) {
		super(ADMIN_FUNCTION_AVAILABLE_RESPONSE);
		mAdminFunctions = new ArrayList<>();
		parser(messageData);
	}
	
	public final List<AdminFunction> getAdminFunctions() {
		return mAdminFunctions;
	}
	
	@SuppressWarnings("unchecked")
	private void parser(Map messageData) {
		Map<ByteBuffer, Object> funcs =
				(Map<ByteBuffer, Object>) messageData.get(ByteBuffer.wrap(getFunctionName().getBytes()));
		
		// A reply without "availableFunctions" leaves funcs null and throws NullPointerException
		// here.
		for(ByteBuffer k : funcs.keySet()) {
			Map<ByteBuffer, Object> funcMap = (Map<ByteBuffer, Object>) funcs.get(k);
			AdminFunction function = new AdminFunction();
			function.FunctionName = k;
			
			for(ByteBuffer fk : funcMap.keySet()) {
				Map<ByteBuffer, Object> func = (Map<ByteBuffer, Object>) funcMap.get(fk);
				AdminFunctionArgument fa = new AdminFunctionArgument();
				fa.Name = fk;
				
				try {
					// A missing or non-integer "required" counts as 0.
					fa.Required = ((Long) func.get(ByteBuffer.wrap("required".getBytes()))).intValue();
				} catch (Exception e) {
					fa.Required = 0;
				}
				
				try {
					ByteBuffer b = (ByteBuffer) func.get(ByteBuffer.wrap("type".getBytes()));
					// Any other or missing type keeps the constructor default, Integer (0).
					if("String".equals(new String(b.array()))) {
						fa.Type = AdminFunctionAvailableResponseMessage.AdminFunctionArgument.String;
					} else if("Int".equals(new String(b.array()))) {
						fa.Type = AdminFunctionAvailableResponseMessage.AdminFunctionArgument.Integer;
					}
				} catch (Exception e) {
				}
				
				function.FunctionArguments.add(fa);
			}
			
			mAdminFunctions.add(function);
		}
		
		// A missing "txid" throws NullPointerException after the functions have already been
		// added.
		setTxId(new String(
				((ByteBuffer)messageData.get(ByteBuffer.wrap("txid".getBytes()))).array()
		));
		
		try {
			Object obj = messageData.get(ByteBuffer.wrap("more".getBytes()));
			// A "more" value above 0 means another page exists; an absent or non-integer value
			// means false.
			setMore((obj != null) ? ((Long)obj) > 0 : false);
		} catch (Exception e) {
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
		dest.writeList(mAdminFunctions);
	}
	
	public class AdminFunction implements Parcelable {
		public ByteBuffer FunctionName;
		public final List<AdminFunctionArgument> FunctionArguments = new ArrayList<AdminFunctionArgument>();
		
		public AdminFunction() {
		}
		
		/**
		 * Reads the explicit length int first, then an array of that size, mirroring
		 * writeToParcel.
		 */
		public AdminFunction(Parcel in) {
			int len = in.readInt();
			byte[] data = new byte[len];
			in.readByteArray(data);
			FunctionName = ByteBuffer.wrap(data);
			in.readList(FunctionArguments, null);
		}
		
		@Override
		public int describeContents() {
			return 0;
		}
		
		@Override
		public void writeToParcel(Parcel dest, int flags) {
			// The length is written before the array so the Parcel constructor can size its
			// buffer.
			dest.writeInt(FunctionName.array().length);
			dest.writeByteArray(FunctionName.array());
			dest.writeList(FunctionArguments);
		}
	}
	
	public class AdminFunctionArgument implements Parcelable {
		/**
		 * Type codes; inside this class, Integer and String name these ints, not the java.lang
		 * types.
		 */
		public static final int Integer	= 0;
		public static final int String	= 1;
		public int Required;
		public ByteBuffer Name;
		public int Type;
		
		public AdminFunctionArgument() {
			Required	= 0;
			Type		= Integer;
		}
		
		/**
		 * Field order is Required, name length, name bytes, Type, the same as in writeToParcel.
		 */
		public AdminFunctionArgument(Parcel in) {
			Required	= in.readInt();
			int len		= in.readInt();
			byte[] data = new byte[len];
			in.readByteArray(data);
			Name		= ByteBuffer.wrap(data);
			Type		= in.readInt();
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeInt(Required);
			dest.writeInt(Name.array().length);
			dest.writeByteArray(Name.array());
			dest.writeInt(Type);
		}
	}
	
	@Override
	public int getRequestType() {
		return ADMIN_FUNCTION_AVAILABLE;
	}
}
