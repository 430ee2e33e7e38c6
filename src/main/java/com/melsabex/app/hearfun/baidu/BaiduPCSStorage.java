/*
 * Gson model of the PCS quota reply: quota, used amount and request id.
 */
package com.melsabex.app.hearfun.baidu;

import com.google.gson.annotations.Expose;

/** The PCS quota answer. */
public class BaiduPCSStorage {
    @Expose
    private long quota;
    @Expose
    private long used;
    @Expose
    private long request_id;
}
