/*
 * Saves users through the User store, then runs the application's onCreate again to see which user
 * becomes current. getLastUser returns the latest saved record. After a restart there is a current
 * user only when that latest record is logged in.
 */
package com.bradavan.lib_common;

import com.bradavan.lib_common.base.BaseApplication;
import com.bradavan.lib_common.bean.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** The saved user store that the start of GlobalApp reads the current user from. */
@RunWith(RobolectricTestRunner.class)
public class UserStoreTest {

    /**
     * Token and nickname carry the uid, so the assertions can tell the saved records apart.
     */
    private static User user(String uid, boolean isLogin) {
        User user = new User();
        user.setUid(uid);
        user.setToken("token-" + uid);
        user.setNickName("nick-" + uid);
        user.setLogin(isLogin);
        return user;
    }

    /** Starts the app again over the same database, as a new process would. */
    private static User restart() {
        BaseApplication app = BaseApplication.getInstance();
        app.onCreate();
        return app.getCurrentUser();
    }

    @Test
    public void aUserSavedAsLoggedInIsTheCurrentUserAfterAStart() {
        User.Companion.save(user("7", true));

        assertEquals("token-7", User.Companion.getLastUser().getToken());
        User current = restart();
        assertEquals("7", current.getUid());
        assertEquals("nick-7", current.getNickName());
    }

    @Test
    public void theLatestSaveWinsAndALoggedOutUserIsNotCurrent() {
        User.Companion.save(user("1", true));
        User.Companion.save(user("2", true));
        // The third save is uid 1 again, now logged out. The last user is that record, and the
        // restart finds no current user, even though uid 2 was saved logged in.
        User.Companion.save(user("1", false));

        assertEquals("1", User.Companion.getLastUser().getUid());
        assertNull(restart());
    }
}
