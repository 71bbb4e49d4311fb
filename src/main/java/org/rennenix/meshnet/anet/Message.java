/*
 * Base for admin protocol messages. It holds a fixed type code from the constants below and a
 * transaction id linking a request to its replies. A more flag marks a reply with further parts,
 * and AdminClient copies it onto a request before a chained re-send. Its bytes are whatever
 * toString returns, encoded with the platform default charset.
 */
package org.rennenix.meshnet.anet;

import java.io.Serializable;

/**
 * Anet信息对象
 */
public abstract class Message implements Serializable{

    private static final long serialVersionUID = 6208870570264906015L;

    public static final int ANY = -1;
    public static final int UNKNOWN = 0;
    public static final int PING = 1;
    public static final int PONG = 2;
    public static final int ADMIN_FUNCTION_AVAILABLE = 3;
    public static final int ADMIN_FUNCTION_AVAILABLE_RESPONSE = 4;
    public static final int COOKIE = 5;
    public static final int COOKIE_RESPONSE = 6;
    public static final int CORE_PID = 7;
    public static final int CORE_PID_RESPONSE = 8;
    public static final int PEER_STATS = 9;
    public static final int PEER_STATS_RESPONSE = 10;
    public static final int CORE_EXIT = 11;
    public static final int CORE_EXIT_RESPONSE = 12;
    public static final int ROUTEGEN_GET = 13;
    public static final int ROUTEGEN_GET_RESPONSE = 14;
    public static final int ERROR = 15;

    public static final String CREATE_CJDNS_MESSAGE = "org.rennenix.cjdns.create.message";
    public static final String CJDNS_MESSAGE_OBJECT = "org.rennenix.cjdns.message.obj";
    public static final String CJDNS_MESSAGE_TYPE = "org.rennenix.cjdns.message.type";


    private boolean mHasMore = false;      // 多包检测 用在Response
    private final int mType;			   // msg type

    /**
     * Starts null unless a subclass or setTxId assigns it; AdminClient uses it as the key in its
     * pending maps.
     */
    protected String mTxId;		   // 事务id

    public Message(int type) {
        this.mType = type;
    }

    public int getType() {
        return mType;
    }

    public String getTxId() {
        return mTxId;
    }

    public void setTxId(String txid) {
        this.mTxId = txid;
    }

    public boolean hasMore() {
        return mHasMore;
    }

    public void setMore(boolean more) {
        this.mHasMore = more;
    }

    /**
     * Returns null when toString returns null, otherwise the default-charset bytes of that text.
     */
    public byte[] getBytes() {
        byte[] binary = null;
        String text = this.toString();
        if (text != null) {
            binary = text.getBytes();
        }
        return binary;
    }


}
