/*
 * Tests of the personal center screen against StubServer, each for a freshly signed-up user. They
 * cover profile edits through fragments, a popup and a date dialog, an avatar pick and upload, a
 * failed connection, the password change form, logout, and the push id upload through the view
 * model. openLoaded makes each screen test wait for the profile request to show before acting.
 * Edits are checked both on screen and in the user saved by User.Companion, so persistence is
 * covered too.
 */
package com.bradavan.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;

import com.bradavan.account.activity.LoginActivity;
import com.bradavan.account.activity.PersonalCenterActivity;
import com.bradavan.account.activity.SplashActivity;
import com.bradavan.account.fragment.ChangeNickNameFragment;
import com.bradavan.account.fragment.ChangePwdFragment;
import com.bradavan.account.repository.AccountService;
import com.bradavan.account.repository.http.impl.AccountHttp;
import com.bradavan.account.repository.http.impl.PersonalCenterHttp;
import com.bradavan.account.repository.viewmodel.impl.AccountViewModelImpl;
import com.bradavan.account.result.LoginResult;
import com.bradavan.lib_common.base.BaseApplication;
import com.bradavan.lib_common.bean.User;
import com.bradavan.lib_common.constant.AppConst;
import com.bradavan.lib_common.constant.NetStateConst;
import com.bradavan.lib_common.dialog.AskDialog;
import com.bradavan.lib_common.dialog.PopupDialog;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.atomic.AtomicReference;

public class PersonalCenterJobsTest extends AccountTestBase {

