/*
 * Exercises the admin protocol client in both directions. Requests are checked as bencoded
 * strings, both plain and after a cookie and password turn them into authenticated "auth" requests
 * whose hash the test recomputes with SHA-256. Reply strings, each closed by the shared txid tail
 * T, go through MessageParser via the parse helper and must come back as the matching typed
 * message. Parsed replies must also survive a Parcel write and read in the same order.
 */
package org.rennenix.miliu.api;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.rennenix.meshnet.anet.Message;
import org.rennenix.meshnet.anet.RequestMessage;
import org.rennenix.meshnet.anet.ResponseMessage;
import org.rennenix.meshnet.anet.protocol.AdminFunctionAvailableRequestMessage;
import org.rennenix.meshnet.anet.protocol.AdminFunctionAvailableResponseMessage;
import org.rennenix.meshnet.anet.protocol.CookieRequestMessage;
import org.rennenix.meshnet.anet.protocol.CookieResponseMessage;
import org.rennenix.meshnet.anet.protocol.CoreExitRequestMessage;
import org.rennenix.meshnet.anet.protocol.CoreExitResponseMessage;
import org.rennenix.meshnet.anet.protocol.CorepidRequestMessage;
import org.rennenix.meshnet.anet.protocol.CorepidResponseMessage;
import org.rennenix.meshnet.anet.protocol.ErrorResponseMessage;
import org.rennenix.meshnet.anet.protocol.MessageParser;
import org.rennenix.meshnet.anet.protocol.PeerStatsRequestMessage;
import org.rennenix.meshnet.anet.protocol.PeerStatsResponseMessage;
import org.rennenix.meshnet.anet.protocol.PingRequestMessage;
import org.rennenix.meshnet.anet.protocol.RouteGenGetRequestMessage;
import org.rennenix.meshnet.anet.protocol.RouteGenGetResponseMessage;
import org.robolectric.RobolectricTestRunner;

import java.math.BigInteger;
import java.security.MessageDigest;

/** The router's admin protocol as the client writes and reads it (bencode over UDP, cjdns-style auth). */
@RunWith(RobolectricTestRunner.class)
public class AdminProtocolTest {
    /**
     * T adds the txid entry and the closing "e" of the outer dictionary; every reply key used here
     * sorts before "txid", so appending it keeps bencode's ascending key order.
     */
    private static final String COOKIE = "1700000000", PASSWORD = "secret", T = "4:txid10:abcdefghije";

    @Test
    public void eachRequestIsEncodedWithItsKeysAscending() {
        CookieRequestMessage cookie = new CookieRequestMessage();
        // A cookie request carries only q and a 10-character txid; the txid is read back from the
        // message, so only its length is fixed by the test.
        assertEquals("d1:q6:cookie4:txid10:" + cookie.getTxId() + "e", cookie.toString());

        // requests and functions are parallel arrays: functions[i] is the q value expected for
        // requests[i], and index 4 is the peer-stats request.
        RequestMessage[] requests = {new PingRequestMessage(), new CorepidRequestMessage(), new CoreExitRequestMessage(),
                new AdminFunctionAvailableRequestMessage(), new PeerStatsRequestMessage(),
                new RouteGenGetRequestMessage("RouteGen_getGeneratedRoutes")};
        String[] functions = {"ping", "Core_pid", "Core_exit", "Admin_availableFunctions", "InterfaceController_peerStats",
                "RouteGen_getGeneratedRoutes"};
        for (int i = 0; i < requests.length; i++) {
            // Before any cookie is set, each request encodes as {q, txid}; for example ping gives
            // "d1:q4:ping4:txid10:…e".
            assertEquals("d1:q" + functions[i].length() + ":" + functions[i] + "4:txid10:" + requests[i].getTxId() + "e",
                    requests[i].toString());
            requests[i].setCookie(COOKIE);
            requests[i].setAuth(PASSWORD);
            // the page after a reply part with more to come
            requests[i].setMore(i == 4);
            // Once authenticated, the function moves to "aq", q becomes "auth", and keys stay
            // ascending: aq, args, cookie, hash, q, txid. The hash must be 64 lowercase hex
            // digits. The names and cookie have no regex metacharacters, so they can be pasted
            // into the pattern as literals.
            assertTrue(requests[i].toString().matches("d2:aq" + functions[i].length() + ":" + functions[i]
                    + (i == 4 ? "4:argsd4:pagei1ee" : "") + "6:cookie10:" + COOKIE + "4:hash64:[0-9a-f]{64}1:q4:auth"
                    + "4:txid10:" + requests[i].getTxId() + "e"));
        }
    }

    @Test
    public void authHashIsTheDigestOfTheRequestCarryingThePasswordHash() throws Exception {
        PingRequestMessage ping = new PingRequestMessage();
        ping.setCookie(COOKIE);
        ping.setAuth(PASSWORD);
        String sent = ping.toString();
        // The 9 characters of "4:hash64:" are skipped and the next 64 taken, giving just the hex
        // digest.
        String hash = sent.substring(sent.indexOf("4:hash64:") + 9, sent.indexOf("4:hash64:") + 73);
        // The hash is checked by rebuilding it: put sha256(password + cookie) in the hash slot,
        // then hash the whole request. This relies on the digest text occurring only once in the
        // request.
        assertEquals(hash, sha256(sent.replace(hash, sha256(PASSWORD + COOKIE))));
    }

