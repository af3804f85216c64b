/*
 * Tests the first-run splash screen. Each test starts from a clean screen state with StandInServer
 * running, builds QiQuSplashActivity and waits for the personal-information guidance dialog.
 * Agreeing must lead through the permission request into the game, and refusing must exit the
 * process with status 0.
 */
package com.selvora.xianjian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;

import com.tellelix.Screen;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.security.Permission;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {
    private QiQuSplashActivity splash;

    @Before
    public void start() throws Exception {
        Screen.freshStart();
        standin.StandInServer.start();
        splash = Robolectric.buildActivity(QiQuSplashActivity.class).setup().get();
        Screen.activity = splash;
        Screen.await(() -> Screen.shows("个人信息保护指引"));
    }

    @Test
    public void agreeingAsksForPermissionsThenStartsTheGame() {
        Screen.answerAgreement(true);
        // Every permission the splash asked for is answered as granted, in the same order, so no
        // partial-grant path is taken.
        ShadowActivity.PermissionsRequest request = shadowOf(splash).getLastRequestedPermission();
        int[] granted = new int[request.requestedPermissions.length];
        Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        splash.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
        assertEquals(QiQuActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @SuppressWarnings("removal")
    @Test
    public void refusingLeavesTheApp() {
        int[] exitStatus = {-1};
        // System.exit is caught by a SecurityManager: checkExit records the status and throws so
        // the test JVM keeps running, and the empty checkPermission lets the manager be removed
        // again in finally.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                exitStatus[0] = status;
                throw new SecurityException("exit " + status);
            }
        });
        try {
            Screen.answerAgreement(false);
        } finally {
            System.setSecurityManager(null);
        }
        // exitStatus starts at -1, so this check fails if no exit call was made.
        assertEquals(0, exitStatus[0]);
    }
}
