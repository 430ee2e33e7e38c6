/*
 * Gson model of a PCS error reply. The @Expose marks matter when Gson is set to skip unmarked
 * fields. Only the message is read back through a getter.
 */
package com.melsabex.app.hearfun.baidu;

import com.google.gson.annotations.Expose;

/** A PCS error answer: {"error_code":int,"error_msg":string,"request_id":long}. */
public class BaiduPCSError {
    @Expose
    private int error_code;
    @Expose
    private String error_msg;
    @Expose
    private long request_id;

    public BaiduPCSError() {
    }

    public BaiduPCSError(String msg) {
        this.error_msg = msg;
    }

    public String getError_msg() {
        return error_msg;
    }
}
