/*
 * Stand-in for AppGallery Connect's AGConnectOptionsBuilder (com.huawei.agconnect), which no
 * registry reachable here serves: build reads the app's assets/agconnect-services.json, when
 * there is one.
 */
package com.huawei.agconnect;

import android.content.Context;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class AGConnectOptionsBuilder {
    public AGConnectOptions build(Context context) {
        JSONObject json = new JSONObject();
        try (InputStream in = context.getAssets().open("agconnect-services.json")) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            json = new JSONObject(out.toString("UTF-8"));
        } catch (IOException | org.json.JSONException e) {
            // No configuration: every value reads as null.
        }
        return new AGConnectOptions(json);
    }
}
