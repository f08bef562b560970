/*
 * Stand-in for the Gemius SDK (com.gemius.sdk), an audience measurement service that no registry
 * reachable here serves: init, as BaseApplication calls it. There is no service to start.
 */
package com.gemius.sdk;

import android.content.Context;

public class GemiusSdk {
    public static void init(Context context) {
    }
}
