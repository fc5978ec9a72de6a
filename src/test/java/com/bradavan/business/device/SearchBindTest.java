/*
 * Drives the search-and-bind screen under Robolectric: each test opens SearchDeviceActivity, taps
 * the bind button on the scanned toothbrush's row through bindFromSearch, and then checks where
 * the flow lands. It covers four cases: a fresh bind that opens the mode screen and removes a
 * previously stored device, a bind the server refuses, a brush that already belongs to the
 * account, and a pull-to-refresh after Bluetooth is switched back on. The binding itself finishes
 * later than the tap, so the tests poll with Devices.waitFor before they assert.
 */
package com.bradavan.business.device;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.bradavan.beautyinstrument.util.SharePreferencesUtils;
import com.bradavan.business.R;
import com.bradavan.business.activity.DeviceSetModeActivity;
import com.bradavan.business.activity.SearchDeviceActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

import stubs.ble.Toothbrush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SearchBindTest {
    /**
     * JUnit runs this after every test, whether it passed or failed, so the Devices.closeAll
     * cleanup is never skipped between tests.
     */
    @After
    public void close() {
        Devices.closeAll();
    }

    /**
     * Opens the search screen, lets pending work run, checks that the first row names the test
     * brush and taps that row's bind button. Callers then wait on the returned screen, because the
     * bind outcome arrives after this method returns.
     */
    private SearchDeviceActivity bindFromSearch() throws Exception {
        SearchDeviceActivity screen = Devices.open(SearchDeviceActivity.class);
        RecyclerView list = screen.findViewById(R.id.rv_ble_device);
        Devices.idle();
        // Checking the name first makes sure the tap below lands on the expected brush and not on
        // some other device at position 0.
        assertEquals(Toothbrush.NAME, ((TextView) Devices.row(list, 0).findViewById(R.id.tv_ble_device_name)).getText().toString());
        Devices.tap(Devices.row(list, 0).findViewById(R.id.tv_ble_device_to_bind));
        return screen;
    }

    @Test
    public void scanListsTheBrushAndBindOpensTheModeScreen() throws Exception {
        Devices.start();
        Context app = RuntimeEnvironment.getApplication(); // a brush opened earlier from the device list
        // Seeds the preferences with another device's id and name, so the checks at the end can
        // show that binding a new brush neither displays nor keeps them.
        SharePreferencesUtils.Companion.putString(app, "device_id", "41");
        SharePreferencesUtils.Companion.putString(app, "device_name", "Other brush");
        SearchDeviceActivity screen = bindFromSearch();
        // The search screen finishing marks a successful bind; the frame the brush received and
        // the started activity are only checked after that.
        Devices.waitFor(screen::isFinishing);
        // The brush must have received exactly this frame during the bind.
        assertTrue(Toothbrush.current().received.contains("eeee050301"));
        assertEquals(DeviceSetModeActivity.class.getName(), Devices.nextStarted());
        assertTrue(Toothbrush.current().isConnected());
        DeviceSetModeActivity modes = Devices.open(DeviceSetModeActivity.class); // shows and resets no other brush
        // The empty title, together with the null device_id below, shows that the earlier brush's
        // name is not carried over and that its id was removed.
        assertEquals("", ((TextView) modes.findViewById(R.id.tv_title)).getText().toString());
        assertNull(SharePreferencesUtils.Companion.getString(app, "device_id", null));
    }

    @Test
    public void aBindTheServerRefusesShowsItsMessageAndDisconnects() throws Exception {
        Devices.start();
        // The MAC is registered on the server before signIn, so the binding account is not the one
        // holding the brush; the next test skips signIn and is treated as the owner.
        Devices.bindOnServer(Toothbrush.MAC);
        Devices.signIn();
        SearchDeviceActivity screen = bindFromSearch();
        // The refusal shows only as this toast, so the test polls for the toast text rather than
        // for the screen finishing.
        Devices.waitFor(() -> "This toothbrush is bound to another account".equals(ShadowToast.getTextOfLatestToast()));
        // On refusal the search screen stays open and the brush's connection is dropped.
        assertFalse(screen.isFinishing());
        assertFalse(Toothbrush.current().isConnected());
    }

    @Test
    public void bindingABrushAlreadyYoursOpensTheModeScreenAndKeepsTheLink() throws Exception {
        Devices.start();
        Devices.bindOnServer(Toothbrush.MAC);
        SearchDeviceActivity screen = bindFromSearch();
        Devices.waitFor(screen::isFinishing);
        // The connection is checked only after Devices.closeAll, so the link must survive that
        // teardown.
        Devices.closeAll();
        assertEquals(DeviceSetModeActivity.class.getName(), Devices.nextStarted());
        assertTrue(Toothbrush.current().isConnected());
    }

    @Test
    public void aPullAfterBluetoothIsTurnedOnFindsTheBrush() throws Exception {
        Devices.start();
        // With Bluetooth off, the first scan finds nothing and the list starts empty.
        Devices.bluetooth(false);
        SearchDeviceActivity screen = Devices.open(SearchDeviceActivity.class);
        RecyclerView list = screen.findViewById(R.id.rv_ble_device);
        assertEquals(0, list.getAdapter().getItemCount());
        Devices.bluetooth(true);
        // SwipeRefreshLayout has no public getter for its listener, so reflection reads the
        // private mListener field and fires the same refresh a pull gesture would.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(screen.findViewById(R.id.swipe_refresh_layout))).onRefresh();
        Devices.idle();
        // Exactly one row: the refresh finds the brush once and does not list it twice.
        assertEquals(1, list.getAdapter().getItemCount());
    }
}
