// Stand-in for the QQ SDK's profile request (com.tencent.connect.UserInfo), part of a sign-in service that is not
// rebuilt: it answers the profile of the signed-in stand-in account, or an error when the session is not valid.
package com.tencent.connect;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.bradavan.lib_common.constant.AppConst;
import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo {
    private final QQToken mToken;

    public UserInfo(Context context, QQToken token) {
        mToken = token;
    }

    public void getUserInfo(final IUiListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (mToken == null || !mToken.isSessionValid()) {
                    listener.onError(new UiError(100030, "session is not valid", null));
                    return;
                }
                JSONObject profile = new JSONObject();
                try {
                    profile.put("ret", 0);
                    profile.put("msg", "");
                    profile.put("nickname", "QQ " + mToken.getOpenId().substring(0, 6));
                    profile.put("gender", "男");
                    // a picture that the app server's stand-in serves
                    profile.put("figureurl_2", AppConst.APP_BASE_URL + "static/head.png");
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
                listener.onComplete(profile);
            }
        });
    }
}
