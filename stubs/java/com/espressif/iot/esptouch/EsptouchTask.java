/*
 * Stand-in for the ESP-Touch smart-config library, which no registry serves. The real library
 * encodes the Wi-Fi name and password in the lengths of UDP broadcasts; this one sends them in one
 * UDP message ("ssid\nbssid\npassword", UTF-8) to the device at the JVM property flora.device
 * (broadcast when unset) and waits a bounded time for the device's answer "bssid\naddress".
 */
package com.espressif.iot.esptouch;

import android.content.Context;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;

public class EsptouchTask {
    public static final int DEVICE_PORT = 7001;
    private static final int WAIT_MILLIS = 6000;

    private final String apSsid;
    private final String apBssid;
    private final String apPassword;

    public EsptouchTask(String apSsid, String apBssid, String apPassword, Context context) {
        this.apSsid = apSsid;
        this.apBssid = apBssid;
        this.apPassword = apPassword;
    }

    /** Blocks until a device answers or the wait ends; call it off the main thread. */
    public IEsptouchResult executeForResult() {
        byte[] message = (apSsid + "\n" + apBssid + "\n" + apPassword).getBytes(StandardCharsets.UTF_8);
        try (DatagramSocket socket = new DatagramSocket()) {
            socket.setBroadcast(true);
            socket.setSoTimeout(WAIT_MILLIS);
            InetAddress device = InetAddress.getByName(System.getProperty("flora.device", "255.255.255.255"));
            socket.send(new DatagramPacket(message, message.length, device, DEVICE_PORT));
            byte[] buffer = new byte[512];
            DatagramPacket answer = new DatagramPacket(buffer, buffer.length);
            socket.receive(answer);
            String[] parts = new String(buffer, 0, answer.getLength(), StandardCharsets.UTF_8).split("\n");
            if (parts.length == 2) {
                return new Result(true, parts[0], InetAddress.getByName(parts[1]));
            }
        } catch (Exception e) {
            // no device answered in time, or the network refused the message
        }
        return new Result(false, null, null);
    }

    private static final class Result implements IEsptouchResult {
        private final boolean suc;
        private final String bssid;
        private final InetAddress address;

        Result(boolean suc, String bssid, InetAddress address) {
            this.suc = suc;
            this.bssid = bssid;
            this.address = address;
        }

        @Override
        public boolean isSuc() {
            return suc;
        }

        @Override
        public String getBssid() {
            return bssid;
        }

        @Override
        public InetAddress getInetAddress() {
            return address;
        }
    }
}
