package com.bradavan.dtcloud.push;

/**
 * Result of one SDK operation. errMsg is usually a String; code is the server errcode or an SDK code
 * (404 transport, -1/-2 device offline), and detail carries the raw reply when there is one.
 */
public interface DTIOperateCallback<T> {
    void onSuccess(T result, int code);

    void onFail(Object errMsg, int code, String detail);
}
