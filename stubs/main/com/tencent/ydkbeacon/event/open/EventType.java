// Stand-in for the analytics service's event kinds.
package com.tencent.ydkbeacon.event.open;

public enum EventType {
    REALTIME
}
