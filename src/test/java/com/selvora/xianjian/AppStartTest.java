/*
 * Robolectric starts the app from its manifest, so the test checks that the application class is
 * GameApplication and that the mid layer picked up its mid and app ids, the partner id from
 * meta-data, and the expected token endpoint URL.
 */
package com.selvora.xianjian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.tellelix.MidSdk;
import com.tellelix.request.MidApiEndpoint;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void manifestApplicationStartsTheMidLayerWithMsTxtAndMetaData() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof GameApplication);
        assertEquals("2001", MidSdk.Config.midConfig().midId);
        assertEquals("1001", MidSdk.Config.midConfig().appId);
        assertEquals("1", MidSdk.Config.customConfigReader().readMetaData("game.partner.id"));
        assertEquals("http://127.0.0.1:18080/API/verifySdkUser", MidApiEndpoint.MID_TOKEN.getUrl());
    }
}
