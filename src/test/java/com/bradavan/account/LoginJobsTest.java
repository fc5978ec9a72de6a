/*
 * Tests of the login screen's flows against StubServer: password login, input checks,
 * registration, password reset and the two third-party sign-ins. Each test takes a fresh phone
 * number from newPhone. Where a flow needs an existing account, the test registers it directly
 * through AccountHttp instead of the register page. The tests then type into views and tap them by
 * id, and judge the outcome by the latest toast, whether the login screen finishes, the next
 * activity started and the user saved by User.Companion. assertLoggedIn gathers the success checks
 * that every successful flow repeats.
 */
package com.bradavan.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.bradavan.account.activity.LoginActivity;
import com.bradavan.account.fragment.ForgetPwdFragment;
import com.bradavan.account.fragment.RegisterFragment;
import com.bradavan.lib_common.base.BaseApplication;
import com.bradavan.lib_common.bean.User;
import com.bradavan.lib_common.constant.AppConst;
import com.bradavan.smarttoothbrush.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.atomic.AtomicReference;

import stubs.server.StubServer;

public class LoginJobsTest extends AccountTestBase {

    private LoginActivity openLogin() {
        // A null intent opens the login screen in its default state.
        return open(LoginActivity.class, null);
    }

    private static void logIn(View root, String phone, String password) {
        type(root, R.id.etv_username, phone);
        type(root, R.id.etv_pwd, password);
        // click() runs one looper turn, so checks done on the main thread have shown their toast
        // when logIn returns.
        click(root, R.id.btn_login);
    }

