/*
 * Contract for turning a decoded bencode map, keyed by ByteBuffers, into one typed
 * ResponseMessage.
 */
package org.rennenix.meshnet.anet.protocol;

import java.util.Map;

import org.rennenix.meshnet.anet.ResponseMessage;

public interface ResponseHandle {
	@SuppressWarnings({ "rawtypes" })
	public abstract ResponseMessage parseMessage(Map map);
}
