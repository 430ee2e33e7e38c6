/*
 * Holds one downloaded page and the time it was stored, and both fields are marked for Gson
 * serialisation with @Expose. A page counts as usable while it is under a day old and its HTML is
 * not empty.
 */
package com.melsabex.app.hearfun.spider;

import android.text.TextUtils;

import com.google.gson.annotations.Expose;

public class CacheEntry {

    @Expose
    private long timestamp;
    @Expose
    private String html;

    public String getHtml() {
        return html;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setHtml(String html) {
        this.html = html;
    }

    public boolean isExpired() {
        // 60 * 60 * 24 * 1000 is 86,400,000 ms, one day, so an entry whose timestamp was never set
        // is always expired.
        return timestamp + 60 * 60 * 24 * 1000 < System.currentTimeMillis();
    }

    public boolean isValid() {
        return !isExpired() && !TextUtils.isEmpty(html);
    }
}
