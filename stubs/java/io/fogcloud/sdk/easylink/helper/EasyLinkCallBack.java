// Stand-in for the FogCloud EasyLink SDK's callback (the vendor jar is not served).
package io.fogcloud.sdk.easylink.helper;

public interface EasyLinkCallBack {
    void onSuccess(int code, String message);

    void onFailure(int code, String message);
}
