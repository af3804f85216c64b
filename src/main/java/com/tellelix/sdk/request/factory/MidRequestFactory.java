/*
 * Resolves a request sender by simple class name, prefixing the com.tellelix.sdk.request.impl
 * package before delegating to getInstance.
 */
package com.tellelix.sdk.request.factory;

import com.tellelix.request.IMidRequestSender;
import com.tellelix.request.MidRequestFactoryBase;

public class MidRequestFactory extends MidRequestFactoryBase {

    @Override
    public IMidRequestSender getRequest(String name) {
        return getInstance("com.tellelix.sdk.request.impl." + name);
    }

}
