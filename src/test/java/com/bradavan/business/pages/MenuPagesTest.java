/*
 * Checks the menu pages that the app shows as fragments: each test builds a Pages.Host, adds a
 * page to its ll_web container with show, and waits until the page has a view before reading texts
 * or tapping. The achievements and points pages load data from the server for a user from
 * Pages.signIn, so their tests poll the lists' item counts; the points tests also cover
 * pull-to-refresh and loading a second page. The rest covers the medal page, three static pages,
 * three more screens created directly, and the HTML request of MenuViewModelImpl on its success
 * and failure paths.
 */
package com.bradavan.business.pages;

import android.content.Intent;
import android.graphics.Color;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bradavan.business.R;
import com.bradavan.business.activity.WebActivity;
import com.bradavan.business.fragment.AchievementFragment;
import com.bradavan.business.fragment.ConnectUsFragment;
import com.bradavan.business.fragment.DeviceMusicFragment;
import com.bradavan.business.fragment.IntegralFragment;
import com.bradavan.business.fragment.MedalDetailFragment;
import com.bradavan.business.fragment.NewDiyModeFragment;
import com.bradavan.business.fragment.QuestionFragment;
import com.bradavan.business.fragment.UserGuideFragment;
import com.bradavan.business.repository.viewmodel.impl.MenuViewModelImpl;
import com.bradavan.account.fragment.NewPwdFragment;
import com.bradavan.lib_common.base.BaseFragment;
import com.bradavan.lib_common.bean.User;
import com.bradavan.lib_common.constant.AppConst;
import com.bradavan.lib_common.constant.NetStateConst;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Achievements, points, the medal page and the static pages, each added to a host the way the main screen adds them. */
@RunWith(RobolectricTestRunner.class)
public class MenuPagesTest {

    /**
     * setup takes the activity through create, start and resume, and each call builds a new host,
     * so no test inherits another's back stack.
     */
    private static Pages.Host host() {
        return Robolectric.buildActivity(Pages.Host.class).setup().get();
    }

    /**
     * Pushes the page onto the host's fragment stack in ll_web and then polls, running the main
     * looper, until getView is non-null. The view may not exist right after the call, so returning
     * getView at once could give null.
     */
    private static View show(Pages.Host host, BaseFragment<?> page) throws Exception {
        host.addFragmentStack(page, R.id.ll_web);
        Pages.waitFor(() -> page.getView() != null);
        return page.getView();
    }

