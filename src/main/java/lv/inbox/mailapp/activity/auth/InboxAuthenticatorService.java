/*
 * Hands the system the binder of a newly created InboxAccountAuthenticator whenever a client binds
 * to this service.
 */
package lv.inbox.mailapp.activity.auth;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class InboxAuthenticatorService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		InboxAccountAuthenticator authenticator = new InboxAccountAuthenticator(this);
		return authenticator.getIBinder();
	}

}
