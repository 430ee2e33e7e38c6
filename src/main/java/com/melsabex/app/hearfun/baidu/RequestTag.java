package com.melsabex.app.hearfun.baidu;

/** Travels with a PCS request: its type (100-108) and, for transfers, the transfer state array. */
public class RequestTag {
    public int type;
    public Object data;

    public RequestTag(int type) {
        this.type = type;
    }
}
