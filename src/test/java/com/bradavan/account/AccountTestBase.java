/*
 * Base class for the Robolectric account and pay tests. StubServer starts once per test class.
 * Screens open through controllers that are kept in a list, so the @After step can tear them down
 * and reset the process-wide state the app holds. Tests move forward by running the main looper
 * with idle(), or by polling with waitFor while background requests and server answers arrive. The
 * call helper turns AccountHttp's listener callbacks into a return value. register and signUp
 * build on call to set up accounts without going through any screen.
 */
package com.bradavan.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;

import com.alipay.sdk.app.PayTask;
import com.bradavan.account.repository.http.impl.AccountHttp;
import com.bradavan.account.result.LoginResult;
import com.bradavan.beautyinstrument.util.ActivityStack;
import com.bradavan.lib_common.base.BaseApplication;
import com.bradavan.lib_common.bean.User;
import com.bradavan.lib_common.network.BaseResult;
import com.bradavan.lib_common.network.OnRequestListener;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import stubs.server.StubServer;

/** Shared steps of the account and pay tests: screens opened and closed, the main looper driven, a user signed up. */
@RunWith(RobolectricTestRunner.class)
public abstract class AccountTestBase {
    /**
     * Seeded from System.nanoTime, so each run starts numbering at a different point. Every
     * newPhone call advances this one shared counter.
     */
    private static int phones = (int) (System.nanoTime() % 10_000_000);
    /**
     * Controllers in the order their screens were opened. closeScreens walks the list backwards.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();

    /**
     * Runs once before any test of a subclass, so every request in these tests goes to StubServer.
     */
    @BeforeClass
    public static void startServer() {
        StubServer.start();
    }

    @After
    public void closeScreens() {
        // idle() rethrows an exception raised by a posted job. Swallowing it here lets the rest of
        // the teardown still run.
        try {
            idle(); // lets ButterKnife's click debounce open again for the next test
        } catch (RuntimeException ignored) {
            // a job's own failure, already reported
        }
        // Newest first, so a screen opened over another is destroyed before the one under it.
        for (int i = opened.size() - 1; i >= 0; i--) {
            try {
                opened.get(i).pause().stop().destroy();
            } catch (RuntimeException ignored) {
                // already finished or destroyed by the job itself
            }
        }
        // Clears the activity stack, the signed-in user, the PayTask cashier and recorded toasts.
        // The next test starts signed out and can assert a null current user or a null latest
        // toast.
        ActivityStack.INSTANCE.finishAll();
        BaseApplication.Companion.getInstance().setCurrentUser(null);
        PayTask.cashier = null;
        ShadowToast.reset();
    }

    /**
     * setup() takes the activity through its start-up lifecycle to resumed. The idle() call then
     * runs whatever that posted, so the returned screen is already drawn.
     */
    protected <A extends Activity> A open(Class<A> screen, Intent intent) {
        ActivityController<A> controller = Robolectric.buildActivity(screen, intent).setup();
        opened.add(controller);
        idle();
        return controller.get();
    }

    protected static View root(Activity screen) {
        return screen.getWindow().getDecorView();
    }

    /**
     * Runs every task queued on the main looper that is due now. Work on other threads is not
     * waited for; waitFor covers that.
     */
    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, while the Rx io threads and the server do their part. */
    protected static void waitFor(BooleanSupplier condition) {
        // 15-second deadline. The condition is checked right after each idle(), before the
        // deadline, so a condition that turns true on the last turn still passes. On timeout the
        // latest toast text goes into the failure message.
        long end = System.currentTimeMillis() + 15_000;
        while (true) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out; last toast: " + ShadowToast.getTextOfLatestToast());
            }
            try {
                // The 20 ms pause gives background threads and the server time to post their
                // answers before the next idle().
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    protected static void waitForToast(String text) {
        // Only the most recent toast is compared, so an earlier toast with the same text does not
        // count once another has replaced it.
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    protected static String str(int id, Object... args) {
        return BaseApplication.Companion.getInstance().getString(id, args);
    }

    protected static String newPhone() {
        // Pre-increments, keeps the last eight digits and zero-pads them after 139, giving 11
        // digits. For example, a counter of 1234566 becomes 1234567 and yields "13901234567".
        return String.format("139%08d", ++phones % 100_000_000);
    }

    protected static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    /** A tap, then the looper turn that lets ButterKnife's debounce take the next one. */
    protected static void click(View root, int id) {
        root.findViewById(id).performClick();
        idle();
    }

    protected static <F extends Fragment> F fragment(FragmentActivity activity, Class<F> type) {
        // Returns the first fragment of that type that the support fragment manager holds, or
        // null. Tests use the null to see that a page closed.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        return null;
    }

    /** One request of the app's http classes, answered on the main thread. */
    @SuppressWarnings("unchecked")
    protected static <B extends BaseResult> B call(Consumer<OnRequestListener<B>> request) {
        // Holds whichever callback fired. Success and failure both store the bean, so callers must
        // check its errcode themselves; an exception stores the throwable.
        AtomicReference<Object> answer = new AtomicReference<>();
        request.accept(new OnRequestListener<B>() {
            public void onSuccess(B bean) {
                answer.set(bean);
            }

            public void onFailed(B bean) {
                answer.set(bean);
            }

            public void onException(Throwable throwable) {
                answer.set(throwable);
            }
        });
        waitFor(() -> answer.get() != null);
        // A transport exception becomes an AssertionError carrying the cause, so the test fails at
        // the request rather than at a later null.
        if (answer.get() instanceof Throwable) {
            throw new AssertionError((Throwable) answer.get());
        }
        return (B) answer.get();
    }

    /** Registers a phone number with the server (code, then register), as the register screen would. */
    protected static void register(String phone, String password) {
        AccountHttp http = AccountHttp.Companion.getInstance();
        // Requests a verification code, then reads that code back from StubServer. The read must
        // come after getVCode has returned errcode 0, or no code has been issued yet.
        assertEquals(0, call(l -> http.getVCode(phone, "1", l)).getErrcode());
        String code = StubServer.lastCode(phone);
        assertEquals(0, call(l -> http.register(phone, password, code, 0.0, 0.0, l)).getErrcode());
    }

    /** A registered and signed-in user, made current as the login screen would. */
    protected static User signUp(String phone, String password) {
        register(phone, password);
        // The assertion message is the server's errmsg, so a refused login shows its reason in the
        // failure.
        LoginResult result = call(l -> AccountHttp.Companion.getInstance().login(phone, password, 0.0, 0.0, l));
        assertEquals(result.getErrmsg(), 0, result.getErrcode());
        // Builds the user from the uid and token of the login answer. It is saved and made
        // current, which the screens needing a session then read.
        User user = new User();
        user.setUid(String.valueOf(result.getData().getUid()));
        user.setToken(result.getData().getToken());
        user.setLogin(true);
        User.Companion.save(user);
        BaseApplication.Companion.getInstance().setCurrentUser(user);
        return user;
    }
}
