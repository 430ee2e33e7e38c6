// Stand-in for Tencent MTA's event types (com.tencent.stat.event.EventType), as StatEvent uses them.
package com.tencent.stat.event;

public enum EventType {
    SESSION_ENV(2);

    private final int value;

    EventType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
