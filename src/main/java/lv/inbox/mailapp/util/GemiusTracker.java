/*
 * Configures the Gemius audience SDK and reports screen views. init reads a script code and a host
 * prefix from string resources and applies both only when neither is empty. track reads the code
 * again and, if it is non-empty, sends a full page view tagged with the activity's screen id. Both
 * methods catch every Exception, so analytics failures never reach the caller.
 */
package lv.inbox.mailapp.util;

import android.content.Context;

import com.gemius.sdk.Config;
import com.gemius.sdk.audience.AudienceConfig;
import com.gemius.sdk.audience.AudienceEvent;
import com.gemius.sdk.audience.BaseEvent;

import lv.inbox.mailapp.R;
import lv.inbox.mailapp.activity.AppStateFragmentActivity;

public class GemiusTracker {
    
    public static void init(Context context) {
        try {
            Config.setAppInfo("lv.inbox.mailapp", "7.0.32");
            String code = context.getString(R.string.gemiusCode);
            String prefix = context.getString(R.string.gemiusPrefix);

            // A missing or empty prefix also leaves the script identifier unset, since both values
            // are applied together.
            if (code != null && !code.isEmpty() && prefix != null && !prefix.isEmpty()) {
                AudienceConfig.getSingleton().setScriptIdentifier(code);
                AudienceConfig.getSingleton().setHitCollectorHost("https://" + prefix + ".hit.gemius.pl");
            }
        } catch (Exception ignore) {
        }
    }

    public static void track(AppStateFragmentActivity activity) {
        try {
            Config.setLoggingEnabled(false);
            // Unlike init, this passes the gemiusId string resource as the application name and
            // turns SDK logging off first.
            Config.setAppInfo(activity.getString(R.string.gemiusId), "7.0.32");
            String code = activity.getString(R.string.gemiusCode);
            
            if (code != null && !code.isEmpty()) {
                AudienceConfig.getSingleton().setScriptIdentifier(code);
                AudienceEvent event = new AudienceEvent(activity);
                event.setEventType(BaseEvent.EventType.FULL_PAGEVIEW);
                event.addExtraParameter("screen", activity.gemiusId());
                event.sendEvent();
            }
        } catch (Exception ignore) {
        }
    }
}
