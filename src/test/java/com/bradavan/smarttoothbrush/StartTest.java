/*
 * Starts the splash screen and follows the activities it launches through StartApp.followStarts,
 * with the limit of 5000 passed to it. With no saved user, the chain is expected to end on the
 * login screen.
 */
package com.bradavan.smarttoothbrush;

import android.app.Activity;

import com.bradavan.account.activity.LoginActivity;
import com.bradavan.account.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.host.StartApp;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void withNoSavedUserTheLauncherReachesTheLoginScreen() throws Exception {
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Activity reached = StartApp.followStarts(splash, 5000);
        assertEquals(LoginActivity.class, reached.getClass());
    }
}
