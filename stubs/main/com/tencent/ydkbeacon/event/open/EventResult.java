// Stand-in for the analytics service's answer to one report.
package com.tencent.ydkbeacon.event.open;

public class EventResult {

    private final boolean success;

    EventResult(boolean success) {
        this.success = success;
    }

    public boolean isSuccess() {
        return success;
    }
}
