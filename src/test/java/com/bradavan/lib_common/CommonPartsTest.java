/*
 * Drives three pieces of the common library under Robolectric. The location helper runs against a
 * shadowed LocationManager with granted permissions and last-known fixes. The loading dialog is
 * shown from the login screen and found by its fragment tag. The progress ring is drawn into a
 * bitmap. The location test grants permissions on the application instance from BaseApplication,
 * so its later grant adds to the earlier one.
 */
package com.bradavan.lib_common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.util.SparseArray;
import android.view.View;

import com.bradavan.account.activity.LoginActivity;
import com.bradavan.lib_common.base.BaseApplication;
import com.bradavan.lib_common.util.LocationUtil;
import com.bradavan.lib_common.view.CustomProgressbar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The common library's location lookup, loading dialog and progress ring, as the screens use them. */
@RunWith(RobolectricTestRunner.class)
public class CommonPartsTest {

    /**
     * The longitude tells the providers apart (the tests pass 120.0 for GPS and 114.0 for
     * network), and the assertions read index 0 of the result against it. The latitude stays at
     * 30.0.
     */
    private static Location fix(String provider, double longitude) {
        Location location = new Location(provider);
        location.setLongitude(longitude);
        location.setLatitude(30.0);
        return location;
    }

    @Test
    public void withOnlyTheCoarsePermissionTheLocationComesFromTheNetworkWithOneListener() {
        Application app = BaseApplication.Companion.getInstance();
        // Only the coarse permission is granted at first, so the expected answer is the network
        // fix, even though GPS is enabled and has a fix of its own.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(LocationManager.GPS_PROVIDER, 120.0));
        shadowOf(manager).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix(LocationManager.NETWORK_PROVIDER, 114.0));

        // GPS needs the fine permission: asking it with the coarse one alone throws on a device
        SparseArray<Double> location = LocationUtil.INSTANCE.getLocation(app);
        assertEquals(114.0, location.get(0), 0.0);
        // A second lookup with the same permission must not add another network listener: after
        // two calls the count stays at 1.
        LocationUtil.INSTANCE.getLocation(app);
        assertEquals(1, shadowOf(manager).getLocationUpdateListeners(LocationManager.NETWORK_PROVIDER).size());

        // With the fine permission added, the same lookup is expected to switch to the GPS fix,
        // 120.0.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        assertEquals(120.0, LocationUtil.INSTANCE.getLocation(app).get(0), 0.0);
    }

    @Test
    public void aLoadingDialogThatMayNotBeCancelledStaysOnTheBackKey() {
        // setup takes the login activity through create, start and resume, so it can host a dialog
        // fragment.
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
        LoginActivity login = controller.get();
        login.showLoadingDialog(R.string.loading_text, false, true);
        // The fragment is shown through a transaction posted to the main looper, so idling is
        // needed before the tag lookup below can find it and its dialog.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ((DialogFragment) login.getSupportFragmentManager().findFragmentByTag("NetworkProgressDialog")).getDialog();
        assertNotNull(dialog);

        // Back goes to the dialog itself, and the looper is idled again so any dismiss it queued
        // has already run before isShowing is checked.
        dialog.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(dialog.isShowing());
        controller.pause().stop().destroy();
    }

    @Test
    public void aProgressRingWithoutColoursInItsLayoutStillDraws() {
        CustomProgressbar ring = new CustomProgressbar(BaseApplication.Companion.getInstance(),
                Robolectric.buildAttributeSet().build());
        // Measuring and laying out at 200 by 200 puts the centre at (100, 100), so the probe at
        // (100, 180) lies 80 px straight below it.
        ring.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        ring.layout(0, 0, 200, 200);
        // A new ARGB_8888 bitmap starts fully transparent, so an alpha of 0xFF at the probe can
        // only come from what the ring drew.
        Bitmap bitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        ring.draw(new Canvas(bitmap));

        // the default radius is 80 px: the background ring crosses the bottom of the centre line
        assertEquals(0xFF, Color.alpha(bitmap.getPixel(100, 180)));
    }
}
