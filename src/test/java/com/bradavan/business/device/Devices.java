package com.bradavan.business.device;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.bradavan.beautyinstrument.util.SharePreferencesUtils;
import com.bradavan.business.manager.BleManager;
import com.bradavan.lib_common.base.BaseApplication;
import com.bradavan.lib_common.base.BaseParamsHelper;
import com.bradavan.lib_common.bean.User;
import com.bradavan.lib_common.constant.AppConst;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import stubs.ble.Toothbrush;
import stubs.server.StubServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Shared steps of the device tests: a signed-in user, Bluetooth on with a fresh brush in range, waiting. */
final class Devices {
    private Devices() {
    }

    /** A new signed-in user on the server stand-in, Bluetooth on, and a fresh brush advertising nearby. */
    static User start() throws Exception {
        StubServer.start();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        bluetooth(true);
        Toothbrush.reset();
        BleManager.Companion.getInstance().disConnectDevice("");
        BleManager.Companion.getInstance().setModeCompleted();
        return signIn();
    }

    /** Turns Bluetooth on or off for the app: BleManager keeps the adapter of the test that first used it. */
    static void bluetooth(boolean on) throws Exception {
        Field held = BleManager.class.getDeclaredField("mBluetoothAdapter");
        held.setAccessible(true);
        shadowOf((BluetoothAdapter) held.get(BleManager.Companion.getInstance())).setEnabled(on);
    }

    static User signIn() throws Exception {
        BaseApplication.Companion.getInstance().setCurrentUser(null);
        Map<String, String> form = BaseParamsHelper.Companion.addCommonParams();
        form.put("openid", "devices-" + System.nanoTime());
        form.put("user_from", "1");
        form.put("sign", BaseParamsHelper.Companion.getSign(form));
        JsonObject data = new Gson().fromJson(post("user/thirdlogin", form), JsonObject.class).getAsJsonObject("data");
        User user = new User();
        user.setUid(data.get("uid").getAsString());
        user.setToken(data.get("token").getAsString());
        user.setLogin(true);
        BaseApplication.Companion.getInstance().setCurrentUser(user);
        return user;
    }

    /** Binds the brush to the current user on the server, as a finished bind screen leaves it. */
    static String bindOnServer(String mac) throws Exception {
        Map<String, String> form = BaseParamsHelper.Companion.addCommonParams();
        form.put("mac", mac);
        form.put("imei", Toothbrush.IMEI);
        form.put("sign", BaseParamsHelper.Companion.getSign(form));
        post("device/bind", form);
        form = BaseParamsHelper.Companion.addCommonParams();
        form.put("sign", BaseParamsHelper.Companion.getSign(form));
        return new Gson().fromJson(post("device/list", form), JsonObject.class)
                .getAsJsonArray("data").get(0).getAsJsonObject().get("id").getAsString();
    }

    /** The brush bound to the user, saved as the current device and connected, as the device list leaves it. */
    static String connect() throws Exception {
        String id = bindOnServer(Toothbrush.MAC);
        SharePreferencesUtils.Companion.putString(RuntimeEnvironment.getApplication(), "device_id", id);
        SharePreferencesUtils.Companion.putString(RuntimeEnvironment.getApplication(), "device_mac", Toothbrush.MAC);
        BleManager.Companion.getInstance().connectBltDevice(Toothbrush.MAC, false);
        idle();
        return id;
    }

    private static String post(String path, Map<String, String> form) throws Exception {
        FormBody.Builder body = new FormBody.Builder();
        for (Map.Entry<String, String> e : form.entrySet()) {
            body.add(e.getKey(), e.getValue());
        }
        return new OkHttpClient().newCall(new Request.Builder().url(AppConst.APP_BASE_URL + path)
                .post(body.build()).build()).execute().body().string();
    }

    private static final List<ActivityController<?>> opened = new ArrayList<>();

    /** Opens a screen as the system would start it; closeAll ends it. */
    static <T extends Activity> T open(Class<T> type) {
        ActivityController<T> screen = Robolectric.buildActivity(type).setup();
        opened.add(screen);
        idle();
        return screen.get();
    }

    /** Ends the screens a test opened, so that none still listens to the bus in the next test. */
    static void closeAll() {
        for (ActivityController<?> screen : opened) {
            screen.pause().stop().destroy();
        }
        opened.clear();
    }

    /** Runs the main looper until the condition holds (server answers arrive on other threads). */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets animations run their course: time passes, then the drawer takes its settled place. */
    static void settle(View drawer) {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        drawer.computeScroll();
        idle();
    }

    /** A tap, then the looper runs (ButterKnife lets one click through per frame). */
    static void tap(View view) {
        view.performClick();
        idle();
    }

    /** Lays the list out on a phone-sized screen and gives the row at position. */
    static View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.getLayoutManager().findViewByPosition(position);
    }

    /** The next screen the app started, by its class name. */
    static String nextStarted() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = shadowOf(app).getNextStartedActivity();
        return intent == null || intent.getComponent() == null ? null : intent.getComponent().getClassName();
    }
}
