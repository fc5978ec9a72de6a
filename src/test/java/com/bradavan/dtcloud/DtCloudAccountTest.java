package com.bradavan.dtcloud;

import com.bradavan.dtcloud.result.BaseResult;
import com.bradavan.dtcloud.result.LoginResult;
import com.bradavan.dtcloud.result.UserInfoResult;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;

import stubs.server.DtCloudApi;

import static com.bradavan.dtcloud.CloudSupport.Result;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 1 and 2: init and configuration, and the account on the cloud. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DtCloudAccountTest {

    @Before
    public void setUp() {
        CloudSupport.init();
    }

    @Test
    public void initReadsTheManifestAndConfiguresTheCloud() {
        assertTrue(DtCloudManager.isInit());
        assertEquals("toothbrush", DtCloudManager.getAppId());
        assertEquals("0123456789abcdef", DtCloudManager.getAppKey());
        // The service is polled for rather than checked once, because it shows up only after await
        // has pumped the services.
        CloudSupport.await(() -> stubs.host.ServiceRunner.running(com.bradavan.dtcloud.push.DTService.class) != null);
        try {
            // Switching the server type rewrites both the formal API URL and the push service
            // address, as the paired asserts show.
            DtCloudManager.setServerType(DtCloudManager.ServerDomainTypeAWS);
            assertEquals("http://awsapi.devicecloud.example/index.php/", DtCloudManager.getUrlFormal());
            assertEquals("awsapi.devicecloud.example", DtCloudManager.getServiceIp());
            DtCloudManager.setServerType(DtCloudManager.ServerDomainTypeEurope);
            assertEquals("http://eurapi.devicecloud.example/index.php/", DtCloudManager.getUrlFormal());
            // Country codes map to domain types: +1 to AWS, +86 to normal, +33 to Europe.
            assertEquals(DtCloudManager.ServerDomainTypeAWS, DtCloudManager.getServerDominTypeByCountryCode("+1"));
            assertEquals(DtCloudManager.ServerDomainTypeNormal, DtCloudManager.getServerDominTypeByCountryCode("+86"));
            assertEquals(DtCloudManager.ServerDomainTypeEurope, DtCloudManager.getServerDominTypeByCountryCode("+33"));
        } finally {
            DtCloudManager.setUrlFormal("http://api.devicecloud.example/index.php/");
            CloudSupport.init();
        }
        // A key written in single quotes in the manifest signs as it is read: without its quotes.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).getInternalMutablePackageInfo(
                RuntimeEnvironment.getApplication().getPackageName()).applicationInfo.metaData
                .putString("DTCLOUD_APPKEY", "'0123456789abcdef'");
        // Clears the SDK state and its stored app info, so the key asserted next is the one that
        // this init sets from the changed manifest.
        DtCloudManager.reset();
        DtCloudManager.setAppInfo("", "", "");
        try {
            CloudSupport.init();
            assertEquals("0123456789abcdef", DtCloudManager.getAppKey());
            // With the quotes stripped, the key and the sign come out equal.
            assertEquals(DtCloudManager.getAppKey(), DtCloudManager.getAppSign());
        } finally {
            DtCloudManager.setAppInfo("toothbrush", "0123456789abcdef", "0123456789abcdef");
        }
        // Back on the stand-in, requests reach it again.
        Result<BaseResult> vcode = new Result<>();
        UserManager.getRegisterVcode("13900000000", vcode);
        vcode.ok();
    }

    @Test
    public void registerLogInAndPasswords() {
        String user = CloudSupport.newUser();
        String firstToken = UserManager.getToken();

        Result<LoginResult> wrong = new Result<>();
        UserManager.loginUser(user, "nope", wrong);
        assertEquals(100002, wrong.failure());

        Result<BaseResult> change = new Result<>();
        UserManager.changePassword("secret1", "secret2", change);
        change.ok();
        Result<LoginResult> login = new Result<>();
        UserManager.loginUser(user, "secret2", login);
        assertEquals(UserManager.getUid(), login.ok().getData().getUid());
        // Logging in again issues a new token, so the one saved right after registration no longer
        // matches.
        assertNotEquals(firstToken, UserManager.getToken());

        Result<BaseResult> vcode = new Result<>();
        UserManager.getResetPasswordVcode(user, vcode);
        vcode.ok();
        Result<BaseResult> reset = new Result<>();
        UserManager.resetPassword(user, DtCloudApi.lastCode(user), "secret3", reset);
        reset.ok();
        Result<LoginResult> again = new Result<>();
        UserManager.loginUser(user, "secret3", again);
        again.ok();

        Result<LoginResult> third = new Result<>();
        UserManager.loginOtherUser("wx-openid-" + user, "wx", third);
        // A third-party login with a new openid gets its own account, so its uid differs from the
        // phone account's.
        assertNotEquals(again.value.getData().getUid(), third.ok().getData().getUid());

        UserManager.logoutUser();
        assertNull(UserManager.getUid());
        try {
            // With no uid, getUserInfo throws synchronously instead of calling back, so the fresh
            // Result is never answered.
            UserManager.getUserInfo(new Result<>());
            throw new AssertionError("getUserInfo ran while logged out");
        } catch (RuntimeException expected) {
            assertEquals("Not have been login!", expected.getMessage());
        }
    }

    @Test
    public void profileAvatarFeedbackAndCustomPaths() throws Exception {
        CloudSupport.newUser();
        Result<BaseResult> set = new Result<>();
        UserManager.setUserInfo("Ann", "2", "165", "2001-02-03", "CN", set);
        set.ok();

        File image = new File(RuntimeEnvironment.getApplication().getCacheDir(), "face.jpg");
        try (FileOutputStream out = new FileOutputStream(image)) {
            out.write(new byte[]{(byte) 0xFF, (byte) 0xD8, 1, 2, 3});
        }
        Result<BaseResult> avatar = new Result<>();
        UserManager.changeUserAvatar(image.getPath(), avatar);
        avatar.ok();
        Result<BaseResult> missing = new Result<>();
        UserManager.changeUserAvatar(image.getPath() + ".none", missing);
        // A path with no file behind it fails with code 0 rather than with a server code.
        assertEquals(0, missing.failure());

        Result<UserInfoResult> info = new Result<>();
        UserManager.getUserInfo(info);
        UserInfoResult.DataBean data = info.ok().getData();
        assertEquals("Ann", data.getNickname());
        assertEquals("2001-02-03", data.getBirth());
        assertEquals("165", data.getHeight());
        assertTrue(data.getAvatar().endsWith("/" + UserManager.getUid()));

        Result<BaseResult> feedback = new Result<>();
        UserManager.userFeedback("Toothbrush", "1.0", "The timer is great", feedback);
        feedback.ok();
        assertEquals("The timer is great", DtCloudApi.lastFeedback(UserManager.getUid()));

        Map<String, String> fields = new HashMap<>();
        fields.put("uid", UserManager.getUid());
        fields.put("token", UserManager.getToken());
        Result<String> custom = new Result<>();
        UserManager.dtStartRequestUrl("new/user/get_user_info", fields, custom);
        // custom.ok() is evaluated first and blocks until the callback, so custom.value on the
        // right is already set; ok() returns the raw body, which also serves as the failure
        // message.
        assertTrue(custom.ok(), custom.value.contains("\"nickname\":\"Ann\""));
        Result<String> upload = new Result<>();
        // The same fields go with a file upload under the part name "image", and the raw body must
        // report errcode 0.
        UserManager.dtStartRequestFile("new/user/set_user_info", image.getPath(), "image", fields, upload);
        assertTrue(upload.ok(), upload.value.contains("\"errcode\":0"));
    }
}
