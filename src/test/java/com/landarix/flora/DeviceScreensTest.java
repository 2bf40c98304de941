/*
 * Robolectric tests of the data-detail, device-search, device-detail and outlet-detail screens.
 * Each test starts from a stored account and drives the screens through intents, clicks and dialog
 * buttons. device(sn) gives a device's JSON, which tests change before a screen opens or read back
 * afterwards to check the commands array. Screens with countdowns are opened through open(), which
 * keeps the controller so closeOpened can pause, stop and destroy them after the test. waitUntil
 * and toast let the tests wait for asynchronous replies before asserting.
 */
package com.landarix.flora;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;

import com.landarix.flora.activity.DataDetailActivity;
import com.landarix.flora.activity.Search4Activity;
import com.landarix.flora.activity.SearchDetailActivity;
import com.landarix.flora.activity.SearchNomalDetailActivity;
import com.landarix.flora.bean.SenseDataBean;
import com.landarix.flora.util.SenseDataUtil;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.TimerTask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 6 and 10 to 12: data detail, device search, device detail and outlet detail. */
public class DeviceScreensTest extends FloraTestBase {

    /**
     * Runs before every test, so each one starts with a stored account.
     */
    @Before
    public void login() throws Exception {
        storeAccount();
    }

    /**
     * outlet is 1-based: outlet 1 is index 0 of the device's sensors array, converted to a bean
     * the same way the app converts it.
     */
    private static SenseDataBean sensor(String sn, int outlet) throws Exception {
        return SenseDataUtil.convertJsonObject2DataBean(device(sn).getJSONArray("sensors").getJSONObject(outlet - 1));
    }

    private static DataDetailActivity detail(SenseDataBean bean) {
        Bundle b = new Bundle();
        b.putSerializable("senseData", bean);
        DataDetailActivity a = Robolectric.buildActivity(DataDetailActivity.class, new Intent().putExtras(b)).setup().get();
        waitUntil("the readings", () -> true);
        return a;
    }

    private static int progress(DataDetailActivity a, int id) {
        return ((SeekBar) a.findViewById(id)).getProgress();
    }

    @Test
    public void dataDetailShowsBarsAndTexts() throws Exception {
        DataDetailActivity a = detail(sensor(AB, 1));
        // The temperature bar holds the bare reading and the text adds ℃, so 24 appears in both.
        // The ad1 layout, shown for the sensor of the next test, stays hidden here.
        assertEquals(24, progress(a, R.id.pb_temperature));
        assertEquals(450, progress(a, R.id.pb_water));
        assertEquals("24℃", text(a, R.id.data_detail_temperature));
        assertEquals("55RH", text(a, R.id.data_detail_dwetness));
        assertEquals("92%", text(a, R.id.data_detail_health));
        assertFalse(a.findViewById(R.id.data_detail_ad1_layout).isShown());
    }

    @Test
    public void dataDetailShowsTheMultiProbeLineWithMissingProbes() throws Exception {
        DataDetailActivity a = detail(sensor(AD, 2));
        // Probe values are joined with |, and a missing third probe shows as -- both in the line
        // and in its own text, while its bar stays at 0.
        assertEquals("12|40|--|30", text(a, R.id.data_detail_allwetness));
        assertTrue(a.findViewById(R.id.data_detail_ad1_layout).isShown());
        assertFalse(a.findViewById(R.id.data_detail_ab_ac_layout).isShown());
        assertEquals(40, progress(a, R.id.pb_swetness2));
        assertEquals(0, progress(a, R.id.pb_swetness3));
        assertEquals("--", text(a, R.id.data_detail_swetness3));
        assertEquals("30", text(a, R.id.data_detail_swetness4));
    }

    private Search4Activity search() {
        Bundle b = new Bundle();
        // The sns extra is a JSON array string of three serials; the list shows them as three rows
        // in this order, which the click tests below rely on.
        b.putSerializable("sns", new JSONArray().put(AB).put(AD).put(AC).toString());
        return Robolectric.buildActivity(Search4Activity.class, new Intent().putExtras(b)).setup().get();
    }

