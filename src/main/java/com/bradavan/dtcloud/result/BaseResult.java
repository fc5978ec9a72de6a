package com.bradavan.dtcloud.result;

/**
 * Every cloud reply: errcode 0 is success, anything else a failure described by errmsg.
 */
public class BaseResult {
    private int errcode;
    private String errmsg;

    public int getErrcode() {
        return errcode;
    }

    public String getErrmsg() {
        return errmsg;
    }
}
