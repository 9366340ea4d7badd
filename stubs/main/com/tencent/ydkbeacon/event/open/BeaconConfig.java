// Stand-in for the analytics service's start options: nothing to set.
package com.tencent.ydkbeacon.event.open;

public class BeaconConfig {

    public static class Builder {
        public BeaconConfig build() {
            return new BeaconConfig();
        }
    }
}
