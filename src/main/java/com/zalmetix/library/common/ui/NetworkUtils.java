/*
 * Reads the current Wi-Fi network name and a local IP address, swallowing exceptions and returning
 * an empty string instead.
 */
package com.zalmetix.library.common.ui;

import android.content.Context;
import android.net.wifi.WifiManager;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

public class NetworkUtils {
    public static String getWifiSsid(Context context) {
        String ssid = "";
        try {
            // A null context returns null, and any exception leaves "" as the result; double
            // quotes are removed, so "\"Office\"" becomes Office.
            ssid = context == null ? null : ((WifiManager) context.getApplicationContext()
                    .getSystemService(Context.WIFI_SERVICE))
                    .getConnectionInfo().getSSID().
                            replace("\"", "");
        } catch (Exception e) {
        }
        return ssid;
    }

    public static String getLocalIpAddress(boolean ipv4) {
        try {
            // Returns the first non-loopback address of the requested family in interface order,
            // uppercased, or "" if there is none or enumeration throws.
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress inetAddress : Collections.list(networkInterface.getInetAddresses())) {
                    if (!inetAddress.isLoopbackAddress()) {
                        String address = inetAddress.getHostAddress().toUpperCase();

                        boolean isv4 = inetAddress instanceof Inet4Address;
                        if (ipv4) {
                            if (isv4) {
                                return address;
                            }
                        } else {
                            if (!isv4) {
                                int delim = address.indexOf('%'); // drop ip6 zone suffix
                                // "fe80::1%wlan0" is uppercased to "FE80::1%WLAN0" and cut to
                                // "FE80::1".
                                return delim < 0 ? address : address.substring(0, delim);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
        }
        return "";
    }
}
