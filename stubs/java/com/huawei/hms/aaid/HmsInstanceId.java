/*
 * Stand-in for Huawei Mobile Services' HmsInstanceId (com.huawei.hms.aaid), which no registry
 * reachable here serves. HMS Core can't be had here: getToken fails as it does on a device
 * without it.
 */
package com.huawei.hms.aaid;

import android.content.Context;

public class HmsInstanceId {
    private HmsInstanceId() {
    }

    public static HmsInstanceId getInstance(Context context) {
        return new HmsInstanceId();
    }

    public String getToken(String appId, String scope) throws Exception {
        throw new Exception("HMS Core is not available on this device");
    }
}
