/*
 * Builds the parameter maps for the account requests. Every method starts from addCommonParams(),
 * adds its own fields, then stores the result of getSign as the last entry and returns the map for
 * an AccountService call. Credentials first pass through AES256Cipher.AES_Encode. In most methods
 * a failure there is caught and printed, so the request still goes out without the affected
 * fields; changePwd lets the exception reach its caller.
 */
package com.bradavan.account.repository

import com.bradavan.account.bean.UserInfoBean
import com.bradavan.account.constant.EditUserInfoTypeConst
import com.bradavan.beautyinstrument.util.AES256Cipher
import com.bradavan.lib_common.base.BaseParamsHelper

object ParamsHelper : BaseParamsHelper() {

    fun login(userName: String, password: String, longitude: Double, latitude: Double): Map<String, String> {
        val params = addCommonParams()
        try {
            // If encoding the username throws, the password line is skipped too, and the map
            // carries neither credential.
            params["username"] = AES256Cipher.AES_Encode(userName)
            params["password"] = AES256Cipher.AES_Encode(password)
        } catch (exception: Exception) {
            exception.printStackTrace()
        }
        // Double.toString is used as is, so 116.4 becomes "116.4" but 0.0001 becomes "1.0E-4".
        params["longitude"] = longitude.toString()
        params["latitude"] = latitude.toString()
        // getSign receives the map with every other entry already set; anything put after this
        // line would not be seen by it.
        params["sign"] = getSign(params)
        return params
    }

    fun thirdLogin(nickName: String, sex: String, image: String, type: String,
                   openid: String, longitude: Double, latitude: Double): Map<String, String> {
        val params = addCommonParams()
        params["nickname"] = nickName
        params["sex"] = sex
        params["image"] = image
        params["user_from"] = type
        params["openid"] = openid
        params["longitude"] = longitude.toString()
        params["latitude"] = latitude.toString()
        params["sign"] = getSign(params)
        return params
    }

    fun getVCode(userId: String, type: String): Map<String, String> {
        val params = addCommonParams()
        try {
            params["username"] = AES256Cipher.AES_Encode(userId)
        } catch (exception: Exception) {
            exception.printStackTrace()
        }
        params["type"] = type
        params["sign"] = getSign(params)
        return params
    }

    fun register(userName: String, password: String, vcode: String, longitude: Double, latitude: Double): Map<String, String> {
        val params = addCommonParams()
        try {
            params["username"] = AES256Cipher.AES_Encode(userName)
            params["password"] = AES256Cipher.AES_Encode(password)
            // Unlike login, vcode and the coordinates sit inside the try, so an encoding failure
            // also leaves them out of the map.
            params["vcode"] = vcode
            params["longitude"] = longitude.toString()
            params["latitude"] = latitude.toString()
        } catch (exception: Exception) {
            exception.printStackTrace()
        }
        params["sign"] = getSign(params)
        return params
    }

    fun resetPwd(userName: String, password: String, vcode: String): Map<String, String> {
        val params = addCommonParams()
        try {
            params["username"] = AES256Cipher.AES_Encode(userName)
            params["password"] = AES256Cipher.AES_Encode(password)
        } catch (exception: Exception) {
            exception.printStackTrace()
        }
        params["vcode"] = vcode
        params["sign"] = getSign(params)
        return params
    }

    fun editUserInfo(userInfoBean: UserInfoBean): Map<String, String> {
        val params = addCommonParams()
        // The when has no else branch: a type matching none of the three constants adds no field,
        // leaving only the common params and the sign.
        when (userInfoBean.type) {
            EditUserInfoTypeConst.TYPE_NICKNAME -> params["nickname"] = userInfoBean.nickname
            EditUserInfoTypeConst.TYPE_SEX -> params["sex"] = userInfoBean.sex
            EditUserInfoTypeConst.TYPE_BIRTHDAY -> params["birthday"] = userInfoBean.birthday
        }
        params["sign"] = getSign(params)
        return params
    }

    fun uploadJPushId(jpushId: String): Map<String, String> {
        val params = addCommonParams()
        params["registration_id"] = jpushId
        // platform is always the literal "1"; the registration id is sent without encoding.
        params["platform"] = "1"
        params["sign"] = getSign(params)
        return params
    }

    fun getUserInfo(): Map<String, String> {
        val params = addCommonParams()
        params["sign"] = getSign(params)
        return params
    }

    fun changePwd(oldPwd: String, newPwd: String): Map<String, String> {
        val params = addCommonParams()
        // There is no try here, so an exception from AES_Encode propagates out of changePwd before
        // the Retrofit call or any Observable is created.
        params["old_password"] = AES256Cipher.AES_Encode(oldPwd)
        params["new_password"] = AES256Cipher.AES_Encode(newPwd)
        params["sign"] = getSign(params)
        return params
    }

}
