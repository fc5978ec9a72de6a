package com.bradavan.business.device;

import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.bradavan.business.R;
import com.bradavan.business.activity.DeviceSetModeActivity;
import com.bradavan.business.activity.SearchDeviceActivity;
import com.bradavan.lib_common.util.ToastUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import stubs.ble.ShadowRxBleClient;
import stubs.ble.Toothbrush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowRxBleClient.class)
public class SearchBindTest {

    private SearchDeviceActivity bindFromSearch() throws Exception {
        ActivityController<SearchDeviceActivity> c = Robolectric.buildActivity(SearchDeviceActivity.class).setup();
        SearchDeviceActivity screen = c.get();
        RecyclerView list = screen.findViewById(R.id.rv_ble_device);
        Devices.idle();
        assertEquals(Toothbrush.NAME, ((TextView) Devices.row(list, 0).findViewById(R.id.tv_ble_device_name)).getText().toString());
        Devices.tap(Devices.row(list, 0).findViewById(R.id.tv_ble_device_to_bind));
        return screen;
    }

    @Test
    public void scanListsTheBrushAndBindOpensTheModeScreen() throws Exception {
        Devices.start();
        SearchDeviceActivity screen = bindFromSearch();
        Devices.waitFor(screen::isFinishing);
        assertTrue(Toothbrush.current().received.contains("eeee050301"));
        assertEquals(DeviceSetModeActivity.class.getName(), Devices.nextStarted());
        assertTrue(Toothbrush.current().isConnected());
    }

    @Test
    public void aBindTheServerRefusesShowsItsMessageAndDisconnects() throws Exception {
        Devices.start();
        Devices.bindOnServer(Toothbrush.MAC);
        Devices.signIn();
        SearchDeviceActivity screen = bindFromSearch();
        Devices.waitFor(() -> "This toothbrush is bound to another account".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(screen.isFinishing());
        assertFalse(Toothbrush.current().isConnected());
    }
}
