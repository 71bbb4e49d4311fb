/*
 * Holds a peer-statistics reply built from the decoded bencode map: one Peer per entry of the
 * "peers" dictionary, plus the txid and the more flag. The map constructor fills mPeers through
 * parser. writeToParcel writes the txid and then the peer list, and each Peer writes only its
 * address.
 */
package org.rennenix.meshnet.anet.protocol;

import android.os.Parcel;
import android.os.Parcelable;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.rennenix.meshnet.anet.ResponseMessage;

public final class PeerStatsResponseMessage extends ResponseMessage {
	private static final long serialVersionUID = -1072816788692027774L;
	private static final String FUNCTION_NAME = "InterfaceController_peerStats";
	/**
	 * Filled once by parser in the constructor; getPeers hands out this same list, not a copy.
	 */
	private final List<Peer> mPeers;

	public PeerStatsResponseMessage(Map<String, Object> map){
		super(PEER_STATS_RESPONSE);
		mPeers = new ArrayList<Peer>();
		parser(map);
	}

	public final List<Peer> getPeers() {
		return mPeers;
	}
	
	@SuppressWarnings("unchecked")
	private void parser(Map map){
		// The peer dictionary is looked up under "peers", with one entry per peer address.
		Map<ByteBuffer, Object> peers = (Map<ByteBuffer, Object>)map.get(ByteBuffer.wrap("peers".getBytes()));
		// Each dictionary key is a peer address and each value is that peer's stats map. Keys are
		// ByteBuffers because the decoder produces them.
		for(ByteBuffer key: peers.keySet()){
			Map<String, Object> p = (Map<String, Object>)peers.get(key);
			Peer peer = new Peer();
			// The address and the byte counts are kept from each entry.
			peer.addr = key;
			peer.bytesIn = (Long)p.get(ByteBuffer.wrap("bytesIn".getBytes()));
			peer.bytesOut = (Long)p.get(ByteBuffer.wrap("bytesOut".getBytes()));
			mPeers.add(peer);
		}
		// The txid bytes become a String in the platform charset.
		setTxId(new String(((ByteBuffer)map.get(ByteBuffer.wrap("txid".getBytes()))).array()));
		try{
			// A positive "more" value sets the flag. For example, more=1 gives true, while more=0
			// or a missing key gives false; a value that is not a Long fails the cast and is
			// caught, also giving false.
			Long more = (Long)map.get(ByteBuffer.wrap("more".getBytes()));
			setMore(more != null ? more.longValue() > 0 : false);
		}catch(Exception e){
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
		dest.writeList(mPeers);
	}

	@Override
	public int getRequestType() {
		return PEER_STATS;
	}
	
	/**
	 * Inner, non-static class, so every Peer holds a reference to its enclosing message.
	 */
	public class Peer implements Parcelable{
		public ByteBuffer addr;
		public long bytesIn;
		public long bytesOut;
		
		@Override
		public int describeContents() {
			return 0;
		}
		
		public Peer(){
		}
		
		/**
		 * Reads the length-then-bytes sequence that writeToParcel writes. With a length of zero,
		 * no bytes follow and addr stays null.
		 */
		public Peer(Parcel in){
			int len = in.readInt();
			if(len > 0){
				byte[] buf = new byte[len];
				in.readByteArray(buf);
				addr = ByteBuffer.wrap(buf);
			}
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			// Only the address crosses the parcel. bytesIn and bytesOut are not written.
			dest.writeInt(addr.array().length);
			if(addr.array().length > 0){
				dest.writeByteArray(addr.array());
			}
		}
	}
}
