package com.melsabex.app.hearfun.domain.others;

import com.google.gson.annotations.Expose;

/**
 * A choice of the sleep timer: value is milliseconds (time list) or a chapter count.
 */
public class ScheduleTask {
    @Expose
    public String label;
    @Expose
    public int value;

    @Override
    public String toString() {
        return label;
    }
}