    /**
     * Throws NullPointerException if the view has no such id, and ClassCastException if the id is
     * not a TextView.
     */
    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void achievementsShowTheCountsAndMedalsAndAMedalOpensItsPage() throws Exception {
        Pages.signIn();
        View page = show(host(), AchievementFragment.Companion.newInstance());
        RecyclerView medals = page.findViewById(R.id.rv_medal);
        // Waiting for all five medals means the server's answer has been applied, so the zero
        // counts below are the loaded values for the newly signed-in user.
        Pages.waitFor(() -> medals.getAdapter().getItemCount() == 5);
        assertEquals("0 days of brushing", text(page, R.id.tv_duration));
        assertEquals("0", text(page, R.id.tv_mission_count));
        assertEquals("0", text(page, R.id.tv_complete_count));

        View first = Pages.row(medals, 0);
        assertEquals("First brush", text(first, R.id.tv_medal));
        first.findViewById(R.id.cl_medal).performClick();
        // Robolectric records the started intent without running it, so its target class and url
        // extra can be read here.
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), opened.getComponent().getClassName());
        // The url is the mission base, then medal?id= and the first medal's id, 1.
        assertEquals(AppConst.MISSION_URL + "medal?id=1", opened.getStringExtra("url"));
    }

    @Test
    public void pointsShowTheTotalAndRecordsInTheirColourAndRefresh() throws Exception {
        Pages.signIn();
        View page = show(host(), IntegralFragment.Companion.newInstance());
        RecyclerView records = page.findViewById(R.id.rv_integral);
        // A new user has one record: the 50-point welcome gift that the assertions below read.
        Pages.waitFor(() -> records.getAdapter().getItemCount() == 1);
        assertEquals("Total points: 50", text(page, R.id.tv_integral_desc));
        View row = Pages.row(records, 0);
        assertEquals("Welcome gift", text(row, R.id.tv_integral_title));
        assertEquals("+50", text(row, R.id.tv_integral_number));
        // The added amount must be drawn in exactly this text colour.
        assertEquals(Color.parseColor("#acff7f"), ((TextView) row.findViewById(R.id.tv_integral_number)).getCurrentTextColor());
        // The date shows a four-digit year, a two-digit month and a two-digit day, each followed
        // by its Chinese marker.
        assertTrue(text(row, R.id.tv_integral_time).matches("\\d{4}年\\d\\d月\\d\\d日"));

        SwipeRefreshLayout refresh = page.findViewById(R.id.swipe_refresh_layout);
        // Reflection reads SwipeRefreshLayout's private mListener, the refresh callback the page
        // registered, so the refresh runs without a touch gesture.
        java.lang.reflect.Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();
        // The refresh must both stop the spinner and reload the list without duplicating the
        // record: the count stays at one, not two.
        Pages.waitFor(() -> !refresh.isRefreshing() && records.getAdapter().getItemCount() == 1);
    }

    @Test
    public void theEndOfAFullPageOfPointsLoadsTheNextPage() throws Exception {
        User user = Pages.signIn();
        for (int i = 0; i < 10; i++) { // eleven records: two pages
            Pages.onServer(user, "addPoints", 5, "task", "Task " + i);
        }
        View page = show(host(), IntegralFragment.Companion.newInstance());
        RecyclerView records = page.findViewById(R.id.rv_integral);
        // At least ten rows means the first page has arrived; using >= rather than == avoids a
        // race if the next page is already in.
        Pages.waitFor(() -> records.getAdapter().getItemCount() >= 10);
        // Scrolling to row 9 and laying it out, which is the last row of the first page, is what
        // makes the list ask for the next page.
        records.scrollToPosition(9);
        Pages.row(records, 9);
        // Eleven means the second page brought exactly the one remaining record.
        Pages.waitFor(() -> records.getAdapter().getItemCount() == 11);
        records.scrollToPosition(10);
        // The welcome gift was the first record created and shows last, so records are listed
        // newest first.
        assertEquals("Welcome gift", text(Pages.row(records, 10), R.id.tv_integral_title));
    }

    @Test
    public void theMedalPageAndStaticPagesShowTheirTextsAndGoBack() throws Exception {
        Pages.Host host = host();
        // The first argument is null, and the description holds HTML; the assertion below shows
        // the tags are rendered away and only the text remains.
        View medal = show(host, MedalDetailFragment.Companion.newInstance(null, "First brush", "<b>Bind</b> a toothbrush."));
        assertEquals("Medal", text(medal, R.id.tv_title));
        assertEquals("First brush", text(medal, R.id.tv_medal_title));
        assertEquals("Bind a toothbrush.", text(medal, R.id.tv_medal_desc));
        medal.findViewById(R.id.iv_back).performClick();
        // The back button pops the medal page, leaving the host's back stack empty before the
        // static pages are added.
        Pages.waitFor(() -> host.getSupportFragmentManager().getBackStackEntryCount() == 0);

        // Each static page goes onto the same host and is identified by its title.
        assertEquals("Questions", text(show(host, QuestionFragment.Companion.newInstance()), R.id.tv_title));
        assertEquals("Contact us", text(show(host, ConnectUsFragment.Companion.newInstance()), R.id.tv_title));
        assertEquals("User guide", text(show(host, UserGuideFragment.Companion.newInstance()), R.id.tv_title));
    }

    @Test
    public void theOrphanDeviceAndAccountScreensInflateAndAct() throws Exception {
        Pages.Host host = host();
        View music = show(host, DeviceMusicFragment.Companion.newInstance());
        // performClick returns true only when a click listener is set, so this checks that the
        // play button is wired.
        assertTrue(music.findViewById(R.id.tv_play_music).performClick());

        View diy = show(host, NewDiyModeFragment.Companion.newInstance());
        ViewGroup steps = diy.findViewById(R.id.ll_step_total_window);
        for (int i = 0; i < 5; i++) {
            diy.findViewById(R.id.btn_add).performClick();
            // With an always-true condition, waitFor runs the main looper once and returns, so
            // each click's posted work finishes before the next click.
            Pages.waitFor(() -> true);
        }
        assertEquals(4, steps.getChildCount()); // 4 steps of 60 s fill the 240 s; the fifth is refused
        // The refused fifth step is reported as a toast with the duration_alarm string.
        assertEquals(host.getString(R.string.duration_alarm), ShadowToast.getTextOfLatestToast());

        // The first argument is the phone number that the description text shows.
        View pwd = show(host, NewPwdFragment.Companion.newInstance("13900000000", "123456", "2"));
        assertEquals("Set a new password for 13900000000", text(pwd, R.id.tv_pwd_phone_desc));
    }

    @Test
    public void htmlInfoReturnsThePageContentOrTheRefusal() throws Exception {
        Pages.signIn();
        MenuViewModelImpl model = new MenuViewModelImpl();
        // Page id 3 is answered with content that contains the user guide's text.
        model.requestGetHtmlInfo("3");
        Pages.waitFor(() -> NetStateConst.SUCCESS.equals(model.getHtmlInfoLiveData().getValue().getStatus()));
        assertTrue(model.getHtmlInfoLiveData().getValue().getData().getData().getContent().contains("User guide"));

        // Id 9 is refused: the live data holds status FAILED and still carries the response, whose
        // errcode is nonzero.
        model.requestGetHtmlInfo("9");
        Pages.waitFor(() -> NetStateConst.FAILED.equals(model.getHtmlInfoLiveData().getValue().getStatus()));
        assertFalse(model.getHtmlInfoLiveData().getValue().getData().getErrcode() == 0);
    }
}
