// Stand-in for the analytics service's event: the values a report carries.
package com.tencent.ydkbeacon.event.open;

import java.util.Map;

public class BeaconEvent {

    public String appKey;
    public String code;
    public EventType type;
    public boolean succeed;
    public Map<String, String> params;

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private final BeaconEvent event = new BeaconEvent();

        public Builder withAppKey(String appKey) {
            event.appKey = appKey;
            return this;
        }

        public Builder withCode(String code) {
            event.code = code;
            return this;
        }

        public Builder withType(EventType type) {
            event.type = type;
            return this;
        }

        public Builder withIsSucceed(boolean succeed) {
            event.succeed = succeed;
            return this;
        }

        public Builder withParams(Map<String, String> params) {
            event.params = params;
            return this;
        }

        public BeaconEvent build() {
            return event;
        }
    }
}
