/*
 * Stand-in for Huawei Push Kit's RemoteMessage (com.huawei.hms.push), which no registry reachable
 * here serves: a push message's data as a map.
 */
package com.huawei.hms.push;

import java.util.Map;

public class RemoteMessage {
    private final Map<String, String> data;

    public RemoteMessage(Map<String, String> data) {
        this.data = data;
    }

    public Map<String, String> getDataOfMap() {
        return data;
    }
}
