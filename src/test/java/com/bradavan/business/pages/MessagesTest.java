/*
 * Runs MessageActivity against the server for a user from Pages.signIn: listing, opening a task
 * message, deleting one, clearing all, a refused request and loading a second page. Each test
 * builds the activity and then polls the RecyclerView's item count with Pages.waitFor, because the
 * list fills only after the server answers. Deleting goes through the screen's AskDialog; the
 * tests wait until that tag is found and then call confirm to accept it.
 */
package com.bradavan.business.pages;

import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.bradavan.business.R;
import com.bradavan.business.activity.MessageActivity;
import com.bradavan.business.activity.WebActivity;
import com.bradavan.lib_common.base.BaseApplication;
import com.bradavan.lib_common.bean.User;
import com.bradavan.lib_common.constant.AppConst;
import com.chad.library.adapter.base.BaseQuickAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MessagesTest {

    /**
     * Returns null if the row has no view with this id.
     */
    private static TextView text(View row, int id) {
        return row.findViewById(id);
    }

    /** Confirms the ask dialog that the screen shows. */
    private static void confirm(MessageActivity screen) {
        // Throws NullPointerException if no AskDialog is showing, so callers first wait for the
        // tag; the confirm button's id comes from lib_common's resources.
        DialogFragment dialog = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("AskDialog");
        dialog.getView().findViewById(com.bradavan.lib_common.R.id.btn_confirm).performClick();
    }

    @Test
    public void listsMessagesOpensATaskAndDeletesOne() throws Exception {
        User user = Pages.signIn();
        MessageActivity screen = Robolectric.buildActivity(MessageActivity.class).setup().get();
        RecyclerView list = screen.findViewById(R.id.rv_msg);
        // A new user starts with two messages: a task message first and a welcome message second.
        Pages.waitFor(() -> list.getAdapter().getItemCount() == 2);

        View task = Pages.row(list, 0);
        assertEquals("A new task for you", text(task, R.id.tv_msg_title).getText().toString());
        assertFalse(text(task, R.id.tv_msg_time).getText().toString().isEmpty());
        // The icon follows the message kind: the task row gets the new-mission image and the
        // second row the new-activity image, compared through each background's source resource.
        assertEquals(R.mipmap.ic_newmission_message,
                shadowOf(task.findViewById(R.id.iv_msg).getBackground()).getCreatedFromResId());
        assertEquals(R.mipmap.ic_new_activity,
                shadowOf(Pages.row(list, 1).findViewById(R.id.iv_msg).getBackground()).getCreatedFromResId());

        task.findViewById(R.id.cstl_item).performClick();
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), opened.getComponent().getClassName());
        // A task row opens WebActivity on TASK_URL followed by the task id 1 and then the user's
        // uid and token as query parameters.
        assertEquals(AppConst.TASK_URL + "1&uid=" + user.getUid() + "&token=" + user.getToken(),
                opened.getStringExtra("url"));

        // Deleting asks first; nothing is removed until the dialog is confirmed.
        task.findViewById(R.id.tv_delete).performClick();
        Pages.waitFor(() -> screen.getSupportFragmentManager().findFragmentByTag("AskDialog") != null);
        confirm(screen);
        Pages.waitFor(() -> list.getAdapter().getItemCount() == 1);
        // After the deletion the welcome message moves up to position 0, and a toast reports it.
        assertEquals("Welcome", text(Pages.row(list, 0), R.id.tv_msg_title).getText().toString());
        assertEquals("Message deleted", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void clearingAllLeavesTheEmptyView() throws Exception {
        Pages.signIn();
        MessageActivity screen = Robolectric.buildActivity(MessageActivity.class).setup().get();
        RecyclerView list = screen.findViewById(R.id.rv_msg);
        Pages.waitFor(() -> list.getAdapter().getItemCount() == 2);

        // The title bar's right-hand action asks to clear every message.
        screen.findViewById(R.id.tv_right).performClick();
        Pages.waitFor(() -> screen.getSupportFragmentManager().findFragmentByTag("AskDialog") != null);
        confirm(screen);
        View empty = screen.findViewById(R.id.tv_no_msg);
        // An emptied list is hidden, and the no-messages text is shown in its place.
        Pages.waitFor(() -> empty.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, list.getVisibility());
        assertEquals(0, list.getAdapter().getItemCount());
    }

    @Test
    public void aRefusedListShowsTheServerMessageAndStopsRefreshing() throws Exception {
        Pages.signIn();
        // A token the server does not accept makes the first load fail with this message.
        BaseApplication.Companion.getInstance().getCurrentUser().setToken("stale");
        MessageActivity screen = Robolectric.buildActivity(MessageActivity.class).setup().get();
        Pages.waitFor(() -> "Please sign in again".equals(ShadowToast.getTextOfLatestToast()));

        SwipeRefreshLayout refresh = screen.findViewById(R.id.swipe_refresh_layout);
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        // Resetting the toasts lets the wait below see only the toast raised by this refresh.
        ShadowToast.reset();
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();
        Pages.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        // After a refused refresh the spinner stops, the empty text stays visible and load-more
        // remains enabled on the adapter.
        assertFalse(refresh.isRefreshing());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.tv_no_msg).getVisibility());
        assertTrue(((BaseQuickAdapter<?, ?>) ((RecyclerView) screen.findViewById(R.id.rv_msg)).getAdapter()).isLoadMoreEnable());
    }

    @Test
    public void theEndOfAFullPageLoadsTheNextPage() throws Exception {
        User user = Pages.signIn();
        for (int i = 0; i < 10; i++) { // ten more messages on the server stand-in
            Pages.onServer(user, "addMessage", "Note " + i, "A note.", "1", "");
        }
        MessageActivity screen = Robolectric.buildActivity(MessageActivity.class).setup().get();
        RecyclerView list = screen.findViewById(R.id.rv_msg);
        // Two starting messages plus ten added make twelve; once the first ten are in, laying out
        // row 9 asks for the remaining two.
        Pages.waitFor(() -> list.getAdapter().getItemCount() >= 10);
        list.scrollToPosition(9);
        Pages.row(list, 9);
        Pages.waitFor(() -> list.getAdapter().getItemCount() == 12);
        list.scrollToPosition(11);
        // The welcome message is the oldest and ends the list at position 11.
        assertEquals("Welcome", text(Pages.row(list, 11), R.id.tv_msg_title).getText().toString());
    }
}
