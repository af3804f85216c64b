package com.tellelix.sdk.cs;

import android.content.Context;

import com.tellelix.config.MidConfig;
import com.tellelix.cs.IMidCustomerService;

/**
 * The account SDK's customer service, handed to the mid layer by MidSdkApi; the pages and the
 * hover menu open it through CustomerServiceManager.
 */
public class CustomerServiceImpl implements IMidCustomerService {
    private final Context context;
    private final MidConfig config;

    public CustomerServiceImpl(Context context, MidConfig config) {
        this.context = context;
        this.config = config;
    }
}
