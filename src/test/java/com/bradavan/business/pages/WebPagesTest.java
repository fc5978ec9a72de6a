/*
 * Tests WebActivity and the shop tab's WebFragment through Robolectric's WebView shadow. open
 * starts WebActivity with a url extra, and webView takes the WebView out of the ll_web container,
 * where it is the first child of a frame. The tests then drive the clients the screen installed:
 * the JavaScript bridge and the payment result that reloads the page, the file chooser with the
 * camera permission refused and then granted, and the WebViewClient's link handling, including the
 * shop tab's hide_tab posts on the bus.
 */
package com.bradavan.business.pages;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.bradavan.business.R;
import com.bradavan.business.activity.WebActivity;
import com.bradavan.business.fragment.WebFragment;
import com.bradavan.lib_common.constant.AppConst;
import com.bradavan.lib_common.util.UrlUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import io.reactivex.disposables.Disposable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WebPagesTest {
    /**
     * A mission medal page, loaded here as an ordinary web page.
     */
    private static final String PAGE = AppConst.MISSION_URL + "medal?id=1";

    /**
     * setup takes the activity to resumed; by then the url has been handed to the WebView, as the
     * first test checks.
     */
    private static WebActivity open(String url) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebActivity.class).putExtra("url", url);
        return Robolectric.buildActivity(WebActivity.class, intent).setup().get();
    }

    /** The web view that the screen put into its ll_web container. */
    private static WebView webView(ViewGroup container) {
        // Depends on the nesting: child 0 of the container is a frame whose child 0 is the
        // WebView, and any other shape throws ClassCastException.
        ViewGroup frame = (ViewGroup) container.getChildAt(0);
        return (WebView) frame.getChildAt(0);
    }

    @Test
    public void theWebScreenLoadsItsPageAndItsBridgeOpensPaymentAndCloses() throws Exception {
        WebActivity screen = open(PAGE);
        WebView web = webView(screen.findViewById(R.id.ll_web));
        assertEquals(PAGE, shadowOf(web).getLastLoadedUrl());
        // The screen registers itself as the page's JavaScript object under DTCJSObject, so the
        // test can call CheckOrderId on the screen directly, as the page would.
        assertSame(screen, shadowOf(web).getJavascriptInterface("DTCJSObject"));

        // Order 7 starts the payment screen for a result with request code 19, passing order_id
        // and is_order_entry set to true.
        screen.CheckOrderId("7");
        ShadowActivity.IntentForResult pay = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(19, pay.requestCode);
        assertEquals("com.galsavia.pay.PayActivity", pay.intent.getComponent().getClassName());
        assertEquals("7", pay.intent.getStringExtra("order_id"));
        assertTrue(pay.intent.getBooleanExtra("is_order_entry", false));
        // A RESULT_OK from payment reloads the page exactly once.
        shadowOf(screen).receiveResult(pay.intent, Activity.RESULT_OK, null);
        assertEquals(1, shadowOf(web).getReloadInvocations());

        // goBack ends with the screen finishing, which the wait confirms.
        screen.goBack();
        Pages.waitFor(screen::isFinishing);

        // An empty url must still let the screen go through its whole lifecycle without throwing.
        Intent noUrl = new Intent(RuntimeEnvironment.getApplication(), WebActivity.class).putExtra("url", "");
        Robolectric.buildActivity(WebActivity.class, noUrl).setup().pause().stop().destroy();
    }

    @Test
    public void aChosenPictureIsHandedToThePage() throws Exception {
        WebActivity screen = open(PAGE);
        WebView web = webView(screen.findViewById(R.id.ll_web));
        List<Uri[]> handed = new ArrayList<>();
        ValueCallback<Uri[]> callback = handed::add;
        shadowOf(web).getWebChromeClient().onShowFileChooser(web, callback, new Params()); // the camera refused
        // The permission request goes through a fragment tagged RxPermissions, and the test
        // answers that fragment directly with a denial.
        Pages.waitFor(() -> screen.getSupportFragmentManager().findFragmentByTag("RxPermissions") != null);
        screen.getSupportFragmentManager().findFragmentByTag("RxPermissions").onRequestPermissionsResult(1,
                new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(1, handed.size());
        // A denial still calls the page's callback once, with an empty array, so the page is not
        // left waiting for an answer.
        assertEquals(0, handed.remove(0).length);

        // With the camera granted, the chooser activity is started directly and no permission
        // answer is needed.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        shadowOf(web).getWebChromeClient().onShowFileChooser(web, callback, new Params());
        ShadowActivity.IntentForResult chooser = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
        // The chooser wraps an inner intent that asks for images.
        assertEquals("image/*", ((Intent) chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT)).getType());
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png"); // a camera's size
        // Random pixels from a fixed seed make a PNG that compresses poorly and is the same on
        // every run, so a recompressed copy is measurably smaller.
        int[] noise = new java.util.Random(7).ints(480 * 480).toArray();
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(noise, 480, 480, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(screen).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        Pages.waitFor(() -> !handed.isEmpty());
        assertEquals(1, handed.get(0).length);
        File handedFile = new File(handed.get(0)[0].getPath());
        // The page gets one Uri, pointing to a file that exists and is smaller than the picked
        // picture, so the screen hands over a compressed copy.
        assertTrue(handedFile.exists() && handedFile.length() < picture.length());
    }

    @Test
    public void theWebScreenKeepsWebLinksAndLeavesOthersToTheWebView() {
        WebActivity screen = open(PAGE);
        WebView web = webView(screen.findViewById(R.id.ll_web));
        String next = AppConst.MISSION_URL + "task?task_id=2";
        // A link under the mission base is loaded by the screen's own client, which returns true
        // and makes it the last loaded url.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, next));
        assertEquals(next, shadowOf(web).getLastLoadedUrl());
        // A tel: link returns false and loads nothing, leaving the link to the WebView's default
        // handling.
        assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "tel:123"));
        assertEquals(next, shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void theShopTabKeepsItsHomeOpensOtherLinksAndShowsTheTabBarOnlyAtHome() throws Exception {
        Pages.signIn();
        Pages.Host host = Robolectric.buildActivity(Pages.Host.class).setup().get();
        // The tab's home is the shop url with the uid and token added, which is why the test signs
        // in first.
        String home = UrlUtil.INSTANCE.addUidAndToken(AppConst.SHOP_URL);
        WebFragment tab = WebFragment.Companion.newInstance(home);
        host.getSupportFragmentManager().beginTransaction().add(R.id.ll_web, tab).commitNow();
        WebView web = webView(tab.getView().findViewById(R.id.ll_web));
        assertEquals(home, shadowOf(web).getLastLoadedUrl());

        // The bare shop url is loaded in place, inside the tab.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, AppConst.SHOP_URL));
        assertEquals(AppConst.SHOP_URL, shadowOf(web).getLastLoadedUrl());
        String goods = AppConst.SHOP_URL + "goods?id=1";
        // Any other shop link opens in a new WebActivity instead of replacing the tab's page.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, goods));
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(goods, opened.getStringExtra("url"));

        List<Bundle> posted = new ArrayList<>();
        Disposable bus = Pages.listen(posted);
        // Finishing a page other than home posts hide_tab true, and finishing home posts hide_tab
        // false, in that order.
        shadowOf(web).getWebViewClient().onPageFinished(web, goods);
        shadowOf(web).getWebViewClient().onPageFinished(web, home);
        bus.dispose();
        assertEquals("hide_tab", posted.get(0).getString("rxbus_type"));
        assertTrue(posted.get(0).getBoolean("hide_tab"));
        assertFalse(posted.get(1).getBoolean("hide_tab"));
    }

    /** What the page asks of the file chooser: one image. */
    private static class Params extends WebChromeClient.FileChooserParams {
        @Override public int getMode() { return MODE_OPEN; }
        @Override public String[] getAcceptTypes() { return new String[]{"image/*"}; }
        @Override public boolean isCaptureEnabled() { return false; }
        @Override public CharSequence getTitle() { return null; }
        @Override public String getFilenameHint() { return null; }
        /**
         * createIntent returns null, so the chooser the test sees is the intent the screen builds
         * itself.
         */
        @Override public Intent createIntent() { return null; }
    }
}