    @Test
    public void searchAsksTheOutletOfATwoOutletDevice() {
        Search4Activity s = search();
        ListView list = (ListView) s.findViewById(R.id.as_search_results);
        assertEquals(3, list.getAdapter().getCount());
        // Clicking row 0 opens the plant dialog, and its negative button here picks outlet 2. The
        // outlet screen then gets that outlet in apopore and the row's serial in sn.
        list.performItemClick(null, 0, 0);
        assertEquals("选择植物", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        pressDialog(AlertDialog.BUTTON_NEGATIVE);
        SearchNomalDetailActivity outlet = next(s, SearchNomalDetailActivity.class);
        assertEquals(2, outlet.getIntent().getExtras().getInt("apopore"));
        assertEquals(AB, outlet.getIntent().getExtras().get("sn"));
    }

    @Test
    public void searchOpensOtherDevicesDirectly() {
        // Row 1 opens the device detail screen straight away, with no dialog.
        Search4Activity s = search();
        ((ListView) s.findViewById(R.id.as_search_results)).performItemClick(null, 1, 1);
        assertEquals(AD, next(s, SearchDetailActivity.class).getIntent().getExtras().get("sn"));
    }

    /** The detail screen open, closed after each test so its countdowns end with it. */
    private ActivityController<? extends android.app.Activity> opened;

    @After
    public void closeOpened() {
        // JUnit builds a new instance for each test, so opened is null unless this test called
        // open().
        if (opened != null) {
            opened.pause().stop().destroy();
        }
    }

    /**
     * Both extras go in as Serializable, and apopore is left out when null, as it is for the
     * device screen. setup() runs create, start and resume before the activity is returned.
     */
    private <T extends android.app.Activity> T open(Class<T> cls, String sn, Integer apopore) {
        Bundle b = new Bundle();
        b.putSerializable("sn", sn);
        if (apopore != null) {
            b.putSerializable("apopore", apopore);
        }
        ActivityController<T> controller = Robolectric.buildActivity(cls, new Intent().putExtras(b)).setup();
        opened = controller;
        return controller.get();
    }

    @Test
    public void deviceDetailShowsReadingsStatesAndRunsAPump() throws Exception {
        SearchDetailActivity a = open(SearchDetailActivity.class, AD, null);
        // Waits until both the temperature and the third state text have arrived before checking
        // them.
        waitUntil("the readings and states", () -> "26".equals(text(a, R.id.asd_f_v_temperature))
                && text(a, R.id.asd_tv_ad_status_3).length() > 0);
        assertEquals("(1小时2分钟)", text(a, R.id.asd_tv_ad_status_3));
        assertEquals("(运行中)", text(a, R.id.asd_tv_ad_status_1));
        assertEquals(AD, text(a, R.id.tvTitle));
        a.findViewById(R.id.asd_pj_pump_btn2).performClick();
        pressDialog(AlertDialog.BUTTON_POSITIVE);
        waitUntil("the pump command", () -> "指令发送成功".equals(toast()));
        // The first stored command for the device records index 2, matching pump button 2.
        assertEquals(2, device(AD).getJSONArray("commands").getJSONObject(0).getInt("index"));
        // The screen's private task field holds its running countdown. Starting another pump must
        // cancel that countdown, so TimerTask.cancel on it then returns false.
        TimerTask first = (TimerTask) field(a, "task");
        a.findViewById(R.id.asd_pj_pump_btn1).performClick();
        pressDialog(AlertDialog.BUTTON_POSITIVE);
        assertFalse("the first countdown still runs", first.cancel());
    }

    @Test
    public void pumpOnAnOfflineDeviceReportsItOffline() throws Exception {
        // The device's second sensor entry is removed before the screen opens. The test then
        // expects a temperature of 0 and the offline toast for a pump request.
        device(AC).getJSONArray("sensors").remove(1);
        SearchDetailActivity a = open(SearchDetailActivity.class, AC, null);
        waitUntil("the readings", () -> "0".equals(text(a, R.id.asd_f_v_temperature)));
        a.findViewById(R.id.asd_pj_pump_btn1).performClick();
        pressDialog(AlertDialog.BUTTON_POSITIVE);
        waitUntil("the refusal", () -> "设备离线中".equals(toast()));
    }

    @Test
    public void outletDetailShowsTheChosenOutletAndWaters() throws Exception {
        SearchNomalDetailActivity a = open(SearchNomalDetailActivity.class, AB, 2);
        waitUntil("the readings", () -> "36".equals(text(a, R.id.asnd_f_v_temperature)));
        assertEquals("书房吊兰", text(a, R.id.asnd_flora_name));
        assertEquals("健康度：65%", text(a, R.id.asnd_ffs_tv_health_1));
        a.findViewById(R.id.asnd_sense_flora_img).performClick();
        // Tapping the plant image starts the data detail screen with the chosen outlet's bean,
        // identified by its senseId.
        assertEquals(Integer.valueOf(102), ((SenseDataBean) shadowOf(a).getNextStartedActivity().getSerializableExtra("senseData")).getSenseId());
        View water = a.findViewById(R.id.asnd_watering);
        water.performClick();
        pressDialog(AlertDialog.BUTTON_POSITIVE);
        waitUntil("the watering answer", () -> "浇水指令发送成功".equals(toast()));
        // After a successful watering the button shows the watered drawable, and the stored
        // command records outlet 2 in apopore.
        assertEquals(R.drawable.ic_watered, shadowOf(water.getBackground()).getCreatedFromResId());
        assertEquals(2, device(AB).getJSONArray("commands").getJSONObject(0).getInt("apopore"));
        // Same check as for the pump: a second watering must cancel the first countdown.
        TimerTask first = (TimerTask) field(a, "task");
        water.performClick();
        pressDialog(AlertDialog.BUTTON_POSITIVE);
        assertFalse("the first countdown still runs", first.cancel());
    }

    @Test
    public void wateringBeforeTheReadingsArriveSendsNothing() {
        // Sends every request of this screen to port 1 on the local host, so the readings are not
        // expected to arrive; a watering tap must then leave the button without the watered
        // drawable.
        System.setProperty("flora.server", "http://127.0.0.1:1");
        SearchNomalDetailActivity a = open(SearchNomalDetailActivity.class, AB, 1);
        sleepIdle(200);
        View water = a.findViewById(R.id.asnd_watering);
        water.performClick();
        pressDialog(AlertDialog.BUTTON_POSITIVE);
        assertNotEquals(R.drawable.ic_watered, shadowOf(water.getBackground()).getCreatedFromResId());
    }
}
