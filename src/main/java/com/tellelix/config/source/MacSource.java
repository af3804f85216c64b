/*
 * Reads a MAC address once at construction and returns it from load and lookup. On API 23 and
 * later it asks DeviceUtils for eth0 and then wlan0. Older releases read it from WifiManager, and
 * only while Wi-Fi is enabled.
 */
package com.tellelix.config.source;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.text.TextUtils;

import com.tellelix.common.DeviceUtils;
import com.tellelix.config.ValueSource;

public class MacSource implements ValueSource<String> {

    private final String mac;

    public MacSource(Context context) {
        mac = readMac(context);
    }

    private String readMac(Context context) {
        String macAddress = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) { // android 6.0 以上
            // 优先获取以太网地址
            macAddress = DeviceUtils.getMacAddress(context, "eth0");
            if (TextUtils.isEmpty(macAddress)) { // wifi mac地址
                macAddress = DeviceUtils.getMacAddress(context, "wlan0");
            }
        } else {
            WifiManager wifiMgr = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            if (wifiMgr.isWifiEnabled()) {
                WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
                macAddress = wifiInfo != null ? wifiInfo.getMacAddress() : null;
            }
        }
        // Empty results fall back to the fixed constant. Found addresses are upper-cased and
        // trimmed, so " aa:bb:cc:dd:ee:ff" becomes "AA:BB:CC:DD:EE:FF".
        macAddress = TextUtils.isEmpty(macAddress) ? "AABBCCDDEEFF" : macAddress.toUpperCase().trim();
        return macAddress;
    }

    @Override
    public String load() {
        return mac;
    }

    @Override
    public String lookup(String key) {
        return mac;
    }
}
