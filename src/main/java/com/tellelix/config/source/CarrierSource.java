package com.tellelix.config.source;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.tellelix.config.ValueSource;

public class CarrierSource implements ValueSource<String> {

    private final String carrier;

    public CarrierSource(Context context) {
        carrier = readCarrier(context);
    }

    /**
     * Holds TelephonyManager.getNetworkOperatorName(). When that call is denied (SecurityException), or
     * returns null or empty, the value is "unknown". load and lookup ignore the key.
     */
    private String readCarrier(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String carrierName = "";
        try {
            carrierName = telephonyManager.getNetworkOperatorName();
        } catch (SecurityException e) {
            e.printStackTrace();
        }
        if (TextUtils.isEmpty(carrierName)) {
            carrierName = "unknown";
        }
        return carrierName;
    }

    @Override
    public String load() {
        return carrier;
    }

    @Override
    public String lookup(String key) {
        return carrier;
    }
}
