package org.rennenix.miliu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.rennenix.meshnet.anet.protocol.ErrorResponseMessage;
import org.rennenix.meshnet.anet.protocol.MessageParser;
import org.rennenix.meshnet.anet.protocol.PeerStatsResponseMessage;
import org.rennenix.miliu.util.MyDateUtils;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.util.List;
import java.util.TimeZone;

/** The jobs that rest on the stand-ins for bencode and DateTimeUtils (the pie chart's: TrafficChartsTest). */
@RunWith(RobolectricTestRunner.class)
public class StandInJobsTest {

    private static byte[] b(String s) {
        return s.getBytes();
    }

    /** Admin replies as the router sends them, picked by their key; a cut-off one is refused. */
    @Test
    public void adminRepliesParsed() throws IOException {
        byte[] peers = b("d4:morei1e5:peersd7:fc00::1d7:bytesIni1200e8:bytesOuti3400e5:state11:ESTABLISHEDe"
                + "7:fc00::2d7:bytesIni5e8:bytesOuti6eee4:txid10:AbCdEfGh12e");
        PeerStatsResponseMessage stats = (PeerStatsResponseMessage) MessageParser.parser(peers, peers.length);
        assertEquals("AbCdEfGh12", stats.getTxId());
        assertTrue(stats.hasMore());
        List<PeerStatsResponseMessage.Peer> got = stats.getPeers();
        assertEquals(2, got.size());
        assertEquals(1205L, got.get(0).bytesIn + got.get(1).bytesIn);
        assertEquals(3406L, got.get(0).bytesOut + got.get(1).bytesOut);

        // only txid and error: the error handler answers; bytes past len are not read
        byte[] error = b("d5:error12:Auth failed.4:txid10:AbCdEfGh12eGARBAGE");
        ErrorResponseMessage failed = (ErrorResponseMessage) MessageParser.parser(error, error.length - 7);
        assertEquals("Auth failed.", failed.getError());
        assertEquals("AbCdEfGh12", failed.getTxId());

        final byte[] cut = b("d3:pidi4242e4:txid10:AbCd");
        assertThrows(IOException.class, () -> MessageParser.parser(cut, cut.length));
    }

    /** The traffic rows' day keys, in the device's zone (2024-02-29 16:30 UTC is 1 March 00:30 in Shanghai). */
    @Test
    public void dayKeyInDefaultTimeZone() {
        TimeZone saved = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
        try {
            long instant = 1709224200000L;
            assertEquals("2024年03月01日", MyDateUtils.getDate(instant));
            assertEquals("00:30:00", MyDateUtils.getTime(instant));
            assertEquals("2024年02月29日", MyDateUtils.getDate(MyDateUtils.getLastDayStartTime(instant)));
        } finally {
            TimeZone.setDefault(saved);
        }
    }
}
