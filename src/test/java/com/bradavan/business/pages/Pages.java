package com.bradavan.business.pages;

import android.os.Bundle;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.bradavan.business.R;
import com.bradavan.lib_common.base.BaseActivity;
import com.bradavan.lib_common.base.BaseApplication;
import com.bradavan.lib_common.base.BaseParamsHelper;
import com.bradavan.lib_common.base.BaseViewModel;
import com.bradavan.lib_common.bean.User;
import com.bradavan.lib_common.constant.AppConst;
import com.bradavan.lib_common.util.RxBus;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import io.reactivex.disposables.Disposable;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import stubs.server.StubServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Shared steps of the pages tests: a signed-in user on the server stand-in, waiting for answers, the bus. */
final class Pages {
    private Pages() {
    }

    /** Signs a new user in on the server stand-in (a third-party sign-in) and makes it the app's current user. */
    static User signIn() throws Exception {
        StubServer.start();
        BaseApplication.Companion.getInstance().setCurrentUser(null);
        Map<String, String> form = BaseParamsHelper.Companion.addCommonParams();
        form.put("openid", "pages-" + System.nanoTime());
        form.put("user_from", "1");
        form.put("sign", BaseParamsHelper.Companion.getSign(form));
        FormBody.Builder body = new FormBody.Builder();
        for (Map.Entry<String, String> e : form.entrySet()) {
            body.add(e.getKey(), e.getValue());
        }
        String answer = new OkHttpClient().newCall(new Request.Builder()
                .url(AppConst.APP_BASE_URL + "user/thirdlogin").post(body.build()).build()).execute().body().string();
        JsonObject data = new Gson().fromJson(answer, JsonObject.class).getAsJsonObject("data");
        User user = new User();
        user.setUid(data.get("uid").getAsString());
        user.setToken(data.get("token").getAsString());
        user.setLogin(true);
        BaseApplication.Companion.getInstance().setCurrentUser(user);
        return user;
    }

    /**
     * Calls one of the running server stand-in's static methods that take an account, with the user's account: the
     * stand-in keeps its state in the sandbox that started it, found through the class loader of its threads.
     */
    static void onServer(User user, String method, Object... args) throws Exception {
        ClassLoader running = null;
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            running = t.getName().startsWith("HTTP-Dispatcher") ? t.getContextClassLoader() : running;
        }
        Class<?> server = Class.forName(StubServer.class.getName(), true, running);
        Field users = server.getDeclaredField("USERS");
        users.setAccessible(true);
        Object[] all = new Object[args.length + 1];
        all[0] = ((Map<?, ?>) users.get(null)).get(Integer.valueOf(user.getUid()));
        System.arraycopy(args, 0, all, 1, args.length);
        for (Method m : server.getDeclaredMethods()) {
            if (m.getName().equals(method)) {
                m.setAccessible(true);
                m.invoke(null, all);
                return;
            }
        }
        throw new NoSuchMethodException(method);
    }

    /** Runs the main looper until the condition holds (answers arrive from the server on other threads). */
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

    /** Lays the list out on a phone-sized screen and gives the row at position. */
    static View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.getLayoutManager().findViewByPosition(position);
    }

    /** Collects the bundles posted on the app's bus until disposed. */
    static Disposable listen(List<Bundle> into) {
        return RxBus.Companion.getInstance().toObservable(Bundle.class).subscribe(b -> into.add(new Bundle(b)));
    }

    /** Stands in for the app's main screen as a fragment's host: the app's BaseActivity with a container. */
    public static class Host extends BaseActivity<BaseViewModel> {
        @Override
        protected int getLayoutResID() {
            return R.layout.activity_web;
        }

        @Override
        public void initView(Bundle savedInstanceState) {
        }

        @Override
        protected BaseViewModel createViewModel() {
            return null;
        }
    }
}
