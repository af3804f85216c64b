package com.tellelix.request.factory;

import com.tellelix.request.IMidRequestSender;
import com.tellelix.request.MidRequestFactoryBase;

public class MidRequestFactory extends MidRequestFactoryBase {
    @Override
    public IMidRequestSender getRequest(String name) {
        // The name is taken as a simple class name inside the com.tellelix.request.impl package, and
        // the fully qualified name is passed on.
        return MidRequestFactoryBase.getInstance("com.tellelix.request.impl." + name);
    }
}
