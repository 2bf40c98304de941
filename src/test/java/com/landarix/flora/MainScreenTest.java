/*
 * Tests the main screen's monitoring tab, where a ViewPager shows one page per sensor built from
 * the service's data for the logged-in account. Each test waits for six pages, then checks tab
 * switching, the page dots, readings and warning colours, a refresh that picks up changed data,
 * and the screens opened from a page. Watering, spray and pump actions go through a confirmation
 * dialog; the test reads the service's data to see which commands reached each device.
 */
package com.landarix.flora;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.landarix.flora.activity.DataDetailActivity;
import com.landarix.flora.activity.MainActivity;
import com.landarix.flora.activity.Search4Activity;
import com.landarix.flora.activity.SenseSettingUpdateActivity;
import com.landarix.flora.activity.SenseUpdateActivity;
import com.landarix.flora.adapter.MyFlorasPagerAdapter;
import com.landarix.flora.bean.SenseDataBean;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.TimerTask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 3 to 5: the tabs, the monitoring pages and the actions on a sensor's page. */
public class MainScreenTest extends FloraTestBase {
    private MainActivity main;
    private ViewPager pager;

    @Before
    public void openMain() throws Exception {
        storeAccount();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        pager = (ViewPager) main.findViewById(R.id.floraViewPager);
        // Six pages exist only after the sensor reply has been applied, so every test starts from
        // the loaded pager.
        waitUntil("the sensors", () -> pager.getAdapter().getCount() == 6);
    }

    /** The view of page i, after showing it. */
    private View page(int i) {
        // Switching without smooth scroll shows the page at once; the wait then covers the
        // fragment creating its view.
        pager.setCurrentItem(i, false);
        waitUntil("page " + i, () -> ((MyFlorasPagerAdapter) pager.getAdapter()).getItem(i).getView() != null);
        return ((MyFlorasPagerAdapter) pager.getAdapter()).getItem(i).getView();
    }

    private static JSONArray commands(String sn) throws Exception {
        // Null while the device has no commands, which the offline watering test relies on.
        return device(sn).optJSONArray("commands");
    }

    @Test
    public void tabsSwitchBetweenMonitoringHistoryAndSettings() {
        assertTrue(pager.isShown());
        main.findViewById(R.id.tabData).performClick();
        // Idling runs the fragment change the tab click posts, so visibility is checked after it
        // takes effect.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(main.findViewById(R.id.chart1).isShown());
        assertFalse(pager.isShown());
        main.findViewById(R.id.tabSetting).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(main.findViewById(R.id.btnLogout).isShown());
        assertFalse(main.findViewById(R.id.chart1).isShown());
        main.findViewById(R.id.tabFlora).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(pager.isShown());
    }

    @Test
    public void pagesShowReadingsAndWarnings() {
        View normal = page(0);
        assertEquals("24", text(normal, R.id.f_v_temperature));
        assertEquals("植物 1:客厅绿萝", text(normal, R.id.f_v_flora_name));
        // The normal page's health text is not red, unlike the dry page's readings below.
        assertNotEquals(Color.RED, ((TextView) normal.findViewById(R.id.f_v_health)).getCurrentTextColor());
        View dry = page(1);
        assertEquals("3", text(dry, R.id.f_v_swetness));
        assertEquals(Color.RED, ((TextView) dry.findViewById(R.id.f_v_temperature)).getCurrentTextColor());
        assertEquals(Color.RED, ((TextView) dry.findViewById(R.id.f_v_swetness)).getCurrentTextColor());
        assertEquals(Color.RED, ((TextView) dry.findViewById(R.id.f_v_health)).getCurrentTextColor());
        assertEquals(Color.RED, ((TextView) dry.findViewById(R.id.f_v_water)).getCurrentTextColor());
        View offline = page(4);
        // The offline page shows its iv_bg view and a dash instead of a temperature.
        assertTrue(offline.findViewById(R.id.iv_bg).isShown());
        assertEquals("-", text(offline, R.id.f_v_temperature));
    }

    @Test
    public void dotsFollowThePages() {
        LinearLayout dots = (LinearLayout) main.findViewById(R.id.point_lay);
        assertEquals(6, dots.getChildCount());
        // Selecting page 2 moves the selected dot image to the third dot; every other dot keeps
        // the normal image.
        pager.setCurrentItem(2);
        for (int i = 0; i < 6; i++) {
            ImageView dot = (ImageView) dots.getChildAt(i);
            assertEquals(i == 2 ? R.drawable.point_select : R.drawable.point_normal,
                    shadowOf(dot.getDrawable()).getCreatedFromResId());
        }
    }

    @Test
    public void refreshReloadsThePages() throws Exception {
        // The first sensor of the first device in the service's data, which page 0 shows.
        JSONObject sensor = service.data().getJSONArray("devices").getJSONObject(0).getJSONArray("sensors").getJSONObject(0);
        sensor.put("temp", 19);
        // Readings a sensor does not send: soil humidity here, light on the offline page.
        sensor.remove("swetness");
        device(AC).getJSONArray("sensors").getJSONObject(0).remove("light");
        // tvRight is the refresh action; its toast appears at once, before any reply.
        main.findViewById(R.id.tvRight).performClick();
        assertEquals(main.getString(R.string.shuaxinzhong), toast());
        // page(0) is called again on each check, so the wait reads the page's current view after
        // the reload.
        waitUntil("the reloaded page", () -> "19".equals(text(page(0), R.id.f_v_temperature)));
        // The reload replaces the six pages instead of adding six more.
        assertEquals(6, pager.getAdapter().getCount());
        assertEquals("92%", text(page(0), R.id.f_v_health));
        // With "light" removed from AC's sensor, page 4 shows a dash in its f_v_dwetness field.
        assertEquals("-", text(page(4), R.id.f_v_dwetness));
    }

