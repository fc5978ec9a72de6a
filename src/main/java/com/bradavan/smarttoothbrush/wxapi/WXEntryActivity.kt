/*
 * Receives WeChat SDK callbacks for login and share results and turns a successful login into user
 * info posted on RxBus. The activity hands its launch intent to the application's IWXAPI, which
 * calls onResp. onResp either shows a toast or starts a background thread, and it finishes the
 * activity in both cases. For login, the returned auth code is exchanged for an openid and access
 * token, which are then used to fetch the profile. Gson parses the profile, and it is posted as a
 * Bundle tagged wechat_info.
 */
package com.bradavan.smarttoothbrush.wxapi

import android.app.Activity
import android.os.Bundle
import com.bradavan.account.bean.WXInfoBean
import com.bradavan.account.constant.KeyConst
import com.bradavan.beautyinstrument.util.LogUtil
import com.bradavan.lib_common.base.BaseApplication
import com.bradavan.lib_common.constant.AppConst
import com.bradavan.lib_common.util.RxBus
import com.bradavan.lib_common.util.ToastUtil
import com.google.gson.Gson
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import org.json.JSONObject

class WXEntryActivity : Activity(), IWXAPIEventHandler {

    // 微信返回消息类型：登录
    private val RETURN_MSG_TYPE_LOGIN = 1
    // 微信返回消息类型：分享
    private val RETURN_MSG_TYPE_SHARE = 2

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // 从Application中获取IWXAPI实例
        val api = BaseApplication.instance.wxApi

        // 处理微信的回调
        api?.handleIntent(intent, this)
    }

    override fun onResp(baseResp: BaseResp?) {
        LogUtil.e("error_code:---->" + baseResp?.errCode)
        val type = baseResp?.type
        val code = baseResp?.errCode
        // Error codes other than OK, user cancel and auth denied show no toast, but they still
        // reach finish.
        when (code) {
            BaseResp.ErrCode.ERR_OK -> when (type) {
                RETURN_MSG_TYPE_LOGIN -> {
                    // Both GET requests block, so they run on a new thread. That thread outlives
                    // the finished activity and hands its result to subscribers through RxBus
                    // instead of touching any views.
                    Thread{
                        // 拿到了微信返回的code,立马再去请求access_token
                        val authCode = (baseResp as SendAuth.Resp).code
                        //就在这个地方，用网络库什么的或者自己封的网络api，发请求去咯，注意是get请求
                        val path = AppConst.OPENID_PATH.replace("CODE",authCode)
                        val result = HttpUtil.sendGetReq(path)

                        if (result.isNotEmpty()){
                            val jsonObject = JSONObject(result)
                            // An error body has neither; the empty openid then fails the third-party login.
                            val openId = jsonObject.optString("openid")
                            val accessToken = jsonObject.optString("access_token")
                            // For example, an openid of abc and a token of xyz replace the OPENID
                            // and ACCESS_TOKEN placeholders in the template with those two values.
                            val infoPath = AppConst.USERINFO_PATH.replace("OPENID",openId).replace("ACCESS_TOKEN",accessToken)
                            val json = HttpUtil.sendGetReq(infoPath)
                            // If the profile request fails, json is empty and Gson returns null,
                            // so the posted bundle carries a null bean.
                            val infoBean = Gson().fromJson<WXInfoBean>(json, WXInfoBean::class.java)

                            val bundle = Bundle()
                            bundle.putString(KeyConst.KEY_RXBUS_TYPE,"wechat_info")
                            bundle.putParcelable("wechat_info",infoBean)
                            RxBus.instance?.post(bundle)
                        }else{
                            LogUtil.e("json解析错误")
                        }

                    }.start()
                }
                RETURN_MSG_TYPE_SHARE -> {
                    // 微信分享成功！
                    ToastUtil.showToast("微信分享成功")

                }
            }

            BaseResp.ErrCode.ERR_USER_CANCEL -> {
                // str stays empty for any response type other than login or share.
                var str = ""
                when (type) {
                    RETURN_MSG_TYPE_LOGIN -> str = "取消微信登录"
                    RETURN_MSG_TYPE_SHARE -> str = "取消微信分享"
                }
                ToastUtil.showToast(str)
            }

            BaseResp.ErrCode.ERR_AUTH_DENIED -> {
                ToastUtil.showToast("拒绝授权微信登录")
            }
        }
        // Reached for every error code, and before the login thread has finished, because that
        // thread never uses the activity.
        finish()
    }

    override fun onReq(baseReq: BaseReq?) {

    }
}
