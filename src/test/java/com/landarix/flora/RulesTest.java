/*
 * Checks the rules the screens rest on: how HttpResultBean reads a reply, how Dateutil formats
 * intervals and null dates, and how SharedPrefeUtil stores and clears the account. The remaining
 * tests cover screen branches: an unreachable service or device, an account with no devices, and a
 * server version equal to the app's own. Unreachable cases set flora.server or flora.device before
 * the activity is built, so requests go to that address. Only the tests that open logged-in
 * screens call storeAccount.
 */
package com.landarix.flora;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.support.v4.view.ViewPager;
import android.widget.EditText;

import com.github.mikephil.charting.charts.LineChart;
import com.landarix.flora.activity.LoginActivity;
import com.landarix.flora.activity.MainActivity;
import com.landarix.flora.activity.WiFiActivity;
import com.landarix.flora.bean.HttpResultBean;
import com.landarix.flora.bean.UserInfoBean;
import com.landarix.flora.util.Dateutil;
import com.landarix.flora.util.SharedPrefeUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWifiInfo;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The rules, branches and error paths the jobs rest on. */
public class RulesTest extends FloraTestBase {

    @Test
    public void replyEnvelopeReadsFailuresAndAbsentResults() {
        // A body that is not JSON must read as a failure with no result; it must not throw.
        HttpResultBean notJson = new HttpResultBean("<html>502 Bad Gateway</html>");
        assertFalse(notJson.isSuccess());
        assertNull(notJson.getResult());
        // Success with no result field gives isSuccess true and getResult null, and the page
        // number is still read.
        HttpResultBean empty = new HttpResultBean("{\"success\":true,\"page\":2}");
        assertTrue(empty.isSuccess());
        assertNull(empty.getResult());
        assertEquals(2, empty.getPage());
        // A refusal carries its reason in errorDesc, which getErrorDesc returns unchanged.
        HttpResultBean refused = new HttpResultBean("{\"success\":false,\"errorDesc\":\"设备离线\"}");
        assertFalse(refused.isSuccess());
        assertEquals("设备离线", refused.getErrorDesc());
    }

    @Test
    public void unreachableServiceReachesTheScreenAsAnError() {
        // Loopback port 1, where the connection is expected to fail, so login takes its network
        // error path.
        System.setProperty("flora.server", "http://127.0.0.1:1");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.etPhone)).setText(PHONE);
        ((EditText) login.findViewById(R.id.etPassword)).setText(PASSWORD);
        login.findViewById(R.id.btnLogin).performClick();
        waitUntil("the network error", () -> login.getString(R.string.network_error).equals(toast()));
        // After the network error the login screen must stay open.
        assertFalse(login.isFinishing());
    }

    @Test
    public void controllerDurationsUseAtMostTheGivenUnits() {
        // The first argument caps how many units appear, largest first. 90061 s is 1 day (86400) +
        // 1 h (3600) + 1 min (60) + 1 s, so 2 units give the day and hour, and 3 add the minute.
        // 3725 s gives 1 h 2 min with the 5 s dropped, and 3600 s shows the hour alone, with no
        // zero minutes.
        assertEquals("59秒", Dateutil.formatInterval1(2, 59));
        assertEquals("1小时", Dateutil.formatInterval1(2, 3600));
        assertEquals("1小时2分钟", Dateutil.formatInterval1(2, 3725));
        assertEquals("1天1小时", Dateutil.formatInterval1(2, 90061));
        assertEquals("1天1小时1分钟", Dateutil.formatInterval1(3, 90061));
        // A null date formats to an empty string, not an exception.
        assertEquals("", Dateutil.dateFormat(null));
    }

    @Test
    public void storedSerialsFollowTheLastSaveAndLogoutClearsThem() {
        SharedPrefeUtil prefs = new SharedPrefeUtil(app);
        UserInfoBean bean = new UserInfoBean();
        bean.setToken("t");
        bean.setUid("7");
        bean.setSn(Arrays.asList(AB, AD, AC));
        prefs.saveAccount(bean);
        bean.setSn(Arrays.asList(AD));
        // The second save must replace the stored serial list from the first save, not merge with
        // it.
        prefs.saveAccount(bean);
        assertEquals(Arrays.asList(AD), prefs.getAccount().getSN());
        // After removeAll the account reads back with no serial list, an empty token and uid "-1".
        prefs.removeAll();
        assertNull(prefs.getAccount().getSN());
        assertEquals("", prefs.getAccount().getToken());
        assertEquals("-1", prefs.getAccount().getUid());
    }

    @Test
    public void accountWithoutDevicesKeepsTheEmptyViews() throws Exception {
        // This phone number's account is the one expected to own no devices.
        storeAccount("13900139000");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tabData).performClick();
        // Gives the data tab time to load before its empty state is checked.
        sleepIdle(500);
        assertTrue(main.findViewById(R.id.no_device_view).getVisibility() == android.view.View.VISIBLE);
        // With no devices the pager has no pages and the chart has no data, but the chart's
        // description is still set.
        assertEquals(0, ((ViewPager) main.findViewById(R.id.floraViewPager)).getAdapter().getCount());
        assertNull(((LineChart) main.findViewById(R.id.chart1)).getLineData());
        assertEquals("温度(℃)", ((LineChart) main.findViewById(R.id.chart1)).getDescription());
    }

    @Test
    public void unreachableDeviceGivesTheHotspotHint() throws Exception {
        storeAccount();
        System.setProperty("flora.device", "127.0.0.2");
        // The Wi-Fi connection info is faked with this SSID and given to the WifiManager shadow,
        // so WiFiActivity sees a current network.
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("huaxiaobai_01");
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
        WiFiActivity wifi = Robolectric.buildActivity(WiFiActivity.class).setup().get();
        ((EditText) wifi.findViewById(R.id.wifi_pwd)).setText("homepass");
        wifi.findViewById(R.id.start_setting_btn).performClick();
        waitUntil("the hint", () -> "请在手机设置中连接设备Wi-Fi热点".equals(toast()));
        // The unreachable device must leave no Wi-Fi settings recorded.
        assertNull(device.wifiSetting);
    }

    @Test
    public void updateCheckOnTheSameVersionSaysItIsTheLatest() throws Exception {
        storeAccount();
        // Makes the server's newest version 1.0.0, the version the expected toast names.
        service.data().getJSONArray("versions").getJSONObject(0).put("version", "1.0.0");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tabSetting).performClick();
        sleepIdle(300);
        // Opening settings must not bring up an update dialog by itself.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        main.findViewById(R.id.updateView).performClick();
        // A manual check must answer with the latest-version text plus the version, and still show
        // no dialog.
        waitUntil("the answer", () -> (main.getString(R.string.zuixinbanben) + "1.0.0").equals(toast()));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