    @Test
    public void searchOpensTheDeviceListWithTheAccountsSerials() throws Exception {
        main.findViewById(R.id.tvLeft).performClick();
        Search4Activity search = next(main, Search4Activity.class);
        // The "sns" extra is the account's serials as a JSON array string, in account order.
        assertEquals(new JSONArray().put(AB).put(AD).put(AC).toString(), search.getIntent().getExtras().get("sns"));
    }

    @Test
    public void wateringReachesTheServiceAndShowsItsAnswer() throws Exception {
        View p = page(0);
        p.findViewById(R.id.btn_watering).performClick();
        pressDialog(AlertDialog.BUTTON_POSITIVE);
        waitUntil("the answer", () -> "浇水指令发送成功".equals(toast()));
        // Watering is sent as an "apopore" value of 1; the spray switch below sends 2.
        assertEquals(1, commands(AB).getJSONObject(0).getInt("apopore"));
        // After a successful command the button shows the watered image.
        assertEquals(R.drawable.ic_watered, shadowOf(p.findViewById(R.id.btn_watering).getBackground()).getCreatedFromResId());
        Object shown = ((MyFlorasPagerAdapter) pager.getAdapter()).getItem(0);
        // The page fragment's private countdown task is read before watering again.
        TimerTask first = (TimerTask) field(shown, "task");
        p.findViewById(R.id.btn_watering).performClick();
        pressDialog(AlertDialog.BUTTON_POSITIVE);
        // TimerTask.cancel returns false for a task already cancelled, so the second watering
        // cancelled the first countdown.
        assertFalse("the first countdown still runs", first.cancel());
    }

    @Test
    public void wateringAnOfflineDeviceShowsTheRefusal() throws Exception {
        page(4).findViewById(R.id.btn_watering).performClick();
        pressDialog(AlertDialog.BUTTON_POSITIVE);
        waitUntil("the answer", () -> "设备未连接服务器".equals(toast()));
        // The service refuses the offline device and records no command for it.
        assertEquals(null, commands(AC));
    }

    @Test
    public void sprayAndPumpsOnTheFourControllerOutlet() throws Exception {
        View spray = page(3);
        assertTrue(spray.findViewById(R.id.ffs_inner_layout).isShown());
        assertEquals("打开", text(spray, R.id.f_v_swetness));
        assertEquals("补光灯", text(spray, R.id.tv_ad_3));
        // The controller states arrive after the page is shown, so the third status text is
        // awaited before all three are read.
        waitUntil("the controller states", () -> text(spray, R.id.tv_ad_status_3).length() > 0);
        assertEquals("(运行中)", text(spray, R.id.tv_ad_status_1));
        assertEquals("(关闭)", text(spray, R.id.tv_ad_status_2));
        assertEquals("(1小时2分钟)", text(spray, R.id.tv_ad_status_3));

        spray.findViewById(R.id.btn_watering).performClick();
        assertEquals("喷雾开关", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        pressDialog(AlertDialog.BUTTON_POSITIVE);
        waitUntil("the spray command", () -> "浇水指令发送成功".equals(toast()));
        // The spray switch on this layout sends an "apopore" value of 2.
        assertEquals(2, commands(AD).getJSONObject(0).getInt("apopore"));

        spray.findViewById(R.id.pj_pump_btn3).performClick();
        pressDialog(AlertDialog.BUTTON_NEGATIVE);
        // Cancelling the pump dialog sends nothing, so only the spray command is recorded.
        assertEquals(1, commands(AD).length());
        spray.findViewById(R.id.pj_pump_btn3).performClick();
        pressDialog(AlertDialog.BUTTON_POSITIVE);
        waitUntil("the pump command", () -> "指令发送成功".equals(toast()));
        // The pump command names the pressed pump button by its number as "index".
        assertEquals(3, commands(AD).getJSONObject(1).getInt("index"));
    }

    @Test
    public void pageOpensDetailEditAndControllerScreens() {
        View p = page(0);
        p.findViewById(R.id.data_detail_layout).performClick();
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(DataDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The detail screen receives the page's SenseDataBean, here for sensor 101.
        assertEquals(Integer.valueOf(101), ((SenseDataBean) detail.getSerializableExtra("senseData")).getSenseId());
        p.findViewById(R.id.sense_flora_img).performClick();
        assertEquals(SenseUpdateActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        View ad = page(3);
        // Page 4 is read through the adapter without being shown; with page 3 current, the
        // ViewPager's default of keeping one neighbouring page alive has already created it.
        View ac = ((MyFlorasPagerAdapter) pager.getAdapter()).getItem(4).getView();
        // The settings screen is filled from the controller states, so both pages must have them
        // first.
        waitUntil("both devices' controller states",
                () -> text(ad, R.id.tv_ad_status_1).length() > 0 && text(ac, R.id.tv_ad_status_1).length() > 0);
        ad.findViewById(R.id.sensor_setting_btn).performClick();
        SenseSettingUpdateActivity setting = next(main, SenseSettingUpdateActivity.class);
        assertEquals("补光灯", text(setting, R.id.et_ad_setting3));
        // For AD the settings screen shows the controller name and time value the page loaded.
        assertEquals("3725", text(setting, R.id.et_ad_t_setting3));
        ac.findViewById(R.id.sensor_setting_btn).performClick();
        setting = next(main, SenseSettingUpdateActivity.class);
        // AC's page fills the third controller with a default name and a time of 0.
        assertEquals("控制器3", text(setting, R.id.et_ad_setting3));
        assertEquals("0", text(setting, R.id.et_ad_t_setting3));
    }
}
