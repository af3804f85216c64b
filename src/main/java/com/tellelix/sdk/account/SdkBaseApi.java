/*
 * Provides the request factory that all account API classes send through.
 */
package com.tellelix.sdk.account;

import com.tellelix.api.ApiManager;
import com.tellelix.request.MidRequestFactoryBase;
import com.tellelix.request.RequestFactoryProducer;

public abstract class SdkBaseApi extends ApiManager {
    private static MidRequestFactoryBase factory;
    
    public static MidRequestFactoryBase getFactory() {
        // Created on first use by name and reused by every later call.
        if (factory == null) {
            factory = RequestFactoryProducer.getFactory("com.tellelix.sdk.request.factory");
        }
        
        return factory;
    }
}
