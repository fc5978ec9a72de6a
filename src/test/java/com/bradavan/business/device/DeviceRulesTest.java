package com.bradavan.business.device;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bradavan.beautyinstrument.util.SharePreferencesUtils;
import com.bradavan.business.R;
import com.bradavan.business.activity.DeviceSetModeActivity;
import com.bradavan.business.activity.NewDiyModeActivity;
import com.bradavan.business.manager.BleManager;
import com.bradavan.lib_common.util.RxBus;
import com.bradavan.smarttoothbrush.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.disposables.Disposable;
import stubs.ble.Toothbrush;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The rules the toothbrush jobs rest on: frame parsing, DIY commands, mode mapping, refused answers. */
@RunWith(RobolectricTestRunner.class)
public class DeviceRulesTest {
    @After
    public void close() {
        Devices.closeAll();
    }


    /**
     * Reads two hex digits per byte, so "eeee03" gives three bytes; an odd last digit is dropped
     * by the integer division.
     */
    private static byte[] bytes(String hex) {
        byte[] b = new byte[hex.length() / 2];
        for (int i = 0; i < b.length; i++) {
            b[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return b;
    }

    /**
     * Gives null when the key was never saved, which is what the mode checks rely on.
     */
    private static String pref(String key) {
        return SharePreferencesUtils.Companion.getString(RuntimeEnvironment.getApplication(), key, null);
    }

    @Test
    public void bleManagerPostsEachFrameTypeAndDropsShortOnes() throws Exception {
        Devices.start();
        Devices.connect();
        List<Bundle> posted = new ArrayList<>();
        // Only Bundles carrying ble_data_type are BLE posts; each is copied so the stored values
        // are the ones posted.
        Disposable bus = RxBus.Companion.getInstance().toObservable(Bundle.class).subscribe(b -> {
            if (b.containsKey("ble_data_type")) {
                posted.add(new Bundle(b));
            }
        });
        Toothbrush brush = Toothbrush.current();
        // Six frames are sent; only four posts arrive, the first of them from the third frame, so
        // the first two frames post nothing.
        brush.send(bytes("eeee03"));
        brush.send(bytes("eeee0801505a0300"));
        brush.send(bytes("eeee0901c85a030005"));
        brush.send(bytes("eeee0902383630"));
        brush.send(bytes("eeee060301020000"));
        brush.send(bytes("eeee050607"));
        // Posts reach the subscriber only after the main looper runs; the subscription is then
        // ended so it does not outlive the test.
        Devices.idle();
        bus.dispose();
        assertEquals(4, posted.size());
        Bundle status = posted.get(0);
        assertEquals(1, status.getInt("ble_data_type"));
        // These asserted values are the status frame's fields as the app reads them: battery,
        // brush-head days, mode, music state and music mode.
        assertEquals(200, status.getInt("device_eletricity_percent"));
        assertEquals(90, status.getInt("device_brush_head_day"));
        assertEquals(3, status.getInt("device_mode"));
        assertEquals(0, status.getInt("device_music_state"));
        assertEquals(5, status.getInt("device_music_mode"));
        assertEquals("860", posted.get(1).getString("imei"));
        assertArrayEquals(bytes("01020000"), posted.get(2).getByteArray("device_mode"));
        assertArrayEquals(bytes("07"), posted.get(3).getByteArray("music"));
    }

    @Test
    public void theBrushsDiyPairsGiveTheDiyPageTimeAndTheEditorSendsThemBack() throws Exception {
        Devices.start();
        Toothbrush brush = Toothbrush.current();
        // Set before connecting so that the brush already holds these DIY bytes when the app
        // connects.
        brush.diy = bytes("01020102030100000000000000000000");
        DeviceSetModeActivity modes = DeviceJobsTest.modeScreen();
        ViewPager pages = modes.findViewById(R.id.vp_mode);
        assertEquals(5, pages.getAdapter().getCount());
        // Scrolling to page 4 and idling gives the DIY page its view, so its time text can be
        // read.
        pages.setCurrentItem(4);
        Devices.idle();
        Fragment diyPage = (Fragment) pages.getAdapter().instantiateItem(pages, 4);
        assertEquals("1分30秒", ((TextView) diyPage.getView().findViewById(R.id.tv_mode_time)).getText().toString());
        NewDiyModeActivity editor = Devices.open(NewDiyModeActivity.class);
        assertEquals(2, ((ViewGroup) editor.findViewById(R.id.ll_step_total_window)).getChildCount());
        Devices.tap(editor.findViewById(R.id.tv_right));
        // The last frame the brush received is "eeee1408" followed by the same sixteen bytes it
        // held, so the editor sends back unchanged what it loaded.
        assertEquals("eeee1408010201020301" + "00000000000000000000", brush.received.get(brush.received.size() - 1));
    }

    @Test
    public void aStatusReportNamesTheModeOnlyWhileOneIsBeingSet() throws Exception {
        Devices.start();
        DeviceSetModeActivity modes = DeviceJobsTest.modeScreen();
        ViewPager pages = modes.findViewById(R.id.vp_mode);
        Fragment whitening = (Fragment) pages.getAdapter().instantiateItem(pages, 1);
        Toothbrush brush = Toothbrush.current();
        // The battery from this status frame is saved as the string "15" under the MAC plus
        // device_battery.
        brush.send(bytes("eeee09010f3c040105"));
        Devices.idle();
        assertEquals("15", pref(Toothbrush.MAC + "device_battery"));
        // While no mode is being set, a status report saves no mode name.
        assertNull(pref(Toothbrush.MAC + "mode"));
        Devices.tap(whitening.getView().findViewById(R.id.btn_mode_use));
        // Using a mode from its page saves that mode's name under the MAC plus mode.
        assertEquals("美白模式", pref(Toothbrush.MAC + "mode"));
        // Once startSetMode is on, the next status report rewrites the saved mode name, clears the
        // set-mode flag and shows the page's use button again.
        BleManager.Companion.getInstance().startSetMode();
        brush.send(bytes("eeee09010f3c060105"));
        Devices.idle();
        assertEquals("用户手动模式", pref(Toothbrush.MAC + "mode"));
        assertEquals(View.VISIBLE, whitening.getView().findViewById(R.id.btn_mode_use).getVisibility());
        assertFalse(BleManager.Companion.getInstance().isSetMode());
    }

    @Test
    public void aBlankNameIsRefusedAndTheEditorStaysOpen() throws Exception {
        Devices.start();
        Devices.bindOnServer(Toothbrush.MAC);
        MainActivity main = Devices.open(MainActivity.class);
        Devices.tap(((ViewGroup) main.findViewById(R.id.app_tab_layout)).getChildAt(1));
        // Takes the last fragment whose view holds rv_device; the copy after the loop is
        // effectively final so the lambda can use it.
        RecyclerView list = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f.getView() != null && f.getView().findViewById(R.id.rv_device) != null) {
                list = f.getView().findViewById(R.id.rv_device);
            }
        }
        RecyclerView devices = list;
        Devices.waitFor(() -> devices.getAdapter().getItemCount() == 1);
        Devices.tap(Devices.row(devices, 0).findViewById(R.id.fl_edit));
        DialogFragment editor = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof DialogFragment && f.getView() != null && f.getView().findViewById(R.id.btn_confirm) != null) {
                editor = (DialogFragment) f;
            }
        }
        // Confirming without typing sends a blank name; the server's error comes back as a toast,
        // polled since it arrives on another thread.
        Devices.tap(editor.getView().findViewById(R.id.btn_confirm));
        Devices.waitFor(() -> "Missing device_name".equals(ShadowToast.getTextOfLatestToast()));
        // A refused name leaves the dialog showing and the row's old name in place.
        assertTrue(editor.getDialog().isShowing());
        assertEquals("My toothbrush", ((TextView) Devices.row(devices, 0).findViewById(R.id.tv_device_name)).getText().toString());
    }
}
