/*
 * Stand-in for the Gemius SDK's AudienceEvent (com.gemius.sdk.audience), which no registry
 * reachable here serves. An audience measurement service can't be had here: sendEvent sends the
 * event nowhere.
 */
package com.gemius.sdk.audience;

import android.content.Context;

public class AudienceEvent extends BaseEvent {
    public AudienceEvent(Context context) {
    }

    public void sendEvent() {
    }
}
