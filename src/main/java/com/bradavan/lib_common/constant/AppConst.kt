package com.bradavan.lib_common.constant

/**
 * 应用常量. The server addresses point at this machine, where the app server stand-in listens.
 */
object AppConst {
    const val APP_BASE_URL = "http://127.0.0.1:18080/"

    const val SHOP_URL = APP_BASE_URL + "shop/"

    const val MISSION_URL = APP_BASE_URL + "mission/"

    const val MY_ORDER_URL = SHOP_URL + "order"

    const val COUPON_URL = SHOP_URL + "coupon"

    const val TASK_URL = MISSION_URL + "task?task_id="

    /**
     * WeChat OAuth: CODE, ACCESS_TOKEN and OPENID are replaced before the request is sent.
     */
    const val OPENID_PATH = APP_BASE_URL + "sns/oauth2/access_token?appid=YOUR_WX_APP_ID&code=CODE&grant_type=authorization_code"

    const val USERINFO_PATH = APP_BASE_URL + "sns/userinfo?access_token=ACCESS_TOKEN&openid=OPENID"

    const val PRODUCT_ID = "1"

    /**
     * Appended as "&key=" to the sorted parameters before they are hashed into the sign.
     */
    const val SIGN_EXTRA = "toothbrush-sign-extra"

    const val IS_TEST_ENVIRONMENT = true

    const val LOGGER_OPEN = true

    const val PREFERENCE_NAME = "smarttoothbrush"
}
