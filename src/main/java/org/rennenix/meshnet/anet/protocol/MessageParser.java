/*
 * Turns one raw admin reply into a typed ResponseMessage. The public parser decodes the first len
 * bytes as bencode into a map whose keys are ByteBuffers, then picks a name for the reply. That
 * name comes from the "q" value or, failing that, from the first key that is not bookkeeping. The
 * name is looked up in the static handle table, and that handle builds the message. When no handle
 * matches, the result is null.
 */
package org.rennenix.meshnet.anet.protocol;

import android.text.TextUtils;
import android.util.Log;

import com.googlecode.jbencode.Value;
import com.googlecode.jbencode.composite.DictionaryValue;
import com.googlecode.jbencode.composite.EntryValue;
import com.googlecode.jbencode.composite.ListValue;
import com.googlecode.jbencode.primitive.IntegerValue;
import com.googlecode.jbencode.primitive.StringValue;

import java.io.IOException;
import java.io.StringReader;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.rennenix.meshnet.anet.ResponseMessage;
import org.bitlet.wetorrent.bencode.Bencode;

public class MessageParser {
	private static final String TAG = MessageParser.class.getSimpleName();
	/**
	 * Gates only debug(); the Log.i call in the public parser logs every raw reply whatever this
	 * flag holds.
	 */
	private static final boolean DEBUG = true;
	/**
	 * ByteBuffer equality and hashing compare the remaining bytes, so a freshly wrapped literal
	 * such as "peers" finds the entry regardless of which buffer instance was stored. Keys taken
	 * from the decoded map match the same way.
	 */
	private static final Map<ByteBuffer, ResponseHandle> sResponseHandles = new HashMap<ByteBuffer, ResponseHandle>();
	static {
		sResponseHandles.put(ByteBuffer.wrap("pong".getBytes()), new PongResponseHandle());
		sResponseHandles.put(ByteBuffer.wrap("cookie".getBytes()), new CookieResponseHandle());
		sResponseHandles.put(ByteBuffer.wrap("availableFunctions".getBytes()), new AdminFunctionAvailableResponseHandle());
		sResponseHandles.put(ByteBuffer.wrap("pid".getBytes()), new CorepidResponseHandle());
		sResponseHandles.put(ByteBuffer.wrap("Core_exit".getBytes()), new CoreExitResponseHandle());
		sResponseHandles.put(ByteBuffer.wrap("error".getBytes()), new ErrorResponseHandle());
		sResponseHandles.put(ByteBuffer.wrap("peers".getBytes()), new PeerStatsResponseHandle());
		sResponseHandles.put(ByteBuffer.wrap("routes".getBytes()), new RouteGenGetResponseHandle());
	}

	private static void debug(String msg) {
		if (DEBUG) {
			Log.d(TAG, msg);
		}
	}

	@SuppressWarnings("unchecked")
	private static String parser(Value<?> value, Map<String, Object> map, String subkey) throws IOException {
		String rootkey = "";
		StringBuilder dbg = new StringBuilder();
		if(value instanceof DictionaryValue){
			DictionaryValue dv = (DictionaryValue)value;
			for(EntryValue ev : dv){
				String key = new String(ev.getKey().resolve());
				if(TextUtils.isEmpty(rootkey) && !"more".equalsIgnoreCase(key))
					rootkey = key;
				
				dbg.append(key + "\" -> ");
				if(ev.getValue() instanceof IntegerValue){
					map.put(key, ((IntegerValue)ev.getValue()).resolve().intValue());
				}else if(ev.getValue() instanceof StringValue){
					String str = new String(((StringValue)ev.getValue()).resolve());
					dbg.append("\"" + str + "\"");
					debug(dbg.toString());
					map.put(key, str);
				}else if(ev.getValue() instanceof DictionaryValue){
					Map<String, Object> submap = new HashMap<String, Object>();
					parser(ev.getValue(), submap, null);
					map.put(key, submap);
				}else if(ev.getValue() instanceof ListValue){
					parser(ev.getValue(), map, key);
				}
			}
		}else if(value instanceof StringValue){
			dbg.append(new String(((StringValue)value).resolve()));
			debug(dbg.toString());
		}else if(value instanceof ListValue){
			List<String> list = new ArrayList<String>();
			((ListValue)value).resolve();
			for(Value sv : (ListValue)value){
				if(sv instanceof StringValue){
					String str = new String(((StringValue)sv).resolve());
					dbg.append(" "+ str);
					list.add(str);
				}
			}
			if(subkey != null)
				map.put(subkey, list);
		}else{
			throw new IOException("Unrecognized type");
		}
		return rootkey;
	}

	@SuppressWarnings("unchecked")
	public static final ResponseMessage parser(byte[] buf, int len) throws IOException{
		// Only the first len bytes are decoded, so stale bytes after them in a reused buffer are
		// ignored. The bytes become a String in the platform charset before the bencode reader
		// sees them.
		String bencode = new String(buf, 0, len);
		Log.i(TAG, "Begin parse cjdns message(" + len + "): " + bencode);
		StringReader reader = new StringReader(bencode);
		Bencode bc = new Bencode(reader);
        Map map = (Map) bc.getRootElement();

        // the first key that is not a bookkeeping field identifies the response
        ByteBuffer rootkey = null;
        // Scanning stops at the first qualifying key, so which key wins depends on the decoded
        // map's iteration order. For {"more","peers","txid"}, "peers" is chosen because "more" and
        // "txid" are skipped.
        for(Object k : map.keySet()){
        	String key = new String(((ByteBuffer)k).array());
        	if(!"more".equals(key) && !"txid".equals(key) && !"cookie".equals(key) && !"error".equals(key)){
        		rootkey = (ByteBuffer)k;
        		break;
        	}
        }
        
        // An explicit "q" value outranks rootkey. For {"q":"pong","txid":...}, QueryStr holds
        // "pong" and PongResponseHandle is used; rootkey is consulted only when "q" is absent.
        ByteBuffer QueryStr = (ByteBuffer)map.get(ByteBuffer.wrap("q".getBytes()));
        if(QueryStr == null)
        	QueryStr = rootkey;
        
        ByteBuffer cookieStr = (ByteBuffer)map.get(ByteBuffer.wrap("cookie".getBytes()));
        ResponseHandle handle = null;
        // The cookie and error handlers are fallbacks for replies with neither "q" nor a
        // non-bookkeeping key, since "cookie" and "error" are excluded from rootkey.
        if(QueryStr != null)
        	handle = sResponseHandles.get(QueryStr);
        else if(cookieStr != null)
        	handle = sResponseHandles.get(ByteBuffer.wrap("cookie".getBytes()));
        else if(map.containsKey(ByteBuffer.wrap("error".getBytes())))
        	handle = sResponseHandles.get(ByteBuffer.wrap("error".getBytes()));
        
        ResponseMessage message = null;
        // With no handle, null is returned and the name is logged through debug(), so callers must
        // accept a null message.
        if(handle != null)
        	message = handle.parseMessage(map);
        else
        	debug("could not find the handle for message: " + QueryStr);
		return message;
	}

}