    private static String sha256(String s) throws Exception {
        // Signum 1 keeps the digest positive, and %064x pads with leading zeros, so a digest whose
        // first byte is small still yields 64 characters.
        return String.format("%064x", new BigInteger(1, MessageDigest.getInstance("SHA-256").digest(s.getBytes("US-ASCII"))));
    }

    @Test
    public void eachReplyIsDecodedToItsMessage() throws Exception {
        CookieResponseMessage cookie = (CookieResponseMessage) parse("d6:cookie10:" + COOKIE + T);
        assertEquals(COOKIE, cookie.getCookie());
        assertEquals("abcdefghij", cookie.getTxId());
        // A reply whose q is "pong" maps to the PONG type, and one whose q is "Core_exit" maps to
        // CORE_EXIT_RESPONSE.
        assertEquals(Message.PONG, parse("d1:q4:pong" + T).getType());
        // The pid arrives as the bencoded integer i4242e but is read back as the string "4242".
        assertEquals("4242", ((CorepidResponseMessage) parse("d3:pidi4242e" + T)).getPid());
        assertEquals(Message.CORE_EXIT_RESPONSE, parse("d1:q9:Core_exit" + T).getType());

        // Peers are a dictionary keyed by address; the key becomes the peer's addr bytes, and its
        // inner dictionary supplies the byte counters.
        PeerStatsResponseMessage.Peer peer = ((PeerStatsResponseMessage) parse(
                "d5:peersd15:127.0.0.1:11235d7:bytesIni1200e8:bytesOuti3400eee" + T)).getPeers().get(0);
        assertEquals("127.0.0.1:11235", new String(peer.addr.array()));
        assertEquals(1200, peer.bytesIn);
        assertEquals(3400, peer.bytesOut);

        AdminFunctionAvailableResponseMessage available = (AdminFunctionAvailableResponseMessage) parse(
                "d18:availableFunctionsd8:Core_pidde29:InterfaceController_peerStatsd4:paged8:requiredi0e4:type3:Inteee4:morei1e" + T);
        assertTrue(available.hasMore());
        // Index 1 is the peer-stats entry because the functions come back in the reply's key
        // order, after Core_pid with its empty argument dictionary.
        AdminFunctionAvailableResponseMessage.AdminFunction stats = available.getAdminFunctions().get(1);
        assertEquals("InterfaceController_peerStats", new String(stats.FunctionName.array()));
        assertEquals("page", new String(stats.FunctionArguments.get(0).Name.array()));

        // With "more" set to 0 the route list is still read in order; hasMore is checked on the
        // true case below.
        assertEquals(asList("fc00::/8", "0.0.0.0/0"),
                ((RouteGenGetResponseMessage) parse("d4:morei0e6:routesl8:fc00::/89:0.0.0.0/0e" + T)).getRoutes());
        assertEquals("Auth failed.", ((ErrorResponseMessage) parse("d5:error12:Auth failed." + T)).getError());
    }

    @Test
    public void repliesReadBackFromAParcelKeepTheirTypeAndMore() throws Exception {
        Bundle bundle = new Bundle();
        // The Parcel holds three items in a fixed order: a Bundle carrying a route reply, then a
        // pid reply, then a Core_exit reply. They must be read back in exactly that order, because
        // a Parcel is read sequentially.
        bundle.putParcelable(Message.CJDNS_MESSAGE_OBJECT, parse("d4:morei1e6:routesl8:fc00::/8e" + T));
        Parcel parcel = Parcel.obtain();
        bundle.writeToParcel(parcel, 0);
        parse("d3:pidi4242e" + T).writeToParcel(parcel, 0);
        parse("d1:q9:Core_exit" + T).writeToParcel(parcel, 0);
        // Rewinding to the start is needed before reading, or reads would begin after the last
        // write.
        parcel.setDataPosition(0);
        // The class loader lets the Bundle rebuild the app's own Parcelable type.
        RouteGenGetResponseMessage routes = parcel.readBundle(getClass().getClassLoader()).getParcelable(Message.CJDNS_MESSAGE_OBJECT);
        assertTrue(routes.hasMore());
        assertEquals(asList("fc00::/8"), routes.getRoutes());
        assertEquals(Message.ROUTEGEN_GET_RESPONSE, routes.getType());
        // The pid reply is rebuilt straight from the Parcel's current position, just after the
        // Bundle.
        CorepidResponseMessage pid = new CorepidResponseMessage(parcel);
        assertEquals(Message.CORE_PID_RESPONSE, pid.getType());
        assertEquals("4242", pid.getPid());
        assertEquals(Message.CORE_EXIT_RESPONSE, new CoreExitResponseMessage(parcel).getType());
        parcel.recycle();
    }

    /**
     * Encodes the reply as US-ASCII and hands over its full length, so every byte is parsed.
     */
    private static ResponseMessage parse(String reply) throws Exception {
        byte[] bytes = reply.getBytes("US-ASCII");
        return MessageParser.parser(bytes, bytes.length);
    }
}
