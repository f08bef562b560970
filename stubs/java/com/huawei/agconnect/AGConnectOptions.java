/*
 * Stand-in for AppGallery Connect's AGConnectOptions (com.huawei.agconnect), which no registry
 * reachable here serves: getString reads a value of agconnect-services.json by its path, as in
 * "client/app_id"; a missing one is null.
 */
package com.huawei.agconnect;

import org.json.JSONObject;

public class AGConnectOptions {
    private final JSONObject json;

    AGConnectOptions(JSONObject json) {
        this.json = json;
    }

    public String getString(String path) {
        JSONObject node = json;
        String[] parts = path.split("/");
        for (int i = 0; i < parts.length - 1; i++) {
            node = node.optJSONObject(parts[i]);
            if (node == null) {
                return null;
            }
        }
        return node.has(parts[parts.length - 1]) ? node.optString(parts[parts.length - 1]) : null;
    }
}
