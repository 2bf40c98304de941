package com.landarix.flora.util;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

public class WiFiHandler {
    private final WifiManager wifiManager;

    public WiFiHandler(Context context) {
        wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    /**
     * The current Wi-Fi connection; its SSID comes wrapped in double quotes.
     */
    public WifiInfo getWifiInfo() {
        return wifiManager.getConnectionInfo();
    }
}
