package org.rennenix.miliu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.PieEntry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.rennenix.meshnet.anet.protocol.ErrorResponseMessage;
import org.rennenix.meshnet.anet.protocol.MessageParser;
import org.rennenix.meshnet.anet.protocol.PeerStatsResponseMessage;
import org.rennenix.miliu.bean.CountFlowInfo;
import org.rennenix.miliu.bean.FlowInfo;
import org.rennenix.miliu.eventbus.bus.DataChangedBus;
import org.rennenix.miliu.ui.main.MainActivity;
import org.rennenix.miliu.ui.main.dataGraphical.TrafficByDayFragment;
import org.rennenix.miliu.ui.main.dataGraphical.TrafficByMonthFragment;
import org.rennenix.miliu.util.MyDateUtils;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

/** The jobs that rest on the stand-ins for bencode, DateTimeUtils and the pie chart. */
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
        List<PeerStatsResponseMessage.Peer> got = stats.getAdminFunctions();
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

    private static FlowInfo flow(String label, long day, long month) {
        FlowInfo info = new FlowInfo();
        info.appLabel = label;
        info.packageName = "com.example." + label;
        info.totalDay = day;
        info.totalMonth = month;
        return info;
    }

    private static List<PieEntry> slices(MainActivity activity, Class<? extends Fragment> page) {
        Fragment pager = activity.getSupportFragmentManager().findFragmentById(R.id.fragment_data_graphical);
        for (Fragment f : pager.getChildFragmentManager().getFragments()) {
            if (page.isInstance(f)) {
                return ((PieChart) f.getView().findViewById(R.id.pieChart)).getData().dataSet.entries;
            }
        }
        throw new AssertionError(page + " not shown");
    }

    private static List<String> labels(List<PieEntry> slices) {
        List<String> labels = new ArrayList<>();
        for (PieEntry e : slices) labels.add(e.getLabel());
        return labels;
    }

    /** Seven apps posted as the traffic loader posts them: five largest plus "其它" on each page. */
    @Test
    public void dayAndMonthChartsFilled() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
        Map<String, FlowInfo> map = new HashMap<>();
        for (int i = 1; i <= 7; i++) {
            FlowInfo info = flow("App" + i, i * 100, (8 - i) * 1000);
            map.put(info.packageName, info);
        }
        // delivered at once on this (main) thread; the looper is not run again, so no later load interferes
        DataChangedBus.getInstance().post(new CountFlowInfo(map, 0));

        List<PieEntry> day = slices(activity, TrafficByDayFragment.class);
        assertEquals(Arrays.asList("App7", "App6", "App5", "App4", "App3", "其它"), labels(day));
        assertEquals(300f, day.get(5).getY(), 0f);
        List<PieEntry> month = slices(activity, TrafficByMonthFragment.class);
        assertEquals(Arrays.asList("App1", "App2", "App3", "App4", "App5", "其它"), labels(month));
        assertEquals(3000f, month.get(5).getY(), 0f);
        controller.pause().stop().destroy(); // the pages leave the bus
    }
}
