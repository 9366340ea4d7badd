// Stand-in for the analytics service: keeps start's app key and every reported event in memory;
// a report succeeds only after start and for an event with a code.
package com.tencent.ydkbeacon.event.open;

import android.content.Context;
import android.util.Log;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class BeaconReport {

    private static final BeaconReport INSTANCE = new BeaconReport();

    public volatile String appKey;
    public final List<BeaconEvent> events = new CopyOnWriteArrayList<BeaconEvent>();

    public static BeaconReport getInstance() {
        return INSTANCE;
    }

    public void start(Context context, String appKey, BeaconConfig config) {
        this.appKey = appKey;
    }

    /**
     * Nothing is sent here, unlike the analytics service; events are only kept and logged.
     */
    public EventResult report(BeaconEvent event) {
        events.add(event);
        boolean ok = appKey != null && event.code != null && event.code.length() > 0;
        Log.d("BeaconStub", event.code + " " + ok + " " + event.params);
        return new EventResult(ok);
    }

    public void setLogAble(boolean able) {
    }

    public void setAppVersion(String version) {
    }

    public void setChannelID(String channelId) {
    }

    public void setCollectMac(boolean collect) {
    }

    public void setCollectImei(boolean collect) {
    }

    public void setCollectModel(boolean collect) {
    }

    public void setCollectOAID(boolean collect) {
    }

    public void setCollectPersonalInfo(boolean collect) {
    }

    public void setCollectProcessInfo(boolean collect) {
    }
}
