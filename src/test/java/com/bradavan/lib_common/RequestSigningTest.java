/*
 * Checks the request sign and the field encryption by rebuilding each expected value with the JDK
 * and comparing it with what the app's helpers return. The sign is rebuilt with MessageDigest MD5
 * and the decryption with an AES Cipher. The common-params test sets the current user on the
 * application, so it reads the params once before that and once after.
 */
package com.bradavan.lib_common;

import com.bradavan.beautyinstrument.util.AES256Cipher;
import com.bradavan.lib_common.base.BaseApplication;
import com.bradavan.lib_common.base.BaseParamsHelper;
import com.bradavan.lib_common.bean.User;
import com.bradavan.lib_common.constant.AppConst;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;

/** The sign and the encryption that the app's requests carry. */
@RunWith(RobolectricTestRunner.class)
public class RequestSigningTest {

    @Test
    public void theSignIsTheMd5OfTheKeysInCaseSensitiveOrderWithTheSecret() throws Exception {
        Map<String, String> params = new HashMap<>();
        // Keys go in out of order and one is upper case: sorted by char value, "Z" (0x5A) comes
        // before "a" and "b", while a case-insensitive sort would put it last.
        params.put("b", "2");
        params.put("a", "1");
        params.put("Z", "3");

        // The expected input joins key=value pairs with & in that order, then appends key= and the
        // secret, and hashes the UTF-8 bytes.
        byte[] md5 = MessageDigest.getInstance("MD5")
                .digest(("Z=3&a=1&b=2&key=" + AppConst.SIGN_EXTRA).getBytes(StandardCharsets.UTF_8));
        // %032x on a positive BigInteger pads with leading zeros, so a digest that starts with a
        // zero byte still gives all 32 hex digits to compare.
        assertEquals(String.format("%032x", new BigInteger(1, md5)), BaseParamsHelper.Companion.getSign(params));
    }

    @Test
    public void theCommonParamsCarryUidAndTokenOnlyForALoggedInUser() {
        // This is read before any user is set, so the params must have no uid yet.
        assertFalse(BaseParamsHelper.Companion.addCommonParams().containsKey("uid"));

        User user = new User();
        user.setUid("42");
        user.setToken("t42");
        // Setting the current user is what makes uid and token appear in the next call.
        BaseApplication.getInstance().setCurrentUser(user);
        Map<String, String> params = BaseParamsHelper.Companion.addCommonParams();

        assertEquals("42", params.get("uid"));
        assertEquals("t42", params.get("token"));
        assertEquals(AppConst.PRODUCT_ID, params.get("productId"));
    }

    @Test
    public void anEncryptedFieldDecryptsWithTheSharedKey() throws Exception {
        String encoded = AES256Cipher.AES_Encode("13800138000");

        assertNotEquals("13800138000", encoded);
        // The test passes only if the helper uses AES in ECB mode with PKCS5 padding, takes the
        // key's UTF-8 bytes as the key and Base64-encodes the result.
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(AES256Cipher.KEY.getBytes(StandardCharsets.UTF_8), "AES"));
        byte[] plain = cipher.doFinal(Base64.getDecoder().decode(encoded));
        assertEquals("13800138000", new String(plain, StandardCharsets.UTF_8));
    }
}
