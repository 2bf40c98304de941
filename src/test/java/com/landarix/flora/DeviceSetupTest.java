/*
 * Drives device network setup from the settings tab, whose device item opens a chooser: item 0
 * starts the hotspot screen for a result, item 1 starts the smart config screen. Each test starts
 * logged in, on the home Wi-Fi, with the main screen on its settings page, then checks what the
 * device receives and how the returned serial ends up in the account's "sn" list in the service's
 * data.
 */
package com.landarix.flora;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.widget.EditText;

import com.landarix.flora.activity.EsptouchActivity;
import com.landarix.flora.activity.MainActivity;
import com.landarix.flora.activity.WiFiActivity;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWifiInfo;

import java.util.Arrays;
import java.util.TimerTask;

import standin.DeviceStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 16 and 17: hotspot setup through WiFiActivity and smart config through EsptouchActivity. */
public class DeviceSetupTest extends FloraTestBase {
    private MainActivity main;

    @Before
    public void openSettings() throws Exception {
        // The account and the home network are set before the main screen is built, so it starts
        // logged in and later screens first see the home network's name.
        storeAccount();
        joinWifi("MyHome");
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tabSetting).performClick();
        waitUntil("the settings", () -> main.findViewById(R.id.btnLogout).isShown());
    }

    /**
     * Replaces the connection info the WifiManager reports; the BSSID never changes, and the smart
     * config test expects it at the device.
     */
    private void joinWifi(String ssid) {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(info).setBSSID("aa:bb:cc:dd:ee:ff");
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
    }

    /**
     * The hotspot screen is started for a result, so its intent is read from the for-result queue
     * and returned whole for a later receiveResult.
     */
    private Intent chooseSetup(int item) {
        main.findViewById(R.id.deviceView).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        return item == 0 ? shadowOf(main).getNextStartedActivityForResult().intent : shadowOf(main).getNextStartedActivity();
    }

    private static JSONArray serials() {
        return service.data().optJSONArray("accounts").optJSONObject(0).optJSONArray("sn");
    }

    @Test
    public void hotspotSetupConfiguresTheDeviceAndBindsItsSerial() throws Exception {
        Intent request = chooseSetup(0);
        WiFiActivity wifi = Robolectric.buildActivity(WiFiActivity.class, request).setup().get();
        // The screen was opened on the home network, whose name the device receives below; joining
        // the hotspot afterwards lets the start button proceed.
        joinWifi("huaxiaobai_01");
        ((EditText) wifi.findViewById(R.id.wifi_pwd)).setText("homepass");
        wifi.findViewById(R.id.start_setting_btn).performClick();
        waitUntil("the device's success frame", wifi::isFinishing);
        assertEquals(Arrays.asList("MyHome", "homepass", "203.0.113.10", "8888"), Arrays.asList(device.wifiSetting));
        assertEquals(DeviceStandIn.SERIAL, shadowOf(wifi).getResultIntent().getStringExtra("data"));

        waitUntil("the screen's own bind", () -> serials().toString().contains(DeviceStandIn.SERIAL));
        // The account holds three serials before setup, so the one the screen bound sits at index
        // 3; removing it lets the next wait prove the settings page binds it again.
        serials().remove(3);
        joinWifi("MyHome");
        // The original request intent is handed back so the result matches the request the main
        // screen made.
        shadowOf(main).receiveResult(request, Activity.RESULT_OK, shadowOf(wifi).getResultIntent());
        waitUntil("the bind from settings", () -> serials().toString().contains(DeviceStandIn.SERIAL));
    }

    @Test
    public void hotspotSetupNeedsTheHotspotAndAPassword() throws Exception {
        ActivityController<WiFiActivity> screen = Robolectric.buildActivity(WiFiActivity.class, chooseSetup(0)).setup();
        WiFiActivity wifi = screen.get();
        wifi.findViewById(R.id.start_setting_btn).performClick();
        assertEquals("请确保已连接上huaxiaobai热点", toast());
        joinWifi("huaxiaobai_01");
        ((EditText) wifi.findViewById(R.id.wifi_pwd)).setText("1");
        wifi.findViewById(R.id.start_setting_btn).performClick();
        assertEquals("家庭Wi-Fi名称或密码不能为空", toast());
        // Gives any request time to go out, so the null setting and the unfinished screen show
        // that none was sent.
        sleepIdle(300);
        assertNull(device.wifiSetting);
        assertFalse(wifi.isFinishing());

        // Another device address than freshState sets, so the screen keeps waiting with its
        // countdown pending.
        System.setProperty("flora.device", "127.0.0.2");
        ((EditText) wifi.findViewById(R.id.wifi_pwd)).setText("homepass");
        wifi.findViewById(R.id.start_setting_btn).performClick();
        TimerTask first = (TimerTask) field(wifi, "task");
        wifi.findViewById(R.id.start_setting_btn).performClick();
        // TimerTask.cancel returns false for a task already cancelled, so false means the second
        // start cancelled the first countdown.
        assertFalse("the first countdown still runs", first.cancel());
        screen.pause().stop().destroy();
    }

    @Test
    public void smartConfigHandsOverTheWifiAndShowsTheDevice() {
        EsptouchActivity touch = Robolectric.buildActivity(EsptouchActivity.class, chooseSetup(1)).setup().get();
        assertEquals("MyHome", text(touch, R.id.esptouchSsid));
        touch.findViewById(R.id.esptouchStart).performClick();
        assertEquals(touch.getString(R.string.esptouch_no_password), toast());
        ((EditText) touch.findViewById(R.id.esptouchPassword)).setText("homepass");
        touch.findViewById(R.id.esptouchStart).performClick();
        // The result ends with the device's address, the value freshState puts in flora.device.
        waitUntil("the device's answer", () -> text(touch, R.id.esptouchResult).endsWith("127.0.0.1"));
        assertEquals(Arrays.asList("MyHome", "aa:bb:cc:dd:ee:ff", "homepass"), Arrays.asList(device.esptouchSetting));
    }
}
