/*
 * Gives the system the authenticator's binder, creating one MyAccountAuthenticator on first bind
 * and reusing it afterwards.
 */
package lv.inbox.v2.login.service

import android.app.Service
import android.content.Intent
import android.os.IBinder

class MyAccountAuthenticatorService : Service() {
    private var authenticator: MyAccountAuthenticator? = null

    override fun onBind(intent: Intent?): IBinder {
        if (authenticator == null) authenticator = MyAccountAuthenticator(this, this)
        return authenticator!!.iBinder
    }
}
