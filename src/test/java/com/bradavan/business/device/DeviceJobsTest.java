package com.bradavan.business.device;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.bradavan.beautyinstrument.util.SharePreferencesUtils;
import com.bradavan.business.R;
import com.bradavan.business.activity.DIYModeActivity;
import com.bradavan.business.activity.DeviceSetModeActivity;
import com.bradavan.business.activity.DeviceSetMusicActivity;
import com.bradavan.business.activity.NewDiyModeActivity;
import com.bradavan.business.manager.BleManager;
import com.bradavan.smarttoothbrush.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

import stubs.ble.Toothbrush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main screen and toothbrush jobs, run from their screens against the server and brush stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class DeviceJobsTest {
    /**
     * Ends every screen opened through Devices.open, so none is still alive when the next test
     * starts.
     */
    @After
    public void close() {
        Devices.closeAll();
    }

    private static final String OTHER_MAC = "11:22:33:44:55:66";

    private MainActivity main() {
        return Devices.open(MainActivity.class);
    }

    /**
     * The visible fragment is the one not hidden whose root view hangs directly in
     * fragment_container; gives null when none does, so callers fail with a NullPointerException
     * instead of an assertion.
     */
    private static Fragment shown(MainActivity main) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (!f.isHidden() && f.getView() != null && f.getView().getParent() == main.findViewById(R.id.fragment_container)) {
                return f;
            }
        }
        return null;
    }

    /**
     * Idles first so the dialog fragment shown by the tap before has its view; gives the first
     * dialog fragment's view with that id and fails the test when no dialog has one.
     */
    private static View dialogButton(MainActivity main, int id) {
        Devices.idle();
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof DialogFragment && f.getView() != null && f.getView().findViewById(id) != null) {
                return f.getView().findViewById(id);
            }
        }
        throw new AssertionError("no dialog");
    }

    /**
     * Tab child 1 shows DeviceFragment and child 0 MainFragment; iv_back on the home page opens
     * the drawer rather than leaving.
     */
    @Test
    public void mainScreenSwitchesTabsOpensTheDrawerAndLeavesOnTwoBacks() throws Exception {
        Devices.start();
        MainActivity main = main();
        View tabs = main.findViewById(R.id.app_tab_layout);
        Devices.tap(((android.view.ViewGroup) tabs).getChildAt(1));
        assertEquals("DeviceFragment", shown(main).getClass().getSimpleName());
        Devices.tap(((android.view.ViewGroup) tabs).getChildAt(0));
        Fragment home = shown(main);
        assertEquals("MainFragment", home.getClass().getSimpleName());
        Devices.tap(home.getView().findViewById(R.id.iv_back));
        android.support.v4.widget.DrawerLayout drawer = main.findViewById(R.id.drawerlayout);
        Devices.settle(drawer);
        android.support.design.widget.NavigationView menu = main.findViewById(R.id.nv_menu);
        assertTrue(drawer.isDrawerOpen(menu));
        // Acting before the drawer settles would leave the back stack empty, which is why settle
        // runs before the count is read.
        menu.getMenu().performIdentifierAction(R.id.achievement, 0); // a menu item acts once the drawer has closed
        Devices.settle(drawer);
        assertEquals(1, main.getSupportFragmentManager().getBackStackEntryCount());
        drawer.openDrawer(menu);
        Devices.settle(drawer);
        Devices.tap(main.findViewById(R.id.iv_userhead_menu));
        Devices.settle(drawer);
        assertEquals("com.bradavan.account.activity.PersonalCenterActivity", Devices.nextStarted());
        // Had the achievement item acted again when the drawer closed a second time, a second
        // back-stack entry would show here.
        assertEquals(1, main.getSupportFragmentManager().getBackStackEntryCount()); // the item acted only once
        // The first back pops the one back-stack entry; only after that do the next two presses
        // decide leaving: the first of them keeps the screen, the second finishes it.
        main.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, null);
        Devices.idle();
        main.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, null);
        assertFalse(main.isFinishing());
        main.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, null);
        assertTrue(main.isFinishing());
    }

    @Test
    public void homeShowsOnePagePerDeviceWithItsName() throws Exception {
        Devices.start();
        Devices.bindOnServer(Toothbrush.MAC);
        MainActivity main = main();
        Fragment home = shown(main);
        TextView title = home.getView().findViewById(R.id.tv_title);
        // The title comes from the server answer on another thread, so it is polled; a positive
        // width shows it was laid out, not just set.
        Devices.waitFor(() -> "My toothbrush".equals(title.getText().toString()));
        assertTrue(title.getWidth() > 0);
        // the mission ring at 0 %: its background ring and its white text, two lines apart, show
        View ring = home.getView().findViewById(R.id.pb_mission);
        // The ring is drawn into an ARGB bitmap so its pixels can be read one by one.
        Bitmap drawn = Bitmap.createBitmap(ring.getWidth(), ring.getHeight(), Bitmap.Config.ARGB_8888);
        ring.draw(new Canvas(drawn));
        int ringBackground = main.getResources().getColor(R.color.ring_bg_color);
        boolean background = false;
        int textRows = 0, firstTextRow = -1, lastTextRow = -1;
        for (int y = 0; y < drawn.getHeight(); y++) {
            boolean text = false;
            for (int x = 0; x < drawn.getWidth(); x++) {
                int pixel = drawn.getPixel(x, y);
                // The background counts only on an exact colour match with ring_bg_color.
                background |= pixel == ringBackground;
                // OR-ing in full alpha compares only the RGB part with white; the alpha test then
                // keeps pixels that are more than half opaque, dropping faint anti-aliased edges.
                text |= (pixel | 0xFF000000) == Color.WHITE && Color.alpha(pixel) > 0x80;
            }
            if (text) {
                textRows++;
                firstTextRow = firstTextRow < 0 ? y : firstTextRow;
                lastTextRow = y;
            }
        }
        // Fewer white rows than the span from first to last white row means a blank row lies
        // between them, i.e. two lines of text: rows 10–14 and 20–24 give 10 text rows over a span
        // of 15.
        assertTrue(background && textRows > 0 && textRows < lastTextRow - firstTextRow + 1);
        Devices.tap(home.getView().findViewById(R.id.iv_right));
        // iv_right on the home page must start MessageActivity.
        assertEquals("com.bradavan.business.activity.MessageActivity", Devices.nextStarted());
    }

    @Test
    public void deviceListMarksTheAdvertisingBrushOnlineAndConnectingOpensModes() throws Exception {
        Devices.start();
        // OTHER_MAC is bound first, so it is row 0 and the brush row 1 in the assertions below.
        Devices.bindOnServer(OTHER_MAC);
        Devices.bindOnServer(Toothbrush.MAC);
        MainActivity main = main();
        Devices.tap(((android.view.ViewGroup) main.findViewById(R.id.app_tab_layout)).getChildAt(1));
        RecyclerView list = shown(main).getView().findViewById(R.id.rv_device);
        // Both the server list and the Bluetooth scan must have finished: two rows, and a state
        // recorded for the advertising brush.
        Devices.waitFor(() -> list.getAdapter().getItemCount() == 2 && BleManager.Companion.getInstance().getDeviceStateMap().containsKey(Toothbrush.MAC));
        Devices.idle();
        // No state at all is kept for the device that never advertised.
        assertNull(BleManager.Companion.getInstance().getDeviceStateMap().get(OTHER_MAC));
        String first = ((TextView) Devices.row(list, 0).findViewById(R.id.tv_device_status)).getText().toString();
        String second = ((TextView) Devices.row(list, 1).findViewById(R.id.tv_device_status)).getText().toString();
        assertEquals("Offline", first);
        assertEquals("Online", second);
        // Tapping the online row connects, opens the mode screen and saves its MAC as device_mac.
        Devices.tap(Devices.row(list, 1).findViewById(R.id.rl_device));
        Devices.idle();
        assertEquals(DeviceSetModeActivity.class.getName(), Devices.nextStarted());
        assertEquals(Toothbrush.MAC, SharePreferencesUtils.Companion.getString(main, "device_mac", null));

        // With Bluetooth off, a refresh must mark every row offline, the brush included.
        Devices.bluetooth(false); // then a pull with Bluetooth off
        SwipeRefreshLayout refresh = shown(main).getView().findViewById(R.id.swipe_refresh_layout);
        // The refresh listener is a private field of SwipeRefreshLayout, so it is read by
        // reflection and called directly, as a pull-down would.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();
        Devices.waitFor(() -> list.getAdapter().getItemCount() == 2);
        for (int i = 0; i < 2; i++) {
            assertEquals("Offline", ((TextView) Devices.row(list, i).findViewById(R.id.tv_device_status)).getText().toString());
        }
        // Switches the adapter BleManager holds back on once the check is done.
        Devices.bluetooth(true);
    }

    @Test
    public void noDeviceShowsTheEmptyView() throws Exception {
        Devices.start();
        MainActivity main = main();
        Devices.tap(((android.view.ViewGroup) main.findViewById(R.id.app_tab_layout)).getChildAt(1));
        View empty = shown(main).getView().findViewById(R.id.tv_no_device);
        // With nothing bound the server list is empty, so the list view is replaced by
        // tv_no_device.
        Devices.waitFor(() -> empty.getVisibility() == View.VISIBLE);
    }

    @Test
    public void renameThenUnbindReloadTheList() throws Exception {
        Devices.start();
        Devices.bindOnServer(Toothbrush.MAC);
        MainActivity main = main();
        Devices.tap(((android.view.ViewGroup) main.findViewById(R.id.app_tab_layout)).getChildAt(1));
        RecyclerView list = shown(main).getView().findViewById(R.id.rv_device);
        Devices.waitFor(() -> list.getAdapter().getItemCount() == 1);
        // fl_edit opens the rename dialog; dialogButton finds its input and confirm button.
        Devices.tap(Devices.row(list, 0).findViewById(R.id.fl_edit));
        ((EditText) dialogButton(main, R.id.etv_dialog_input)).setText("Bathroom");
        Devices.tap(dialogButton(main, R.id.btn_confirm));
        // The row may be null while the list reloads after the rename, so its presence is checked
        // before its name.
        Devices.waitFor(() -> Devices.row(list, 0) != null && "Bathroom".equals(
                ((TextView) Devices.row(list, 0).findViewById(R.id.tv_device_name)).getText().toString()));
        // fl_delete asks to unbind; after confirming, the reloaded list is empty and the empty
        // view shows.
        Devices.tap(Devices.row(list, 0).findViewById(R.id.fl_delete));
        Devices.tap(dialogButton(main, R.id.btn_confirm));
        View empty = shown(main).getView().findViewById(R.id.tv_no_device);
        Devices.waitFor(() -> empty.getVisibility() == View.VISIBLE);
    }

    /**
     * Binds, saves and connects the brush before opening the mode screen, so the screen finds a
     * connected device.
     */
    static DeviceSetModeActivity modeScreen() throws Exception {
        Devices.connect();
        DeviceSetModeActivity screen = Devices.open(DeviceSetModeActivity.class);
        return screen;
    }

    @Test
    public void useAModeShowsItInUseAndTheBrushHoldsIt() throws Exception {
        Devices.start();
        DeviceSetModeActivity screen = modeScreen();
        ViewPager pages = screen.findViewById(R.id.vp_mode);
        // Four built-in mode pages without a DIY page, because a fresh brush holds no DIY steps.
        assertEquals(4, pages.getAdapter().getCount());
        // instantiateItem gives back the fragment of page 1, the whitening page, without scrolling
        // to it.
        Fragment whitening = (Fragment) pages.getAdapter().instantiateItem(pages, 1);
        Devices.tap(whitening.getView().findViewById(R.id.btn_mode_use));
        // Page 1 of the pager becomes mode 2 on the brush, so page numbers start at 0 and modes at
        // 1.
        assertEquals(2, Toothbrush.current().mode);
        assertEquals(View.VISIBLE, whitening.getView().findViewById(R.id.ll_used_mode).getVisibility());
        // tv_right asks to reset the brush head; each dialog fragment open then is confirmed, and
        // the toast comes after the server answers.
        Devices.tap(screen.findViewById(R.id.tv_right));
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
            if (f instanceof DialogFragment) {
                Devices.tap(f.getView().findViewById(R.id.btn_confirm));
            }
        }
        Devices.waitFor(() -> "Brush head life reset".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void newDiyStepsAreSentAndTheModeScreenGainsTheDiyPage() throws Exception {
        Devices.start();
        DeviceSetModeActivity modes = modeScreen();
        // The editor is opened over the mode screen, which must then gain a page without being
        // reopened.
        NewDiyModeActivity editor = Devices.open(NewDiyModeActivity.class);
        Devices.tap(editor.findViewById(R.id.btn_add));
        // Tapping btn_add leaves two step views in the editor window.
        assertEquals(2, ((android.view.ViewGroup) editor.findViewById(R.id.ll_step_total_window)).getChildCount());
        Devices.tap(editor.findViewById(R.id.tv_right));
        assertTrue(editor.isFinishing());
        // The saved steps reach the brush as its sixteen DIY bytes.
        assertEquals("01010101010101010000000000000000", Toothbrush.hex(Toothbrush.current().diy));
        ViewPager pages = modes.findViewById(R.id.vp_mode);
        // Once the brush holds DIY steps the pager shows five pages, the last being the DIY page.
        assertEquals(5, pages.getAdapter().getCount());
    }

    /** Chooses the item at index in the picker that tapping the view opens. */
    private static void pick(Activity screen, int id, int index) {
        Devices.tap(screen.findViewById(id));
        // The picker just opened by the tap is the latest alert dialog Robolectric recorded.
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        ((NumberPicker) shadowOf(picker).getView()).setValue(index);
        Devices.tap(picker.getButton(AlertDialog.BUTTON_POSITIVE));
    }

    @Test
    public void diyModeSavesThePickedValuesSendsThemAndShowsThemWhenReopened() throws Exception {
        Devices.start();
        Devices.connect();
        DIYModeActivity diy = Devices.open(DIYModeActivity.class);
        // Index 0 for total time and index 1 for each of the four frequencies.
        pick(diy, R.id.ll_mode_total_time, 0);
        for (int id : new int[]{R.id.ll_mode_frequency1, R.id.ll_mode_frequency2, R.id.ll_mode_frequency3, R.id.ll_mode_frequency4}) {
            pick(diy, id, 1);
        }
        Devices.tap(diy.findViewById(R.id.tv_right));
        assertTrue(diy.isFinishing());
        assertEquals("55f055f055f055f00000000000000000", Toothbrush.hex(Toothbrush.current().diy));
        // With the brush disconnected, the reopened screen can only show the values from what was
        // saved.
        BleManager.Companion.getInstance().disConnectDevice(Toothbrush.MAC);
        DIYModeActivity again = Devices.open(DIYModeActivity.class);
        assertEquals("2分0秒", ((TextView) again.findViewById(R.id.tv_mode_total_time)).getText().toString());
        assertEquals("22000转", ((TextView) again.findViewById(R.id.tv_mode_frequency4)).getText().toString());
        // Only four frequency rows are shown; the fifth stays hidden.
        assertEquals(View.GONE, again.findViewById(R.id.ll_mode_frequency5).getVisibility());
    }

    @Test
    public void musicPicksPlaysAndRepeatsFromTheFirstSong() throws Exception {
        Devices.start();
        modeScreen();
        DeviceSetMusicActivity music = Devices.open(DeviceSetMusicActivity.class);
        // A fresh brush starts with music state 0.
        assertEquals(0, Toothbrush.current().musicState);
        RecyclerView songs = music.findViewById(R.id.rv_music);
        Devices.tap(Devices.row(songs, 0));
        // The list is zero-based but the brush's track numbers start at 1: row 0 is track 1, row 4
        // track 5.
        assertEquals(1, Toothbrush.current().track);
        assertEquals("正在播放：Morning Song", ShadowToast.getTextOfLatestToast());
        // tv_cycle sets the brush's music mode to 1, and play then sets its state to 1.
        Devices.tap(music.findViewById(R.id.tv_cycle));
        assertEquals(1, Toothbrush.current().musicMode);
        Devices.tap(music.findViewById(R.id.tv_play_or_pause));
        assertEquals(1, Toothbrush.current().musicState);
        Devices.tap(music.findViewById(R.id.tv_next_music));
        assertEquals(2, Toothbrush.current().track);

        showOnly(songs, 4); // on a short list, the first song scrolls away before the last is picked
        Devices.tap(songs.getLayoutManager().findViewByPosition(4));
        // Row 4 is only findable once the list was laid out scrolled to it, as showOnly does.
        assertEquals(5, Toothbrush.current().track);
        showOnly(songs, 0);
        // tv_exit is tapped with the list scrolled back to its first song; the brush's music state
        // must still be 1 afterwards.
        Devices.tap(music.findViewById(R.id.tv_exit));
        assertEquals(1, Toothbrush.current().musicState);
    }

    /** Lays the list out two rows high, scrolled to the row at position. */
    private static void showOnly(RecyclerView list, int position) {
        // Scrolling before measuring and laying out makes the 100-pixel-high layout start at that
        // row, so rows far from it are not laid out and findViewByPosition gives null for them.
        list.scrollToPosition(position);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 100);
    }
}
