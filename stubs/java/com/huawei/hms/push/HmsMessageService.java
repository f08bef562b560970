/*
 * Stand-in for Huawei Push Kit's HmsMessageService (com.huawei.hms.push), which no registry
 * reachable here serves: the service base class whose callbacks MyHmsMessageService overrides.
 * HMS Core can't be had here, so nothing binds to it; a message or token reaches it only through
 * these callbacks.
 */
package com.huawei.hms.push;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class HmsMessageService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onMessageReceived(RemoteMessage message) {
    }

    public void onNewToken(String token) {
    }
}
