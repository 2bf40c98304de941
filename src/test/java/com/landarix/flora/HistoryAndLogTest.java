/*
 * Tests the history charts on the main screen's data tab and the paged alarm log. Chart tests
 * change readings in the service's data before the screen asks, then read the LineChart data: a
 * spinner of the account's serials plus a query button reload the charts, and a static timestamp
 * gates reloads on restart. Another test removes chart pages before their reply arrives and passes
 * only if nothing throws. Log tests drive paging through onLastItemVisible and onRefresh and count
 * rows in the adapter wrapped under the list's header views.
 */
package com.landarix.flora;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.Spinner;

import com.github.mikephil.charting.charts.LineChart;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.landarix.flora.activity.FloraLogActivity;
import com.landarix.flora.activity.MainActivity;
import com.landarix.flora.fragment.DataChartFragment;
import com.landarix.flora.fragment.FloraLogFragment;
import com.landarix.flora.fragment.MPDataChartFragment;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Jobs 13 and 14: the history charts and the alarm log. */
public class HistoryAndLogTest extends FloraTestBase {

    @Before
    public void login() throws Exception {
        // Only the login is shared; each test builds its own screen, since one of them needs the
        // activity controller.
        storeAccount();
    }

    private static LineChart chart(MainActivity main, int id) {
        return (LineChart) main.findViewById(id);
    }

    /**
     * Kept so the reload test can take the same activity through stop and restart.
     */
    private ActivityController<MainActivity> history;

    private MainActivity openHistory() {
        history = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = history.get();
        main.findViewById(R.id.tabData).performClick();
        // Line data stays null until the first reply has been applied, so this waits for the
        // service's answer.
        waitUntil("the curves", () -> chart(main, R.id.chart1).getLineData() != null);
        return main;
    }

    @Test
    public void curvesLandInTheChartsWithTheirWarnings() throws Exception {
        JSONArray readings = device(AB).getJSONArray("readings");
        // Sets column 2 of the first reading row to 41; the check below finds it at entry 6 of the
        // temperature chart's first data set, so the first row becomes the last of the seven x
        // values.
        readings.getJSONArray(0).put(2, 41);
        MainActivity main = openHistory();
        LineChart temp = chart(main, R.id.chart1);
        assertEquals(7, temp.getLineData().getXVals().size());
        assertEquals(3, temp.getLineData().getDataSetCount());
        assertEquals(41f, temp.getLineData().getDataSets().get(0).getEntryForIndex(6).getVal(), 0f);
        // A warning appears as a second line of the description when a reading crosses its limit;
        // chart3 has none for this serial.
        assertEquals("温度(℃)\n高温预警", temp.getDescription());
        assertEquals("光照\n光照太弱", chart(main, R.id.chart2).getDescription());
        assertEquals("空气湿度(RH)", chart(main, R.id.chart3).getDescription());
        assertTrue(main.findViewById(R.id.chart5).isShown());
        assertTrue(text(main, R.id.data_histroy_Text).startsWith("近7天平均温度"));
        Spinner serials = (Spinner) main.findViewById(R.id.spinner_sn2);
        assertEquals(3, serials.getAdapter().getCount());
        // The spinner lists the account's three serials and starts on the first.
        assertEquals(AB, serials.getSelectedItem());
    }

