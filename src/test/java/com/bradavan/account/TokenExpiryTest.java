package com.bradavan.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.bradavan.account.activity.LoginActivity;
import com.bradavan.dtcloud.DtCloudManager;
import com.bradavan.lib_common.base.BaseApplication;
import com.bradavan.lib_common.bean.User;
import com.bradavan.dtcloud.UserManager;
import com.bradavan.dtcloud.push.DTIOperateCallback;
import com.bradavan.smarttoothbrush.MainActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubs.server.DtCloudApi;

/** Issue 4, job 8: a token change pushed by the device cloud logs the user out of the main screen. */
public class TokenExpiryTest extends AccountTestBase {

    @Test
    public void aTokenChangeFromTheDeviceCloudClosesTheScreensAndOpensLogin() {
        signUp(newPhone(), "secret123");
        DtCloudManager.setUrlTest(DtCloudApi.BASE_URL);
        DtCloudManager.init(RuntimeEnvironment.getApplication(), new DTIOperateCallback<Object>() {
            public void onSuccess(Object result, int code) {
            }

            public void onFail(Object errMsg, int code, String detail) {
            }
        });
        MainActivity main = open(MainActivity.class, null);
        // Drops the screens started while main was opening, so the next started activity read
        // below is the one the token change caused.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();

        // what DTService hands on when the user's topic carries a new token
        UserManager.handleUserMessage("dt2014/" + DtCloudManager.getAppId() + "/" + UserManager.getUid(),
                "{\"token\":\"issued-to-another-login\"}");
        // Reading the started intent before main is finishing could miss the login start, so the
        // check waits for it first.
        waitFor(main::isFinishing);

        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertNull(BaseApplication.Companion.getInstance().getCurrentUser()); // logged out: login stays
        assertFalse(User.Companion.getLastUser().isLogin());
        assertTrue(ShadowToast.showedToast(str(com.bradavan.smarttoothbrush.R.string.logout_desc)));
    }
}
