/*
 * Part of the stand-in for the ESP-Touch smart-config library, which no registry serves: the
 * outcome of one configuration run.
 */
package com.espressif.iot.esptouch;

import java.net.InetAddress;

public interface IEsptouchResult {
    boolean isSuc();

    String getBssid();

    InetAddress getInetAddress();
}