    @Test
    public void queryForAnotherSerialReloadsAndHidesTheFifthChart() throws Exception {
        MainActivity main = openHistory();
        // Entry 0 of the second data set tells the two serials apart in the waits below.
        float abFirst = chart(main, R.id.chart1).getLineData().getDataSets().get(1).getEntryForIndex(0).getVal();
        ((Spinner) main.findViewById(R.id.spinner_sn2)).setSelection(1);
        main.findViewById(R.id.button_dh_query).performClick();
        waitUntil("the second serial's curves",
                () -> chart(main, R.id.chart1).getLineData().getDataSets().get(1).getEntryForIndex(0).getVal() != abFirst);
        // The fifth chart is hidden for the second serial and shown again for the first.
        assertEquals(View.GONE, main.findViewById(R.id.chart5).getVisibility());
        assertEquals(AD, ((Spinner) main.findViewById(R.id.spinner_sn2)).getSelectedItem());

        // Back after the 10 s window: the reload asks for the serial the spinner shows.
        device(AD).getJSONArray("readings").getJSONArray(0).put(2, 44);
        Field last = MPDataChartFragment.class.getDeclaredField("timestamp");
        last.setAccessible(true);
        // Dating the last load 11 s back makes the restart below reload rather than keep the shown
        // curves.
        last.set(null, System.currentTimeMillis() - 11_000);
        history.pause().stop().restart().start().resume();
        // Seeing the second serial's 44 proves the reload asked for the spinner's serial, not the
        // first one.
        waitUntil("the shown serial's reloaded curves",
                () -> chart(main, R.id.chart1).getLineData().getDataSets().get(0).getEntryForIndex(6).getVal() == 44f);

        ((Spinner) main.findViewById(R.id.spinner_sn2)).setSelection(0);
        main.findViewById(R.id.button_dh_query).performClick();
        waitUntil("the first serial's curves",
                () -> chart(main, R.id.chart1).getLineData().getDataSets().get(1).getEntryForIndex(0).getVal() == abFirst);
        assertEquals(View.VISIBLE, main.findViewById(R.id.chart5).getVisibility());
    }

    @Test
    public void chartsLeftBeforeTheirReplyStayQuiet() throws Exception {
        MainActivity main = openHistory();
        FragmentManager fm = main.getSupportFragmentManager();
        main.findViewById(R.id.button_dh_query).performClick();
        // The page at index 1 of the activity's private fragments array is removed right after the
        // query, before its reply can arrive.
        fm.beginTransaction().remove(((Fragment[]) field(main, "fragments"))[1]).commit();
        fm.executePendingTransactions();

        // The older chart page asks on its start.
        fm = Robolectric.buildActivity(FragmentActivity.class).setup().get().getSupportFragmentManager();
        DataChartFragment older = new DataChartFragment();
        fm.beginTransaction().add(android.R.id.content, older).commit();
        fm.executePendingTransactions();
        fm.beginTransaction().remove(older).commit();
        fm.executePendingTransactions();
        // No assertion follows; the test fails only if a late reply throws while the looper runs.
        sleepIdle(300);
    }

    private static int rows(View log) {
        ListView list = ((PullToRefreshListView) log.findViewById(R.id.pullToRefreshView)).getRefreshableView();
        // The list wraps its adapter for header and footer rows, so the wrapped adapter counts
        // only log entries.
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
    }

    private static int rows(FloraLogActivity log) {
        return rows(log.getWindow().getDecorView());
    }

    @Test
    public void alarmLogPagesAndRefreshes() {
        FloraLogActivity log = Robolectric.buildActivity(FloraLogActivity.class).setup().get();
        waitUntil("the first page", () -> rows(log) == 10);
        log.onLastItemVisible();
        // The second page adds four rows, so the service holds 14 entries in all.
        waitUntil("the second page", () -> rows(log) == 14);
        log.onLastItemVisible();
        sleepIdle(200);
        // A further request past the last page adds nothing.
        assertEquals(14, rows(log));
        log.onRefresh(null);
        // A refresh replaces the list with page 1 instead of appending to it.
        waitUntil("page 1 again", () -> rows(log) == 10);
    }

    @Test
    public void logPageAsksAgainForAPageThatFailed() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        FloraLogFragment log = new FloraLogFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, log).commit();
        waitUntil("the first page", () -> log.getView() != null && rows(log.getView()) == 10);
        // Nothing answers on port 1, so this page request fails.
        System.setProperty("flora.server", "http://127.0.0.1:1");
        log.onLastItemVisible();
        sleepIdle(500);
        System.setProperty("flora.server", service.baseUrl());
        log.onLastItemVisible();
        // Reaching 14 rows shows the failed page was asked for again rather than skipped.
        waitUntil("the second page", () -> rows(log.getView()) == 14);
    }
}
