package com.prisaren.happyfamily.utils;

import android.content.Context;

import java.net.NetworkInterface;

/**
 * Screen and network facts of the device. The MAC is the wired one (eth0) when there is one,
 * else the wireless one (wlan0); the mac type numbers them as upgradeSDK.init logs them.
 */
public class DeviceUtil {

    private static final String[] MAC_INTERFACES = {"eth0", "wlan0"};

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * @return the MAC as "aa:bb:cc:dd:ee:ff", or "" when neither interface has one
     */
    public static String getMacAddress() {
        byte[] address = getHardwareAddress(MAC_INTERFACES[getMacType()]);
        StringBuilder mac = new StringBuilder();
        for (int i = 0; address != null && i < address.length; i++) {
            mac.append(i == 0 ? "" : ":").append(String.format("%02x", address[i]));
        }
        return mac.toString();
    }

    /**
     * @return the MAC without ':' in upper case, e.g. "AABBCCDDEEFF"
     */
    public static String getStandardizationMacAddress() {
        return getMacAddress().replace(":", "").toUpperCase();
    }

    /**
     * @return 1 when only the wireless interface has a MAC, else 0 (wired)
     */
    public static int getMacType() {
        for (int i = 0; i < MAC_INTERFACES.length; i++) {
            if (getHardwareAddress(MAC_INTERFACES[i]) != null) {
                return i;
            }
        }
        return 0;
    }

    private static byte[] getHardwareAddress(String name) {
        try {
            NetworkInterface networkInterface = NetworkInterface.getByName(name);
            return networkInterface == null ? null : networkInterface.getHardwareAddress();
        } catch (Exception e) {
            return null;
        }
    }
}