    /** The login screen finished after a successful login and the main screen was asked for. */
    static User assertLoggedIn(LoginActivity login, boolean thirdParty) {
        // The && checks isFinishing first, so the started-activity queue is read only once the
        // screen is finishing. Reading that queue consumes the intent, which is kept here for the
        // assertions after the wait.
        AtomicReference<Intent> next = new AtomicReference<>();
        waitFor(() -> login.isFinishing()
                && next.updateAndGet(i -> i != null ? i : shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertEquals("com.bradavan.smarttoothbrush.MainActivity", next.get().getComponent().getClassName());
        assertEquals(str(R.string.login_success), ShadowToast.getTextOfLatestToast());
        User current = BaseApplication.Companion.getInstance().getCurrentUser();
        assertTrue(current.isLogin());
        // A third-party login must be flagged as one, and a password login must not be.
        assertEquals(thirdParty, current.isThirdLogin());
        // The saved last user must be the same account as the current one, and be marked logged
        // in.
        User saved = User.Companion.getLastUser();
        assertEquals(current.getUid(), saved.getUid());
        assertTrue(saved.isLogin());
        return current;
    }

    @Test
    public void passwordLoginSavesTheUserAndOpensTheMainScreen() {
        String phone = newPhone();
        // The account is made through AccountHttp, so this test covers only the login screen
        // itself.
        register(phone, "secret123");
        LoginActivity login = openLogin();
        View root = root(login);
        logIn(root, phone, "secret123");
        assertFalse(assertLoggedIn(login, false).getToken().isEmpty());
    }

    @Test
    public void loginChecksItsInputAndShowsTheServersRefusal() {
        String phone = newPhone();
        register(phone, "secret123");
        LoginActivity login = openLogin();
        View root = root(login);
        // Seven digits fail the phone check and an empty password fails the password check. Both
        // toasts are asserted without waiting because neither reaches the server.
        logIn(root, "1234567", "secret123");
        assertEquals(str(R.string.please_input_correct_phone), ShadowToast.getTextOfLatestToast());
        logIn(root, phone, "");
        assertEquals(str(R.string.pwd_is_not_empty), ShadowToast.getTextOfLatestToast());
        // After a further looper turn, the view model's login data is still null, showing that no
        // login request was made.
        idle();
        assertNull(login.getMViewModel().getLoginLiveData().getValue());

        // A well-formed but wrong password reaches the server. Its refusal text appears as the
        // toast, the screen stays open and no user becomes current.
        logIn(root, phone, "wrongpass1");
        waitForToast("Wrong password");
        assertFalse(login.isFinishing());
        assertNull(BaseApplication.Companion.getInstance().getCurrentUser());
    }

    @Test
    public void registerWithAVerificationCodeReturnsToLogin() {
        String phone = newPhone();
        LoginActivity login = openLogin();
        View root = root(login);
        // The tap opens RegisterFragment inside the login activity. Its title is checked to read
        // "register".
        click(root, R.id.tv_register);
        View page = fragment(login, RegisterFragment.class).getView();
        assertEquals(str(R.string.register), ((TextView) page.findViewById(R.id.tv_title)).getText().toString());
        type(page, R.id.etv_phone, phone);
        click(page, R.id.btn_get_vcode);
        Button getCode = page.findViewById(R.id.btn_get_vcode);
        // After a code is sent, the button counts down. A text showing 59 seconds, together with a
        // disabled button, shows that the request succeeded and the countdown started.
        waitFor(() -> str(R.string.resend_SMS, "59").contentEquals(getCode.getText()));
        assertFalse(getCode.isEnabled());

        // The code is read from StubServer only after the countdown has started, so the server has
        // already issued it.
        type(page, R.id.etv_verification_code, StubServer.lastCode(phone));
        type(page, R.id.etv_password, "abcd1234");
        click(page, R.id.btn_next);
        // The page closing means the registration succeeded. The toast carries the server's
        // success text, and the new password is then used to log in.
        waitFor(() -> fragment(login, RegisterFragment.class) == null);
        assertEquals("Registered, please sign in", ShadowToast.getTextOfLatestToast());
        logIn(root, phone, "abcd1234");
        assertLoggedIn(login, false);
    }

    @Test
    public void registerChecksItsInputAndShowsTheServersRefusal() {
        String taken = newPhone();
        // This number is registered up front so that asking a code for it later draws the server's
        // refusal.
        register(taken, "abcd1234");
        LoginActivity login = openLogin();
        View root = root(login);
        click(root, R.id.tv_register);
        View page = fragment(login, RegisterFragment.class).getView();
        type(page, R.id.etv_phone, newPhone());
        type(page, R.id.etv_password, "abcd1234");
        // No code typed: the code check fires first, before the password is looked at.
        click(page, R.id.btn_next);
        assertEquals(str(R.string.vcode_is_not_empty), ShadowToast.getTextOfLatestToast());
        type(page, R.id.etv_verification_code, "123456");
        // A five-character password fails the length rule, whose message is reset_pwd_desc.
        type(page, R.id.etv_password, "abc12");
        click(page, R.id.btn_next);
        assertEquals(str(R.string.reset_pwd_desc), ShadowToast.getTextOfLatestToast());

        type(page, R.id.etv_phone, taken);
        click(page, R.id.btn_get_vcode);
        waitForToast("This phone number is already registered");
        // After the refusal the code button stays enabled, so no countdown was started.
        assertTrue(page.findViewById(R.id.btn_get_vcode).isEnabled());
    }

    @Test
    public void forgottenPasswordIsResetWithACodeAndTheNewOneLogsIn() {
        String phone = newPhone();
        register(phone, "oldpass11");
        LoginActivity login = openLogin();
        View root = root(login);
        click(root, R.id.tv_forget_pwd);
        View page = fragment(login, ForgetPwdFragment.class).getView();
        // The button text tells the reset page apart from the register page.
        assertEquals(str(R.string.reset_pwd), ((Button) page.findViewById(R.id.btn_next)).getText().toString());
        type(page, R.id.etv_phone, phone);
        click(page, R.id.btn_get_vcode);
        // Waiting for the disabled code button ensures that StubServer has issued the code before
        // lastCode reads it below.
        waitFor(() -> !page.findViewById(R.id.btn_get_vcode).isEnabled());

        type(page, R.id.etv_verification_code, StubServer.lastCode(phone));
        type(page, R.id.etv_password, "newpass22");
        click(page, R.id.btn_next);
        waitFor(() -> fragment(login, ForgetPwdFragment.class) == null);
        assertEquals("Password reset, please sign in", ShadowToast.getTextOfLatestToast());
        logIn(root, phone, "newpass22");
        assertLoggedIn(login, false);
    }

    @Test
    public void weChatSignInAsksToInstallWeChatWhenItIsMissing() {
        LoginActivity login = openLogin();
        View root = root(login);
        click(root, R.id.ll_wechat_login);
        // No WeChat package is installed in the Robolectric package manager, so the tap only
        // prompts for an install.
        assertEquals(str(R.string.please_install_wechat), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void weChatsAnswerSignsInThroughThirdLogin() {
        // Registers a package under WeChat's package name with the manager, which is enough for
        // the app to treat it as installed.
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        weChat.applicationInfo = new ApplicationInfo();
        weChat.applicationInfo.packageName = weChat.packageName;
        weChat.signatures = new Signature[] {new Signature("00")};
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(weChat);
        LoginActivity login = openLogin();
        View root = root(login);
        click(root, R.id.ll_wechat_login);
        // A null latest toast means no install prompt appeared after the tap.
        assertNull(ShadowToast.getTextOfLatestToast());

        // WeChat's answer to the app (the host's part); a code the token service refuses fails the login
        SendAuth.Resp answer = new SendAuth.Resp();
        // errCode 0 marks the answer as a success. The empty code is then refused on the way to a
        // login, which shows login_exception and leaves the login screen open.
        answer.errCode = 0;
        answer.code = "";
        open(WXEntryActivity.class, null).onResp(answer);
        waitForToast(str(R.string.login_exception));
        assertFalse(login.isFinishing());
        // A unique, non-empty code completes a third-party login. Each answer goes through a
        // freshly opened WXEntryActivity, which closeScreens later tears down.
        answer.code = "code-" + newPhone();
        open(WXEntryActivity.class, null).onResp(answer);
        User user = assertLoggedIn(login, true);
        assertTrue(user.getNickName().startsWith("WeChat "));
        assertEquals(AppConst.APP_BASE_URL + "static/head.png", user.getUserHead());
    }

    @Test
    public void qqSignInLogsInThroughThirdLogin() {
        LoginActivity login = openLogin();
        View root = root(login);
        // A cancelled result for request code 1 arrives before any QQ tap. The screen must take it
        // without failing, since the test goes on to a login.
        shadowOf(login).callOnActivityResult(1, android.app.Activity.RESULT_CANCELED, null); // before any QQ tap
        click(root, R.id.ll_qq_login);
        // Tapping the QQ row alone leads to a third-party login; the test feeds in no further
        // result.
        User user = assertLoggedIn(login, true);
        assertTrue(user.getNickName().startsWith("QQ "));
        assertEquals(AppConst.APP_BASE_URL + "static/head.png", user.getUserHead());
    }
}
