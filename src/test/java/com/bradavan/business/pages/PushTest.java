/*
 * Sends the push library's broadcasts to the app and checks how each is handled: a received
 * notification posts a bundle on the app's RxBus, and an opened one starts MessageActivity. push
 * builds the broadcast with the app's category and a JSON extra, then runs the main looper once
 * through Pages.waitFor, so the receiver's work is done before the assertions.
 */
package com.bradavan.business.pages;

import android.content.Intent;
import android.os.Bundle;

import com.bradavan.business.activity.MessageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import cn.jpush.android.api.JPushInterface;
import io.reactivex.disposables.Disposable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

    /**
     * Both actions carry the same extra with type 2, so only the action decides the outcome.
     */
    private static void push(String action) throws Exception {
        Intent intent = new Intent(action).addCategory("com.bradavan.smarttoothbrush")
                .putExtra(JPushInterface.EXTRA_EXTRA, "{\"type\":\"2\"}");
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
        Pages.waitFor(() -> true);
    }

    @Test
    public void aReceivedNotificationAsksForTheRedDotAndAnOpenedOneOpensTheMessages() throws Exception {
        List<Bundle> posted = new ArrayList<>();
        Disposable bus = Pages.listen(posted);
        push(JPushInterface.ACTION_NOTIFICATION_RECEIVED);
        // Disposing before the second broadcast keeps any later bus posts out of the list counted
        // below.
        bus.dispose();
        assertEquals(1, posted.size());
        assertEquals("msg_red_dot", posted.get(0).getString("rxbus_type"));

        push(JPushInterface.ACTION_NOTIFICATION_OPENED);
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MessageActivity.class.getName(), opened.getComponent().getClassName());
        // The start carries FLAG_ACTIVITY_NEW_TASK, which Android requires when an activity is
        // started from a context that is not an activity.
        assertTrue((opened.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }
}