    /**
     * The nickname text starting with "User" is taken as the sign that the profile request has
     * answered. Acting earlier would race with that answer overwriting the fields.
     */
    private PersonalCenterActivity openLoaded() {
        PersonalCenterActivity screen = open(PersonalCenterActivity.class, null);
        TextView nickname = screen.findViewById(R.id.tv_nickname);
        waitFor(() -> nickname.getText().toString().startsWith("User"));
        return screen;
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * The row tap opens a PopupDialog fragment, and the second tap picks one of its options.
     */
    private static void pickOption(PersonalCenterActivity screen, int rowId, int optionId) {
        click(screen.getWindow().getDecorView(), rowId);
        click(fragment(screen, PopupDialog.class).getView(), optionId);
    }

    private static Intent nextStarted() {
        AtomicReference<Intent> next = new AtomicReference<>();
        // Same hold-on-first-intent polling as in assertLoggedIn. The started-activity queue gives
        // each intent only once.
        waitFor(() -> next.updateAndGet(i -> i != null ? i
                : shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return next.get();
    }

    @Test
    public void profileIsShownAndNicknameSexAndBirthdayAreEdited() {
        signUp(newPhone(), "secret123");
        PersonalCenterActivity screen = openLoaded();
        assertEquals("", User.Companion.getLastUser().getUserHead()); // no avatar set: none made up from the base URL
        assertEquals(str(R.string.personal_center), text(screen, R.id.tv_title));
        // The password change row is shown for this phone-registered user.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.ll_change_pwd).getVisibility());

        click(screen.getWindow().getDecorView(), R.id.ll_nickname);
        View page = fragment(screen, ChangeNickNameFragment.class).getView();
        type(page, R.id.etv_nickname, "Brushy");
        click(page, R.id.tv_right);
        // Waits for both the new nickname on the main screen and the edit page closing.
        waitFor(() -> "Brushy".equals(text(screen, R.id.tv_nickname))
                && fragment(screen, ChangeNickNameFragment.class) == null);

        // The second option of the sex popup shows "女" on screen and is saved as "2", as checked
        // at the end.
        pickOption(screen, R.id.ll_sex, R.id.tv_option2);
        waitFor(() -> "女".equals(text(screen, R.id.tv_sex)));

        click(screen.getWindow().getDecorView(), R.id.ll_birthday);
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        ((DatePicker) shadowOf(picker).getView()).updateDate(1990, 2, 5);
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> "1990-3-5".equals(text(screen, R.id.tv_birthday)));

        User saved = User.Companion.getLastUser();
        assertEquals("Brushy", saved.getNickName());
        assertEquals("2", saved.getSex());
        assertEquals("1990-3-5", saved.getBirthday());
    }

    @Test
    public void pickedAvatarIsUploaded() throws IOException {
        signUp(newPhone(), "secret123");
        PersonalCenterActivity screen = openLoaded();
        // The second option of the avatar popup starts a content picker for a result.
        pickOption(screen, R.id.ll_userhead, R.id.tv_option2);
        ShadowActivity shadow = shadowOf(screen);
        Intent pick = shadow.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());

        // the user's pick (the host's part): a noisy photo of a camera's usual size, over the 100 KB that compresses
        File photo = File.createTempFile("photo", ".png");
        // A fixed seed of 7 gives the same noise on every run. Random pixels barely compress, so
        // the PNG comes out over 800,000 bytes, as the next assertion confirms.
        int[] noise = new java.util.Random(7).ints(480 * 480).toArray();
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(noise, 480, 480, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        assertTrue(photo.length() > 800_000);
        // Hands the file's Uri back as the picker's answer.
        shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        User current = BaseApplication.Companion.getInstance().getCurrentUser();
        // Polls the current user until its head URL points at an uploaded avatar.
        waitFor(() -> current.getUserHead() != null && current.getUserHead().contains("/upload/avatar_"));
        try (java.io.InputStream held = new java.net.URL(current.getUserHead()).openStream()) { // the scaled JPEG
            byte[] bytes = held.readAllBytes();
            // 0xFF 0xD8 is the JPEG start-of-image marker. Together with the smaller size, this
            // shows that the upload was re-encoded and shrunk.
            assertTrue(bytes[0] == (byte) 0xFF && bytes[1] == (byte) 0xD8 && bytes.length < photo.length());
        }
    }

    @Test
    public void aTransportErrorShowsItsToast() {
        signUp(newPhone(), "secret123");
        PersonalCenterHttp http = PersonalCenterHttp.Companion.getInstance();
        // Port 9 on localhost has no listener, so the profile request fails at the connection.
        // This drives the exception path.
        http.initRetrofitService("http://127.0.0.1:9/", AccountService.class); // nothing listens there
        try {
            open(PersonalCenterActivity.class, null);
            waitForToast(str(R.string.get_userinfo_exception));
        } finally {
            // PersonalCenterHttp is a shared instance. Restoring its base URL in finally keeps
            // later tests on StubServer even if the toast never appears.
            http.initRetrofitService(AppConst.APP_BASE_URL, AccountService.class);
        }
    }

    @Test
    public void passwordChangeChecksItsInputAndIsSeenAtTheNextLogin() {
        String phone = newPhone();
        signUp(phone, "oldpass11");
        PersonalCenterActivity screen = openLoaded();
        click(screen.getWindow().getDecorView(), R.id.ll_change_pwd);
        View page = fragment(screen, ChangePwdFragment.class).getView();
        // Each row holds old, new and confirm passwords, then the expected toast. The rows follow
        // the order in which the form checks fail: empty old, empty new, empty confirm, too short,
        // mismatch.
        String[][] steps = {
                {"", "", "", str(R.string.old_pwd_is_not_empty)},
                {"oldpass11", "", "", str(R.string.new_pwd_is_not_empty)},
                {"oldpass11", "newpass22", "", str(R.string.repwd_is_not_empty)},
                {"oldpass11", "short", "short", str(R.string.reset_pwd_desc)},
                {"oldpass11", "newpass22", "newpass33", str(R.string.new_pwd_is_not_equal_repwd)},
        };
        for (String[] step : steps) {
            type(page, R.id.etv_origin_pwd, step[0]);
            type(page, R.id.etv_new_pwd, step[1]);
            type(page, R.id.etv_confirm_pwd, step[2]);
            click(page, R.id.tv_right);
            // Asserted right after the click without waiting, so none of these rows sends a
            // request.
            assertEquals(step[3], ShadowToast.getTextOfLatestToast());
        }
        type(page, R.id.etv_origin_pwd, "wrongpass1");
        // The new field still holds "newpass22" from the last row. Only the old password and the
        // confirmation are set, and the wrong old password draws the server's refusal.
        type(page, R.id.etv_confirm_pwd, "newpass22");
        click(page, R.id.tv_right);
        waitForToast("Wrong old password");

        type(page, R.id.etv_origin_pwd, "oldpass11");
        click(page, R.id.tv_right);
        // On success the form and its confirm button hide, and the success panel shows.
        waitFor(() -> page.findViewById(R.id.ll_change_pwd_success).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, page.findViewById(R.id.ll_change_pwd).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.tv_right).getVisibility());
        // Logging in with the new password through AccountHttp confirms the change reached the
        // server.
        LoginResult again = call(l -> AccountHttp.Companion.getInstance().login(phone, "newpass22", 0.0, 0.0, l));
        assertEquals(0, again.getErrcode());
    }

    @Test
    public void logoutAsksFirstThenClosesEverythingAndOpensLogin() {
        signUp(newPhone(), "secret123");
        PersonalCenterActivity screen = openLoaded();
        click(screen.getWindow().getDecorView(), R.id.btn_logout);
        // Cancelling the AskDialog leaves the user signed in and the screen open.
        click(fragment(screen, AskDialog.class).getView(), R.id.btn_cancel);
        assertFalse(screen.isFinishing());

        click(screen.getWindow().getDecorView(), R.id.btn_logout);
        click(fragment(screen, AskDialog.class).getView(), R.id.btn_confirm);
        assertTrue(screen.isFinishing());
        assertNull(BaseApplication.Companion.getInstance().getCurrentUser());
        assertFalse(User.Companion.getLastUser().isLogin());
        Intent next = nextStarted();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // The login screen is started with FLAG_ACTIVITY_CLEAR_TASK, so the earlier screens are
        // cleared.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK, next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK);

        // After logout the saved user is no longer logged in, so the splash screen routes to
        // login.
        open(SplashActivity.class, null);
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void jPushIdIsUploaded() {
        signUp(newPhone(), "secret123");
        // The view model is created directly, without a screen, and uses the signed-up current
        // user.
        AccountViewModelImpl viewModel = new AccountViewModelImpl();
        viewModel.requestUploadJPushId("jpush-registration-1");
        waitFor(() -> viewModel.getUploadJPushIdLiveData().getValue() != null);
        // A success status, plus the server's errmsg, confirms the id was stored.
        assertEquals(NetStateConst.SUCCESS, viewModel.getUploadJPushIdLiveData().getValue().getStatus());
        assertEquals("Push id saved", viewModel.getUploadJPushIdLiveData().getValue().getData().getErrmsg());

        AccountViewModelImpl refused = new AccountViewModelImpl();
        refused.requestUploadJPushId(""); // no registration id yet: the server refuses it
        waitFor(() -> refused.getUploadJPushIdLiveData().getValue() != null);
        assertEquals(NetStateConst.FAILED, refused.getUploadJPushIdLiveData().getValue().getStatus());
    }
}
