// Stand-in for the analytics service's user API: keeps the user id in memory.
package com.tencent.ydkbeacon.event;

public class UserAction {

    public static volatile String userId;

    public static void setUserID(String id) {
        userId = id;
    }
}
